/*
 * Holds one runtime run's state, timestamps and optional links to a task, source run and workshop
 * trial, and checks them when it is built.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeRun(
    val runId: String,
    val admission: RuntimeAdmission,
    val state: RuntimeState,
    val taskId: String?,
    val sequence: Long,
    val cancelRequested: Boolean,
    val code: String?,
    val createdMs: Long,
    val updatedMs: Long,
    val sourceRunId: String?,
    val message: String?,
    val workshopTrialId: String?,
) {
    init {
        runtimeId(runId)
        taskId?.let(::runtimeId)
        sourceRunId?.let(::runtimeId)
        workshopTrialId?.let(::runtimeId)
        code?.let(::runtimeId)
        // A sequence of 0 passes, but timestamps must be positive. A non-null message must be
        // non-blank, at most 12,000 characters and pass validUnicode.
        protocol(sequence >= 0 && createdMs > 0 && updatedMs > 0 && (message == null || message.isNotBlank() && message.length <= 12_000 && validUnicode(message)))
    }

    /**
     * Prints only the id and state, so the other fields stay out of logs.
     */
    override fun toString(): String = "RuntimeRun[id=$runId,state=$state,input=redacted]"
}
