/*
 * Events for one run, plus the next sequence to request and sync status.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeEvents(
    val runId: String,
    val taskId: String?,
    val events: List<RuntimeEvent>,
    val nextSequence: Long,
    val confirmed: Boolean,
    val syncCode: String?,
)
