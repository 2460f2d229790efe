/*
 * Wraps the result of creating an order in a non-null data field, which holds the order id plus
 * both an Alipay message and WeChat payment parameters.
 */
package cn.elnonia.app.service.vo

/**
 * 创建订单返回结果
 */
data class CreateOrderResponse(
    val data: DataBean
): BaseResponse() {
    /**
     * Every field defaults to null, so a value can be built with only the fields one payment type
     * needs.
     */
    data class DataBean(val orderId: String?=null,
                        val aliPayMsg: String?=null,
                        val appid: String?=null,
                        val noncestr: String?=null,
                        val appPackage: String?=null,
                        val partnerid: String?=null,
                        val prepayid: String?=null,
                        val timestamp: String?=null,
                        val sign: String?=null,
    )
}
