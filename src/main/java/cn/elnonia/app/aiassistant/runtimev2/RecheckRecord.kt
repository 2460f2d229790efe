/*
 * Asks the owner's model to recheck this record's id; throws if no owner is set.
 */
package cn.elnonia.app.aiassistant.runtimev2

internal suspend fun RuntimeTasksActivity.recheckRecord(record: RuntimeTaskRecord) {
    owner!!.model.recheck(record.id)
}
