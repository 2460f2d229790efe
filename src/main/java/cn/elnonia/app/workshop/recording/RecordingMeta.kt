package cn.elnonia.app.workshop.recording

import com.google.gson.annotations.SerializedName

/**
 * recording-meta：录制元数据
 *
 * 非空字段：recording_id / cloud_phone_resolution / apk_version / sdk_version /
 *   device_model / view_size / ocr_engine / ocr_engine_version /
 *   recording_duration_ms / frame_count / raw_event_count / segments
 *
 * 带默认值字段：workflow_id_assigned / lost_frame_count / ocr_fallback_count /
 *   anti_cheat_at_record / recording_signal_kit / poc_signal_kit_fallback
 */
data class RecordingMeta(
    /** 必填：录制 ID */
    @SerializedName("recording_id") val recordingId: Long,

    /** workflow_id_assigned */
    @SerializedName("workflow_id_assigned") val workflowIdAssigned: Long? = null,

    /** 必填：录制时云机分辨率 */
    @SerializedName("cloud_phone_resolution") val cloudPhoneResolution: String,

    /** 必填：APK 版本 */
    @SerializedName("apk_version") val apkVersion: String,

    /** 必填：SDK 版本 */
    @SerializedName("sdk_version") val sdkVersion: String,

    /** 必填：设备型号 */
    @SerializedName("device_model") val deviceModel: String,

    /** 必填：录制时 view size */
    @SerializedName("view_size") val viewSize: String,

    /** 必填：OCR 引擎 */
    @SerializedName("ocr_engine") val ocrEngine: String,

    /** 必填：OCR 引擎版本 */
    @SerializedName("ocr_engine_version") val ocrEngineVersion: String,

    /** 录制时长（毫秒） */
    @SerializedName("recording_duration_ms") val recordingDurationMs: Long,

    /** 关键帧总数 */
    @SerializedName("frame_count") val frameCount: Int,

    /** Raw event 总数 */
    @SerializedName("raw_event_count") val rawEventCount: Int,

    /** 丢帧数（默认 0） */
    @SerializedName("lost_frame_count") val lostFrameCount: Int = 0,

    /** OCR fallback 计数（默认 0） */
    @SerializedName("ocr_fallback_count") val ocrFallbackCount: Int = 0,

    /** 录制时是否开启防检测（默认 false） */
    @SerializedName("anti_cheat_at_record") val antiCheatAtRecord: Boolean = false,

    /** 段列表 */
    @SerializedName("segments") val segments: List<RecordingSegment>,

    /**
     * 信号捕获配置，取值：
     * - SIGNAL_KIT_FULL       = "triple"（默认）
     * - SIGNAL_KIT_EVENT_OCR  = "event_ocr"
     * - SIGNAL_KIT_EVENT_ONLY = "event_only"
     */
    @SerializedName("recording_signal_kit")
    val recordingSignalKit: String = SIGNAL_KIT_FULL,

    /** POC 信号配置降级信息（可空） */
    @SerializedName("poc_signal_kit_fallback")
    val pocSignalKitFallback: String? = null,
) {
    /**
     * Values written to recording_signal_kit. The field is a plain String, so any other text is
     * accepted too; compare against these constants rather than literals.
     */
    companion object {
        /**
         * Constructor default, so a meta built without naming a kit records the full one.
         */
        const val SIGNAL_KIT_FULL = "triple"
        /**
         * The two reduced kits: event_ocr keeps events with OCR, event_only keeps events alone.
         */
        const val SIGNAL_KIT_EVENT_OCR = "event_ocr"
        const val SIGNAL_KIT_EVENT_ONLY = "event_only"
    }
}
