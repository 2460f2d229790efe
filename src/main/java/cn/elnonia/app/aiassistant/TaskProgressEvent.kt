/*
 * Models task progress updates as a closed set of event kinds, each carrying the task id. The
 * shared isTerminal flag tells consumers when to stop following a task. DispatchUnknown always
 * ends it. TaskFinal ends it only when its dispatch status is not in a fixed set of in-progress
 * statuses. Running and step events never do.
 */
package cn.elnonia.app.aiassistant

sealed class TaskProgressEvent {
    abstract val taskId: Long

    data class TaskRunning(
        override val taskId: Long,
        val dispatchStatus: String,
        val startedAt: Long?
    ) : TaskProgressEvent()

    data class StepResult(
        override val taskId: Long,
        val stepIdx: Int,
        val stepName: String?,
        val status: String,
        val elapsedMs: Long?,
        val currentStep: Int?,
        val totalSteps: Int?,
        val error: String? = null
    ) : TaskProgressEvent()

    data class TaskFinal(
        override val taskId: Long,
        val finalStatus: String,
        val dispatchStatus: String?,
        val successfulSteps: Int?,
        val totalSteps: Int?,
        val elapsedMs: Long?,
        val reason: String? = null
    ) : TaskProgressEvent() {
        /** A missing or blank dispatch status counts as terminal. */
        fun isDispatchTerminal(): Boolean {
            // The status is lowercased before the check, so "QUEUED" or "Running" still counts as
            // non-terminal; for example, finalStatus "failed" with dispatchStatus "queued" returns
            // false.
            if (!dispatchStatus.isNullOrBlank() &&
                NON_TERMINAL_DISPATCH_STATUSES.contains(dispatchStatus.lowercase())
            ) {
                return false
            }
            return true
        }
    }

    data class DispatchUnknown(
        override val taskId: Long,
        val reason: String?
    ) : TaskProgressEvent()

    /** True for events that cannot be progressed beyond the current state. */
    val isTerminal: Boolean
        get() = when (this) {
            is TaskFinal -> isDispatchTerminal()
            is DispatchUnknown -> true
            else -> false
        }

    companion object {
        /**
         * Stored in lowercase to match the lowercased status.
         */
        private val NON_TERMINAL_DISPATCH_STATUSES = setOf(
            "queued", "dispatching", "accepted", "running"
        )
    }
}
