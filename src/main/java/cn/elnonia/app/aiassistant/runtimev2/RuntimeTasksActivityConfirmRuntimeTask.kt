/*
 * Asks the owner's model to confirm this task by its id; owner must be non-null or the call
 * throws.
 */
package cn.elnonia.app.aiassistant.runtimev2

internal suspend fun RuntimeTasksActivity.confirmRuntimeTask(record: RuntimeTaskRecord) {
    owner!!.model.confirm(record.id)
}
