/*
 * Holds the order id and payment parameters returned for a configuration change order, with the
 * same fields as CreateOrderResponse.DataBean but not nested in a response wrapper.
 */
package cn.elnonia.app.service.vo

/**
 * Every field defaults to null.
 */
data class CreateUpOrDownOrderResp(
    val orderId:String?=null,            // 订单id
    val aliPayMsg:String?=null,          // 支付宝订单信息
    val appid:String?=null,              // 微信分配的公众号ID
    val noncestr:String?=null,           // 随机字符串
    val appPackage:String?=null,         // APP端参数
    val partnerid:String?=null,          // 微信支付分配的商户号
    val prepayid:String?=null,           // 预支付交易会话ID
    val timestamp:String?=null,          // 时间
    val sign:String?=null,               // 签名
)
