package cn.elnonia.app.dialog

/**
 * One coupon shown in the red envelope popup. Amounts are in cents (parValue of a discount
 * coupon, type 3, in tenths).
 */
data class RedEnvelopeCoupon(
    val id: String,
    val title: String,
    val couponType: Int?,
    val parValue: Int?,
    val conditionsUse: Int?,
    val applicableExplain: String?,
    val remark: String?,
    val effectiveEnd: String?,
)
