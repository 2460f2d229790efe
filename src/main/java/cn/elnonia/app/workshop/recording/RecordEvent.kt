/*
 * Defines the recording events and turns each one into a flat Gson JsonObject. Each subclass's
 * toJson builds a new object, writes "type" and its own fields, and then calls putCommon to add
 * the shared fields. Tap, Swipe and LongPress then also call putEvidence. The base-class var tMs
 * lives outside every constructor, so callers must set it on the instance before toJson. It is
 * also left out of each data class's equals, hashCode and copy, and a copy() starts with tMs null.
 * Subclasses without a frame fix frameIdx to null, so their JSON has no frame_idx key.
 */
package cn.elnonia.app.workshop.recording

import com.google.gson.JsonObject

/**
 * 录制事件密封类，每个事件可序列化为一条 JSON 记录。
 */
sealed class RecordEvent {
    /**
     * Every subclass supplies these three values, and putCommon writes all of them on every event,
     * unlike frameIdx and tMs, which are only written when non-null.
     */
    abstract val sessionId: String
    abstract val segmentId: Int
    abstract val timestampMs: Long
    /** 关联帧序号；部分事件（如 status_marker 无对应帧）可为 null */
    abstract val frameIdx: Int?

    /** common 字段转 JSON */
    protected fun putCommon(obj: JsonObject) {
        // Gson's JsonObject keeps keys in insertion order, so the common keys always come after
        // "type" and the subclass fields in the output.
        obj.addProperty("timestamp_ms", timestampMs)
        // Written under the key "tMs" exactly as the property is named; when it is null the key is
        // absent, not written as JSON null.
        tMs?.let { obj.addProperty("tMs", it) }
        obj.addProperty("session_id", sessionId)
        obj.addProperty("segment_id", segmentId)
        frameIdx?.let { obj.addProperty("frame_idx", it) }
    }

    /** 序列化为 JSON 对象（落地用） */
    abstract fun toJson(): JsonObject

    /**
     * 时间锚位（毫秒），可为 null；非 null 时随 common 字段一并写出。
     */
    var tMs: Long? = null

    // === 1. screenshot ===
    data class Screenshot(
        override val frameIdx: Int,
        val imageOssPath: String,
        override val timestampMs: Long,
        override val sessionId: String,
        override val segmentId: Int,
    ) : RecordEvent() {
        /**
         * frameIdx is narrowed to a non-null Int here, so a screenshot always emits frame_idx.
         */
        override fun toJson(): JsonObject = JsonObject().apply {
            addProperty("type", "screenshot")
            addProperty("image_oss_path", imageOssPath)
            putCommon(this)
        }
    }

    // === 2. tap ===
    /**
     * tap 事件。
     * - [actionId]：关联动作标识（nullable）
     * - [preFrameIdx]：动作之前最近一帧 frame_idx
     * - [isRecovery]：是否为恢复动作，区别于业务动作
     * - [interferenceType]：干扰类型，仅在 [isRecovery] 为 true 时写出
     */
    data class Tap(
        val xNorm: Float,
        val yNorm: Float,
        override val frameIdx: Int?,
        override val timestampMs: Long,
        override val sessionId: String,
        override val segmentId: Int,
        val actionId: String? = null,
        val preFrameIdx: Int? = null,
        val isRecovery: Boolean = false,
        val interferenceType: String? = null,
    ) : RecordEvent() {
        override fun toJson(): JsonObject = JsonObject().apply {
            addProperty("type", "tap")
            addProperty("x_norm", xNorm)
            addProperty("y_norm", yNorm)
            putCommon(this)
            // Runs after putCommon, so action_id and pre_frame_idx come last, and each is left out
            // when null.
            putEvidence(this, actionId, preFrameIdx)
            // is_recovery is written only when it is true, so false and absent mean the same to a
            // reader. If isRecovery is false, interferenceType is dropped even when set:
            // Tap(isRecovery = false, interferenceType = "x") emits neither key.
            if (isRecovery) {
                addProperty("is_recovery", true)
                interferenceType?.let { addProperty("interference_type", it) }
            }
        }
    }

