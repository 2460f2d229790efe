/*
 * Resumes a task by passing its key and generation straight to submitNow.
 */
package cn.elnonia.app.aiassistant.runtimev2

internal suspend fun RuntimeTaskModel.continueFromSubmit(key: String, originalGeneration: Long) {
  submitNow(key, originalGeneration)
}
