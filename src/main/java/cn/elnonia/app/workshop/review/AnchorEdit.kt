/*
 * Carries one step's anchor edit between Android components as a Parcelable, and turns it into a
 * string-keyed map for upload. writeToParcel and CREATOR must handle the fields in the same fixed
 * order, so adding or reordering a field means changing both together.
 */
package cn.elnonia.app.workshop.review

import android.os.Parcel
import android.os.Parcelable

/**
 * 某一步骤的锚点编辑结果。
 */
data class AnchorEdit(
    val targetRuleId: String,
    val stepIdx: Int,
    val roi: AnchorRoi,
    val source: String,
    val riskFlag: Boolean = false,
    val anchorImageBase64: String? = null,
    val secondRoi: AnchorRoi? = null,
) : Parcelable {

    /** 序列化成上传用的字典；secondRoi 仅在有效时附带。 */
    fun toUploadMap(): Map<String, Any> {
        // Keys are snake_case, and riskFlag is always included, even when it is false.
        val m = mutableMapOf<String, Any>(
            "target_rule_id" to targetRuleId,
            "anchor_roi" to roi.toMap(),
            "source" to source,
            "risk_flag" to riskFlag,
        )
        anchorImageBase64?.let { m["anchor_image"] = it }
        secondRoi?.takeIf { it.isValid }?.let { m["second_anchor_roi"] = it.toMap() }
        return m
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(targetRuleId)
        dest.writeInt(stepIdx)
        roi.writeToParcel(dest, flags)
        dest.writeString(source)
        dest.writeInt(if (riskFlag) 1 else 0)
        dest.writeString(anchorImageBase64)
        // AnchorRoi is written inline with no null marker of its own, so an int flag (0 for
        // absent, 1 for present) comes first and the reader checks it before parsing.
        if (secondRoi == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            secondRoi.writeToParcel(dest, flags)
        }
    }

    companion object {
        const val EXTRA_RESULT = "anchor_edit_result"

        @JvmField
        val CREATOR: Parcelable.Creator<AnchorEdit> = object : Parcelable.Creator<AnchorEdit> {
            override fun createFromParcel(parcel: Parcel): AnchorEdit = AnchorEdit(
                targetRuleId = parcel.readString()!!,
                stepIdx = parcel.readInt(),
                roi = AnchorRoi.CREATOR.createFromParcel(parcel),
                source = parcel.readString()!!,
                riskFlag = parcel.readInt() != 0,
                anchorImageBase64 = parcel.readString(),
                secondRoi = if (parcel.readInt() == 0) null else AnchorRoi.CREATOR.createFromParcel(parcel),
            )

            override fun newArray(size: Int): Array<AnchorEdit?> = arrayOfNulls(size)
        }
    }
}
