package cn.elnonia.app.asr

interface AsrEngine {
    /** 引擎名（日志/状态用） */
    val engineName: String
    /**
     * Setup failure is reported as a failed Result rather than thrown.
     */
    fun init(): Result<Unit>
    fun start(listener: AsrListener)
    /** 持续喂入 float PCM 采样 */
    fun acceptAudio(samples: FloatArray)
    fun stop()
    fun release()
}