    // === 3. swipe ===
    data class Swipe(
        val x1Norm: Float,
        val y1Norm: Float,
        val x2Norm: Float,
        val y2Norm: Float,
        val durationMs: Long,
        override val frameIdx: Int?,
        override val timestampMs: Long,
        override val sessionId: String,
        override val segmentId: Int,
        val actionId: String? = null,
        val preFrameIdx: Int? = null,
    ) : RecordEvent() {
        override fun toJson(): JsonObject = JsonObject().apply {
            addProperty("type", "swipe")
            addProperty("x1_norm", x1Norm)
            addProperty("y1_norm", y1Norm)
            addProperty("x2_norm", x2Norm)
            addProperty("y2_norm", y2Norm)
            // The duration is written as given; nothing here checks that it is positive or relates
            // it to the coordinates.
            addProperty("duration_ms", durationMs)
            putCommon(this)
            putEvidence(this, actionId, preFrameIdx)
        }
    }

    // === 4. long_press ===
    data class LongPress(
        val xNorm: Float,
        val yNorm: Float,
        val durationMs: Long,
        override val frameIdx: Int?,
        override val timestampMs: Long,
        override val sessionId: String,
        override val segmentId: Int,
        val actionId: String? = null,
        val preFrameIdx: Int? = null,
    ) : RecordEvent() {
        override fun toJson(): JsonObject = JsonObject().apply {
            addProperty("type", "long_press")
            addProperty("x_norm", xNorm)
            addProperty("y_norm", yNorm)
            addProperty("duration_ms", durationMs)
            putCommon(this)
            putEvidence(this, actionId, preFrameIdx)
        }
    }

    /**
     * 把对照证据字段写入 JSON 对象，各字段仅在非空时写出。
     */
    protected fun putEvidence(obj: JsonObject, actionId: String?, preFrameIdx: Int?) {
        // Kept in the sealed base as protected so the nested action classes can share it without
        // making it part of the public API.
        actionId?.let { obj.addProperty("action_id", it) }
        preFrameIdx?.let { obj.addProperty("pre_frame_idx", it) }
    }

    // === 5. text ===
    /**
     * 文本输入事件。
     *
     * **PII 防泄漏**：
     * - [content] 仅在文本**不**含敏感信息时填写；
     * - [piiKind] 非 null 时 [content] 必须为 null，
     *   序列化时改写为 `content_pii_redacted: true` + `pii_kind` 字段，**原文不落盘**；
     * - 两字段同时非 null → init 抛 IllegalArgumentException 防误用。
     */
    data class Text(
        val content: String? = null,
        val piiKind: String? = null,
        override val frameIdx: Int?,
        override val timestampMs: Long,
        override val sessionId: String,
        override val segmentId: Int,
    ) : RecordEvent() {
        init {
            // Construction throws IllegalArgumentException when both are non-null. Both null is
            // allowed: Text(null, null, …) serializes as "text": "".
            require(!(content != null && piiKind != null)) {
                "Text event \u4e0d\u80fd\u540c\u65f6\u643a\u5e26 content \u4e0e piiKind\uff08PII \u9632\u6cc4\u6f0f R-13\uff09"
            }
        }

        override fun toJson(): JsonObject = JsonObject().apply {
            addProperty("type", "text")
            // piiKind is checked first. Since init forbids content alongside it, the redacted
            // branch never has content to drop, and the raw text is never written in that case.
            if (piiKind != null) {
                addProperty("content_pii_redacted", true)
                addProperty("pii_kind", piiKind)
            } else {
                // A null content becomes an empty string, so the "text" key is always present on
                // unredacted events.
                addProperty("text", content ?: "")
            }
            putCommon(this)
        }
    }

    // === 6. key ===
    data class Key(
        val keycode: String,
        override val frameIdx: Int?,
        override val timestampMs: Long,
        override val sessionId: String,
        override val segmentId: Int,
    ) : RecordEvent() {
        override fun toJson(): JsonObject = JsonObject().apply {
            addProperty("type", "key")
            addProperty("keycode", keycode)
            putCommon(this)
        }
    }

