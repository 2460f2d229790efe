/*
 * Serializes a workflow source to JSON text and stores it in the owner's source document.
 */
package cn.elnonia.app.aiassistant.runtimev2

internal suspend fun writeWorkflowSource(owner: RuntimeTaskOwner, source: RuntimeScheduleWorkflowSource) {
    RuntimeSchedulesActivity.sourceDocument(owner).write(source.json().toString())
}
