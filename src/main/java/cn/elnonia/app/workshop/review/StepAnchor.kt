/*
 * Gson-mapped anchor data for a step, with a derived low-confidence flag and percent text.
 */
package cn.elnonia.app.workshop.review

import com.google.gson.annotations.SerializedName

/**
 * 步骤的锚点数据。
 * low_confidence 缺省时，confidence 落在 [0, 0.6] 内即视为低置信度。
 */
data class StepAnchor(
    @SerializedName("target_rule_id") val targetRuleId: String = "",
    @SerializedName("anchor_roi") val roi: AnchorRoi? = null,
    @SerializedName("anchor_thumb") val thumbUrl: String? = null,
    @SerializedName("confidence") val confidence: Double = 0.0,
    @SerializedName("low_confidence") val lowConfidenceRaw: Boolean? = null,
) {
    /**
     * An explicit low_confidence wins; otherwise 0.45 counts as low and 0.75 does not, and
     * negative values are never low.
     */
    val lowConfidence: Boolean get() =
        lowConfidenceRaw ?: (confidence in 0.0..LOW_CONFIDENCE_THRESHOLD)

    /** 置信度百分比显示，如 "85%"。 */
    val confidencePercentText: String get() = "${(confidence * 100).toInt()}%"

    companion object {
        /**
         * Inclusive upper bound, so exactly 0.6 is low.
         */
        const val LOW_CONFIDENCE_THRESHOLD = 0.6
    }
}
