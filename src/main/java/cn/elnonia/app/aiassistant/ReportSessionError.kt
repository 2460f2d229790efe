/*
 * Turns a session-creation failure into error text, using a default when the message is null.
 */
package cn.elnonia.app.aiassistant

/** 会话创建失败：展示错误。 */
internal fun reportSessionError(
    onError: (String) -> Unit,
    t: Throwable,
) {
    onError(t.message ?: "建立 AI 会话失败")
}
