/*
 * Clears feedback by submitting null for both values to the model.
 */
package cn.elnonia.app.aiassistant.runtimev2

suspend fun clearFeedback(model: RuntimeTaskFeedbackModel) {
    model.submit(null, null)
}
