/*
 * Loads and parses the owner's stored workflow source, returning null when the document reads
 * null.
 */
package cn.elnonia.app.aiassistant.runtimev2

internal suspend fun RuntimeSchedulesActivity.readWorkflowSource(): RuntimeScheduleWorkflowSource? =
    RuntimeSchedulesActivity.sourceDocument(owner).read()?.let { RuntimeSchedulingJson.source(RuntimeJson.parse(it)) }
