/*
 * Immutable settings for a streaming speech recognizer. They cover which of two model variants to
 * load, where the model files live (an assets-relative path or an external one), the inference
 * thread count, the sample rate and the endpoint-detection silence thresholds. The companion
 * constants name the model and tokens files.
 */
package cn.elnonia.app.asr

/**
 * 构造参数：
 * - variant：模型族（small-ctc-zh / zh-14M-transducer）
 * - modelDir：模型目录；useAssets=true 时为 assets 相对路径，否则为外部路径
 * - numThreads：推理线程数
 */
data class AsrConfig(
    val variant: Variant = Variant.SMALL_CTC_ZH,
    val modelDir: String,
    val useAssets: Boolean = true,
    val numThreads: Int = 1,
    val sampleRate: Int = 16_000,
    /** rule2 尾部静音（s）：已有部分结果后，此时长静音即判句尾 */
    val rule2MinTrailingSilenceSec: Float = 0.7f,
    /** rule1 尾部静音（s）：即便纯静音空结果，累计此时长也判句尾（长段无语音兜底） */
    val rule1MinTrailingSilenceSec: Float = 1.5f,
    /** 是否启用端点检测 */
    val enableEndpoint: Boolean = true,
    /** 引擎调试日志 */
    val debug: Boolean = false
) {
    /** 两档模型变体 */
    enum class Variant(val display: String) {
        /**
         * Each variant carries its model-family name as display text.
         */
        SMALL_CTC_ZH("small-ctc-zh"),
        ZH_14M_TRANSDUCER("zh-14M-transducer")
    }

    companion object {
        const val CTC_MODEL_FILE = "model.int8.onnx"
        const val TOKENS_FILE = "tokens.txt"
        // transducer 模型文件名
        const val TRANSDUCER_ENCODER = "encoder.int8.onnx"
        const val TRANSDUCER_DECODER = "decoder.int8.onnx"
        const val TRANSDUCER_JOINER = "joiner.int8.onnx"
    }
}
