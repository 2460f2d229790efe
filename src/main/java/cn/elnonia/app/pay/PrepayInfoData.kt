/*
 * Carries the inputs for a prepay order; goodNum and goodTimeId are the only non-nullable fields,
 * and most others default to null.
 */
package cn.elnonia.app.pay

import java.math.BigDecimal

/**
 * orderStatus and orderId are var, so they can be set after construction, and payMethod defaults
 * to "APP".
 */
data class PrepayInfoData(
    val goodId: Int?,
    val goodNum: Int,
    val goodTimeId: Int,
    val orderPrice: BigDecimal?,
    val deductionCloudBean: Int? = null,
    val payType: Int?,
    val payMethod: String = "APP",
    val equipmentId: String? = null,
    val couponId: Int? = null,
    val couponUserId: Int? = null,
    val couponUserIds: List<Int>? = null,
    val userGroupId: Long? = null,
    var orderStatus: Int? = null,
    var orderId: String? = null,
    val goodsName: String? = null,
    val configName: String? = null
)
