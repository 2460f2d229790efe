/*
 * Reports an expired login to onError with a fixed message.
 */
package cn.elnonia.app.aiassistant

// 用途：runMatchedWorkflow lambda
internal fun runMatchedWorkflowLoginExpired(onError: (String) -> Unit) {
    onError("登录态失效，请重新登录")
}
