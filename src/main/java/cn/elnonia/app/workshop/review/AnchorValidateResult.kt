package cn.elnonia.app.workshop.review

import com.google.gson.annotations.SerializedName

/**
 * 静默校验结果
 */
data class AnchorValidateResult(
    /** anchor 是否可区分 */
    @SerializedName("discriminable") val discriminable: Boolean = true,

    /** 冲突页面集合 */
    @SerializedName("conflict_pages") val conflictPages: List<String> = emptyList(),

    /** 可检测性提示：非空表示存在问题 */
    @SerializedName("detectable_hint") val detectableHint: String? = null,

    /** 稳定性评分，未评分时为 null */
    @SerializedName("stability_score") val stabilityScore: Double? = null,

    /** 推荐方式 */
    @SerializedName("suggested_method") val suggestedMethod: String? = null,

    /** 稳定性预警提示 */
    @SerializedName("stability_hint") val stabilityHint: String? = null,
) {
    /** 无可检测性提示即视为可检测 */
    val detectable: Boolean get() = detectableHint.isNullOrBlank()

    /** 综合是否完全合格 */
    val ok: Boolean get() = detectable && discriminable
}
