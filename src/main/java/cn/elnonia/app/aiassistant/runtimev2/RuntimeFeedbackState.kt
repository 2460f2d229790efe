/*
 * Holds the saved feedback for a task and checks on construction that it takes one of two shapes:
 * version 0 with every other field null, or a version from 1 to 100 with full request and source
 * details.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeFeedbackState(
    val taskId: String,
    val version: Int,
    val requestId: String?,
    val type: String?,
    val reason: String?,
    val updatedMs: Long?,
    val sourceSequence: Long?,
    val sourceState: String?,
) {
    init {
        runtimeId(taskId)
        protocol(version >= 0 && version < 101)
        feedbackVote(type, reason)
        if (version == 0) {
            // An unversioned state carries no feedback data at all.
            protocol(
                listOf(requestId, type, reason, updatedMs, sourceSequence, sourceState)
                    .all { it == null },
            )
        } else {
            // A versioned state needs a request id, a positive timestamp, a non-negative sequence
            // and one of the five listed source states; for example, version 1 with updatedMs 0
            // passes false to protocol.
            protocol(
                requestId != null &&
                    updatedMs != null &&
                    updatedMs > 0L &&
                    sourceSequence != null &&
                    sourceSequence >= 0L &&
                    sourceState in setOf(
                        "SUCCEEDED",
                        "FAILED",
                        "CANCELLED",
                        "UNKNOWN",
                        "NEEDS_INPUT",
                    ),
            )
            runtimeId(requestId!!)
        }
    }

    override fun toString(): String = "RuntimeFeedbackState[private]"
}
