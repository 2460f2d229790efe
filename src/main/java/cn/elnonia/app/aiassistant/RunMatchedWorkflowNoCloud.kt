/*
 * Calls onError with one fixed message for the no-cloud case.
 */
package cn.elnonia.app.aiassistant

// 用途：runMatchedWorkflow lambda
internal fun runMatchedWorkflowNoCloud(onError: (String) -> Unit) {
    onError("当前没有可用云机")
}
