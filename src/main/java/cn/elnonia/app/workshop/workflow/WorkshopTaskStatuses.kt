/*
 * Folds status strings into four terminal and three realtime states. Input is trimmed and
 * lowercased and known aliases are mapped, while anything else, including null or blank, becomes
 * dispatch_unknown.
 */
package cn.elnonia.app.workshop.workflow

object WorkshopTaskStatuses {
    val terminal = setOf("success", "failed", "partial", "aborted")
    val realtime = setOf("running", "queued", "dispatch_unknown")

    fun normalize(value: String?): String {
        val raw = value?.trim()?.lowercase().orEmpty()
        return when {
            raw in terminal -> raw
            raw in realtime -> raw
            // For example, " Unknown " lowercases to "unknown" and lands here.
            raw == "dispatchunknown" || raw == "unknown" -> "dispatch_unknown"
            raw in setOf("cancelled", "canceled", "stopped", "closed", "terminated") -> "aborted"
            raw in setOf("accepted", "executing", "dispatched") -> "running"
            raw in setOf("dispatching", "pending", "waiting") -> "queued"
            raw in setOf("done", "completed", "ok") -> "success"
            raw in setOf("error", "fail", "failure") -> "failed"
            else -> "dispatch_unknown"
        }
    }
}
