/*
 * Begins a start by passing the id and generation unchanged to prepare.
 */
package cn.elnonia.app.aiassistant.runtimev2

internal suspend fun RuntimeTaskModel.prepareStart(id: String, originalGeneration: Long) {
  prepare(id, originalGeneration)
}
