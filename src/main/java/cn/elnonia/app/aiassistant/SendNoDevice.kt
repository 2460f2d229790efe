/*
 * Calls onError when hasAnyDevice is false; otherwise resolves with a PickDevice action that holds
 * an intent and the same prompt text.
 */
package cn.elnonia.app.aiassistant

// 用途：send lambda
internal fun sendNoDevice(hasAnyDevice: Boolean, onError: (String) -> Unit, onResolved: (IntentResult, ResolveAction) -> Unit) {
    if (!hasAnyDevice) {
        onError("当前账号下没有可用云机，无法发起 AI 对话")
    } else {
        val intent = IntentResult(replyToUser = "请先选择一台云机执行")
        onResolved(intent, ResolveAction.PickDevice(intent, "请先选择一台云机执行"))
    }
}
