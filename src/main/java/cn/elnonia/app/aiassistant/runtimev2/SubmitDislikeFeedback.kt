/*
 * Sends the given value as dislike feedback through the model's submit.
 */
package cn.elnonia.app.aiassistant.runtimev2

internal suspend fun RuntimeTaskFeedbackModel.submitDislikeFeedback(value: String) = submit("dislike", value)
