/*
 * Maps each payment channel to the integer code held in value.
 */
package cn.elnonia.app.pay

enum class PayType(val value: Int) {
    ALIPAY(1), WEIXIN(2)
}
