package cn.elnonia.app.aiassistant.runtimev2

/**
 * Delegates straight to read(), adding no caching or transformation.
 */
internal suspend fun RuntimeTaskFeedbackModel.readFeedback() = read()
