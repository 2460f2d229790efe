/*
 * Resumes a task row through the panel's bound model, by id.
 */
package cn.elnonia.app.aiassistant.runtimev2

private suspend fun resumeTask(panel: RuntimeFloatPanel, row: RuntimeTaskRecord) {
    panel.bound.model.resume(row.id)
}
