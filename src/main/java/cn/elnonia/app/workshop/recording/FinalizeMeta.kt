package cn.elnonia.app.workshop.recording

/**
 * 录制终态附加元数据。
 *
 * - `ocrEngine` 默认 `mlkit-chinese`
 * - `recordingSignalKit` 默认 `event_only`
 */
data class FinalizeMeta(
    val recordingDurationMs: Long,
    val cloudPhoneResolution: String,
    val viewSize: String,
    val antiCheatAtRecord: Boolean = false,
    val deviceModel: String,
    val apkVersion: String,
    val sdkVersion: String,
    val ocrEngine: String = "mlkit-chinese",
    val ocrEngineVersion: String = "16.0.1",
    val recordingSignalKit: String = "event_only",
    val frameCount: Int = 0,
    val ocrResultCount: Int = 0,
    val appPkg: String? = null,
    val appName: String? = null,
    val recordSessionId: String? = null,
    val padCode: String? = null,
    val coverImageUrl: String? = null,
)
