/*
 * Passes the id and generation unchanged to submitNow, as the workflow variant does.
 */
package cn.elnonia.app.aiassistant.runtimev2

internal suspend fun RuntimeTaskModel.submitPreparedProgram(id: String, originalGeneration: Long) {
  submitNow(id, originalGeneration)
}
