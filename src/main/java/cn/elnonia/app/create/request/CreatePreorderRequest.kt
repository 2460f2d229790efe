package cn.elnonia.app.create.request

/**
 * 库存不足时的预下单请求。amount 为单价（分）× 数量；预订单不使用优惠券，couponId 为空。
 */
data class CreatePreorderRequest(
    val goodId: Int,
    val goodCount: Int,
    val priceId: Int,
    val amount: Int,
    val couponId: Int? = null,
    val payType: String,
)
