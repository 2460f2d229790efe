/*
 * One event in a task's sequence, carrying its state, observation time, evidence, optional
 * identifiers and an optional attached result or confirmation.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeEvent(
    val eventId: String,
    val taskId: String,
    val sequence: Long,
    val state: RuntimeState,
    val instanceId: String?,
    val operationId: String?,
    val executionEpoch: Long?,
    val observedMs: Long,
    val evidence: List<String>,
    val code: String?,
    val result: RuntimeBusinessResult? = null,
    val confirmation: RuntimeConfirmation? = null,
)
