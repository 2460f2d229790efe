package cn.elnonia.app.widget.captcha.util

/**
 * The captcha service's reply: repCode "0000" means success, repData the payload.
 */
data class Input<T>(
    val repCode: String? = null,
    val repMsg: String? = null,
    val repData: T? = null,
) {
    fun isSuccess(): Boolean = repCode == "0000"
}
