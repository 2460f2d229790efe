/*
 * Passes the throwable's message to onError, or fixed text if there is none.
 */
package cn.elnonia.app.aiassistant

// 用途：runMatchedWorkflow lambda
internal fun runMatchedWorkflowFailure(onError: (String) -> Unit, t: Throwable) {
    onError(t.message ?: "任务下发失败")
}
