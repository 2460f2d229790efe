/*
 * Passes the id and generation unchanged to submitNow, as the program variant does.
 */
package cn.elnonia.app.aiassistant.runtimev2

internal suspend fun RuntimeTaskModel.submitPreparedWorkflow(id: String, originalGeneration: Long) {
  submitNow(id, originalGeneration)
}
