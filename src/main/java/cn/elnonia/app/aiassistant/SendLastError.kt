/*
 * Calls onError with lastError, or with fixed fallback text when lastError is null.
 */
package cn.elnonia.app.aiassistant

// 用途：send lambda
internal fun sendLastError(onError: (String) -> Unit, lastError: String?) {
    onError(lastError ?: "AI 会话失败")
}
