/*
 * Validates a feedback receipt on construction, and correlate checks it against one task and
 * request.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeFeedbackReceipt(
    val taskId: String,
    val requestId: String,
    val acceptedVersion: Int,
    val acceptedMs: Long,
    val current: RuntimeFeedbackState,
) {
    init {
        runtimeId(taskId)
        runtimeId(requestId)
        protocol(
            acceptedVersion in 1..100 &&
                acceptedMs > 0 &&
                taskId == current.taskId &&
                current.version >= acceptedVersion &&
                current.updatedMs.let { it != null && it >= acceptedMs },
        )
        // Equal versions mean current is the accepted write, so request ids must match; accepted 3
        // with current 5 allows another writer.
        if (current.version == acceptedVersion) protocol(requestId == current.requestId)
    }

    /**
     * With expected version 2, acceptedVersion must be 3.
     */
    fun correlate(task: String, request: RuntimeFeedbackRequest) {
        protocol(
            taskId == task &&
                requestId == request.requestId &&
                acceptedVersion == request.expectedVersion + 1,
        )
        if (current.version == acceptedVersion) {
            protocol(current.type == request.type && current.reason == request.reason)
        }
    }
}
