/*
 * Receives an engine's partial text, final text with metrics, and errors.
 */
package cn.elnonia.app.asr

interface AsrListener {
    /** 句中部分结果 */
    fun onPartial(text: String)
    /** 句末定稿 + 指标快照 */
    fun onFinal(text: String, metrics: AsrUtteranceMetrics)
    fun onError(throwable: Throwable)
}