    // === 7. pause ===
    data class Pause(
        val durationMs: Long,
        override val timestampMs: Long,
        override val sessionId: String,
        override val segmentId: Int,
    ) : RecordEvent() {
        /**
         * Fixed to null and not a constructor parameter, so it plays no part in equals or copy and
         * frame_idx is never emitted.
         */
        override val frameIdx: Int? = null
        override fun toJson(): JsonObject = JsonObject().apply {
            addProperty("type", "pause")
            addProperty("duration_ms", durationMs)
            putCommon(this)
        }
    }

    // === 8. loop_start ===
    data class LoopStart(
        val count: Int,
        override val timestampMs: Long,
        override val sessionId: String,
        override val segmentId: Int,
    ) : RecordEvent() {
        override val frameIdx: Int? = null
        override fun toJson(): JsonObject = JsonObject().apply {
            addProperty("type", "loop_start")
            addProperty("count", count)
            // count is written as given. Matching loop_start to loop_end is left to whoever reads
            // the records.
            putCommon(this)
        }
    }

    // === 9. loop_end ===
    data class LoopEnd(
        override val timestampMs: Long,
        override val sessionId: String,
        override val segmentId: Int,
    ) : RecordEvent() {
        override val frameIdx: Int? = null
        override fun toJson(): JsonObject = JsonObject().apply {
            // Carries only the type and the common fields.
            addProperty("type", "loop_end")
            putCommon(this)
        }
    }

    // === 10. ocr_result ===
    data class OcrResult(
        override val frameIdx: Int,
        val ocrOssPath: String,
        val engineVersion: String,
        override val timestampMs: Long,
        override val sessionId: String,
        override val segmentId: Int,
    ) : RecordEvent() {
        /**
         * Like Screenshot, frameIdx is non-null here, so every ocr_result names the frame it came
         * from.
         */
        override fun toJson(): JsonObject = JsonObject().apply {
            addProperty("type", "ocr_result")
            addProperty("ocr_oss_path", ocrOssPath)
            addProperty("engine_version", engineVersion)
            putCommon(this)
        }
    }

    // === 11. app_switch ===
    data class AppSwitch(
        val fromPkg: String,
        val toPkg: String,
        override val frameIdx: Int?,
        override val timestampMs: Long,
        override val sessionId: String,
        override val segmentId: Int,
    ) : RecordEvent() {
        override fun toJson(): JsonObject = JsonObject().apply {
            addProperty("type", "app_switch")
            addProperty("from_pkg", fromPkg)
            addProperty("to_pkg", toPkg)
            putCommon(this)
        }
    }

    // === status_marker（多种子类型共用一个事件类，由 marker 字段区分） ===
    data class StatusMarker(
        val marker: String,
        val extra: Map<String, Any?> = emptyMap(),
        override val timestampMs: Long,
        override val sessionId: String,
        override val segmentId: Int,
    ) : RecordEvent() {
        /**
         * Markers never point at a frame, so frame_idx is always omitted.
         */
        override val frameIdx: Int? = null
        override fun toJson(): JsonObject = JsonObject().apply {
            addProperty("type", "status_marker")
            addProperty("marker", marker)
            // Numbers, booleans and strings keep their JSON types, null values are skipped, and
            // anything else becomes its toString(). For example, mapOf("angle" to 90, "note" to
            // null, "rect" to listOf(1, 2)) gives "angle": 90, "rect": "[1, 2]" and no "note".
            extra.forEach { (k, v) ->
                when (v) {
                    is Number -> addProperty(k, v)
                    is Boolean -> addProperty(k, v)
                    is String -> addProperty(k, v)
                    else -> if (v != null) addProperty(k, v.toString())
                }
            }
            // Runs after the extra loop, so an extra entry named like a common key, such as
            // "session_id", is replaced by the common value.
            putCommon(this)
        }

        /**
         * Known marker values. The marker field is a plain String, so these are not enforced and
         * any other string is serialized unchanged.
         */
        companion object {
            const val RECORDING_PAUSED = "recording_paused"
            const val USER_CHECKPOINT = "user_checkpoint"
            const val USER_ANOMALY = "user_anomaly"
            const val DISCONNECTED = "disconnected"
            const val SESSION_RENEWED = "session_renewed"
            const val ORIENTATION_CHANGED = "orientation_changed"
            const val STEP_REVOKED = "step_revoked"
        }
    }
}
