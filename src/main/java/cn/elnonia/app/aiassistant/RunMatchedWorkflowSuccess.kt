/*
 * Hands a successful workflow run result unchanged to onSuccess.
 */
package cn.elnonia.app.aiassistant

// 用途：runMatchedWorkflow lambda
internal fun runMatchedWorkflowSuccess(onSuccess: (RunTaskResult) -> Unit, res: RunTaskResult) {
    onSuccess(res)
}
