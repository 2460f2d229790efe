/*
 * Delegates to the model's confirm step, suspending until it returns.
 */
package cn.elnonia.app.aiassistant.runtimev2

suspend fun confirmFeedback(model: RuntimeTaskFeedbackModel) {
    model.confirm()
}
