/*
 * Reports a payment's outcome: success, or failure with a nullable message.
 */
package cn.elnonia.app.pay

interface IPayCallback {
    fun onPaySuccess()
    fun onPayFailed(msg: String?)
}
