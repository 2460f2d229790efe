/*
 * Delegates to the model's read step, suspending until it returns.
 */
package cn.elnonia.app.aiassistant.runtimev2

suspend fun readFeedback(model: RuntimeTaskFeedbackModel) {
    model.read()
}
