/*
 * Bundles a session, title, workflow reference and equipment ids, checks them on construction, and
 * writes them as one JSON object with the workflow nested inside; toString hides the contents.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonArray
import com.google.gson.JsonObject

class RuntimeScheduleWorkflowSource(
    val session: String,
    val title: String,
    val workflow: RuntimeScheduleWorkflowRef,
    equipment: List<String>,
) {
    /**
     * Copies the list, so later caller edits don't reach this object.
     */
    val equipment: List<String> = equipment.toList()
    init {
        runtimeId(session); workshopText(title, 50)
        // Allows 1 to 32 unique ids; ["a","a"] has 1 distinct versus 2, so it passes false.
        protocol(this.equipment.size in 1..32 && this.equipment.distinct().size == this.equipment.size)
        this.equipment.forEach(::equipmentId)
    }

    fun json(): JsonObject = JsonObject().apply {
        addProperty("session", session)
        addProperty("title", title)
        add("workflow", workflow.json())
        add("equipment_ids", JsonArray().also { array -> equipment.forEach(array::add) })
    }

    override fun toString(): String = "ScheduleWorkflowSource[private]"
}
