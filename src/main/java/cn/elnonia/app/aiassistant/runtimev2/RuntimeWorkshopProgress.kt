/*
 * Holds one equipment's workshop progress for a workflow control, keeping the JSON it came from
 * and deriving whether it is ready.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonObject

class RuntimeWorkshopProgress(
    val source: RuntimeWorkflowControl, val equipment: String, val state: String,
    val continuation: String, val command: String?, val checkpoint: String?,
    val closure: String?, val next: String?, val entries: List<RuntimeWorkshopNodeFact>,
    private val wire: JsonObject
) {
    // Returns a copy so callers cannot modify the stored wire object.
    fun json(): JsonObject = wire.deepCopy()
    /**
     * Ready needs a CANCELLED state with READY continuation, non-null command, closure and next,
     * and no entry that is UNKNOWN or is FAILED without gateBlocked.
     */
    val ready: Boolean get() = state == "CANCELLED" && continuation == "READY" &&
        command != null && closure != null && next != null &&
        entries.none { it.state == "UNKNOWN" || it.state == "FAILED" && !it.gateBlocked }
}
