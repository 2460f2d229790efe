/*
 * Holds one runtime task as an immutable value and checks its cross-field rules through protocol
 * and runtimeId when it is built. The input is carried by at most one of submission, continuation,
 * workflow or program, and each of these ties the record id to its own key. lastMs gives the
 * latest known change time.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeTaskRecord(
    val id: String,
    val createdMs: Long,
    val phase: RuntimePhase,
    val sessionId: String? = null,
    val submission: RuntimeSubmission? = null,
    val continuation: RuntimeContinuation? = null,
    val sourceRunId: String? = null,
    val createTarget: RuntimeCreateTarget? = null,
    val run: RuntimeRun? = null,
    val cancelRequested: Boolean = false,
    val after: Long = 0,
    val stopProof: RuntimeStopProof = RuntimeStopProof.NONE,
    val devices: List<RuntimeDeviceSummary> = emptyList(),
    val displayMessage: String? = null,
    val workflow: RuntimeWorkflowControl? = null,
    val results: List<RuntimeBusinessResult> = emptyList(),
    val confirmation: RuntimeConfirmation? = null,
    val program: RuntimeProgramStart? = null,
    val progressControl: RuntimeWorkflowControl? = null,
    val readOnlyHistory: Boolean = false,
    val targetNames: List<String> = emptyList(),
) {
    init {
        // A progress control needs a session and must match either the run's workshop trial id or,
        // by JSON, the record's workflow.
        protocol(progressControl == null || (sessionId != null && (run?.workshopTrialId == progressControl.start.trialId || workflow?.json() == progressControl.json())))
        protocol(targetNames.size <= 32 && targetNames.all { it.isNotBlank() && it.length <= 160 && validUnicode(it) })
        runtimeId(id)
        protocol(createdMs > 0 && after >= 0 && devices.size <= 32)
        sessionId?.let(::runtimeId)
        sourceRunId?.let(::runtimeId)
        // Together with the later run-or-input check, a record without a run holds exactly one
        // input, while a record with a run may hold none.
        protocol(listOf(submission, continuation, workflow, program).count { it != null } <= 1)
        protocol(program == null || (sessionId != null && sourceRunId == null && id == program.runId))
        protocol(workflow == null || (sessionId != null && sourceRunId == null && id == workflow.start.trialId))
        protocol(run != null || submission != null || continuation != null || workflow != null || program != null)
        protocol(continuation == null || (sessionId != null && sourceRunId != null && id == continuation.idempotencyKey))
        protocol(submission == null || id == submission.requestId)
        // Without a session, only a record that has a submission and no run is accepted.
        protocol(sessionId != null || (run == null && submission != null))
        protocol(phase !in setOf(RuntimePhase.TRACKING, RuntimePhase.SUBMITTING) || sessionId != null)
        protocol(run == null || run.sourceRunId == sourceRunId)
        protocol(devices.map { it.instanceId }.distinct().size == devices.size)
    }

    /** Time of the last known change: the run's update time, else the creation time. */
    val lastMs: Long get() = run?.updatedMs ?: createdMs

    /**
     * Leaves out every field but id and phase.
     */
    override fun toString(): String = "RuntimeTaskRecord[id=$id,phase=$phase,input=redacted]"
}
