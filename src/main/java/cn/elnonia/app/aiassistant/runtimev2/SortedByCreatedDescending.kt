/*
 * Orders records newest first by creation time, returning a new list.
 */
package cn.elnonia.app.aiassistant.runtimev2

internal fun sortedByCreatedDescending(records: List<RuntimeTaskRecord>): List<RuntimeTaskRecord> =
    records.sortedByDescending(RuntimeTaskRecord::createdMs)
