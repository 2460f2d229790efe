/*
 * Holds a prepay result: a non-null orderId plus nullable fields such as prepayid, sign and
 * aliPayMsg.
 */
package cn.elnonia.app.pay

data class PrepayResponse(
    val orderId: String,
    val appPackage: String?,
    val appid: String?,
    val noncestr: String?,
    val partnerid: String?,
    val prepayid: String?,
    val sign: String?,
    val timestamp: String?,
    val aliPayMsg: String?,
    val orderStatus: Int?
)
