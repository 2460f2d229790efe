/*
 * Sends the given value as like feedback through the model's submit.
 */
package cn.elnonia.app.aiassistant.runtimev2

internal suspend fun RuntimeTaskFeedbackModel.submitLikeFeedback(value: String) = submit("like", value)
