/*
 * Holds one AI-drafted step as Gson reads it from JSON whose key names vary, so four index keys
 * and several screenshot aliases are accepted, each falling back to a default when missing.
 * Computed getters then resolve those raw fields on every access, with nothing cached. idx and
 * serverStepIdx pick the first non-negative index, and isMarkPage decides checkpoint status.
 * anchor builds a StepAnchor only for checkpoints, using anchorThumb first and screenshotUrl
 * second.
 */
package cn.elnonia.app.workshop.review

import com.google.gson.annotations.SerializedName

// ─────────────────────────────────────────────────────────────────────────────
// 具体 AI 草稿数据
// ─────────────────────────────────────────────────────────────────────────────
data class StepDraft(
    @SerializedName("idx")           val _idx: Int         = -1,
    @SerializedName("step_idx")      val _stepIdx: Int     = -1,
    @SerializedName("stepIdx")       val _stepIdxCamel: Int = -1,
    @SerializedName("index")         val _index: Int       = -1,
    @SerializedName("name")          val name: String        = "",
    @SerializedName("type")          val type: String        = "unknown",
    @SerializedName("source")        val source: String?     = null,
    @SerializedName("confidence")    val confidence: Double  = 0.0,
    @SerializedName("raw_event_desc") val rawEventDesc: String? = null,
    // 截图地址兼容多个字段别名
    @SerializedName(value = "screenshot_oss_url", alternate = ["screenshot_url", "screenshotOssUrl", "screenshotUrl"])
    val screenshotUrl: String? = null,
    @SerializedName("ocr_anchor")    val ocrAnchor: String?  = null,
    @SerializedName("anti_cheat_hint") val antiCheatHint: String? = null,
    @SerializedName("is_fallback_name") val isFallbackName: Boolean = false,
    @SerializedName("fallback_grid") val fallbackGrid: String? = null,
    @SerializedName("source_idx")    val sourceIdx: Int  = -1,
    @SerializedName("success_criteria") val successCriteria: SuccessCriteria? = null,
    @SerializedName("is_checkpoint") val isCheckpoint: Boolean = false,
    @SerializedName("target_rule_id") val targetRuleId: String? = null,
    // 结构化锚点 ROI/缩略图/置信度
    @SerializedName("anchor_roi")     val anchorRoi: AnchorRoi? = null,
    @SerializedName("anchor_thumb")   val anchorThumb: String? = null,
    @SerializedName("low_confidence") val lowConfidenceRaw: Boolean? = null,
    @SerializedName("risk_flag")      val riskFlagDown: Boolean = false,
    @SerializedName("anchor_source")  val anchorSource: String? = null
) {
    /** 按顺序取第一个非负的索引字段，都没有则为 0 */
    val idx: Int get() = listOf(_idx, _stepIdx, _stepIdxCamel, _index).firstOrNull { it >= 0 } ?: 0

    /** 服务器侧步骤号：优先 step_idx，其次 stepIdx，都没有则为 null */
    val serverStepIdx: Int?
        get() = when {
            // For example, step_idx 3 with stepIdx 7 gives 3. Unlike idx, this ignores the idx and
            // index keys, so a draft carrying only idx 5 yields null.
            _stepIdx >= 0 -> _stepIdx
            _stepIdxCamel >= 0 -> _stepIdxCamel
            else -> null
        }

    /** 是否卡点：isCheckpoint 为真或 targetRuleId 非空白 */
    val isMarkPage: Boolean get() = isCheckpoint || !targetRuleId.isNullOrBlank()

    /** 卡点时返回锚点信息，否则为 null */
    val anchor: StepAnchor?
        get() = if (isMarkPage) StepAnchor(
            targetRuleId = targetRuleId ?: "",
            roi = anchorRoi,
            thumbUrl = anchorThumb ?: screenshotUrl,
            confidence = confidence,
            lowConfidenceRaw = lowConfidenceRaw
        ) else null

    // 名称超过 20 个字符视为无效
    fun isSchemaInvalid(): Boolean {
        val desc = name
        // Length counts UTF-16 chars, so a 21-char name is invalid while exactly 20 passes; no
        // other field is checked here.
        if (desc.length > 20) return true
        return false
    }


    companion object {
        /**
         * Membership tests on this set are case-sensitive; the default type "unknown" is included.
         */
        val VALID_TYPES = setOf("launch","wait","tap","swipe","key","text","loop","if","screenshot","unknown","default")
    }
}
