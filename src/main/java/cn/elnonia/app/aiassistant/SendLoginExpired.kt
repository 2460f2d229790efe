/*
 * Reports an expired login during send to onError with fixed text.
 */
package cn.elnonia.app.aiassistant

// 用途：send lambda
internal fun sendLoginExpired(onError: (String) -> Unit) {
    onError("登录态失效，请重新登录")
}
