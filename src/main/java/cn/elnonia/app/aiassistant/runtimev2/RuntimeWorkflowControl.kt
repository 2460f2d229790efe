/*
 * Bundles a draft id and workflow start for one run; json writes only those two, not
 * scheduleSource.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonObject

class RuntimeWorkflowControl(
    val draftId: String,
    val start: RuntimeWorkflowStart,
    val scheduleSource: RuntimeScheduleWorkflowRef? = null,
) {
    init {
        runtimeId(draftId)
        // A null scheduleSource passes; otherwise both its flowId and version must match start.
        protocol(scheduleSource == null || scheduleSource.flowId == start.trialId &&
                scheduleSource.version == start.revision)
    }

    fun json(): JsonObject = JsonObject().apply {
        addProperty("draft_id", draftId)
        add("start", start.json())
    }

    override fun toString(): String = "RuntimeWorkflowControl[material=private]"
}
