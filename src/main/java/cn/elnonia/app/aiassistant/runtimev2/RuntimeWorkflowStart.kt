/*
 * Start request for a workflow trial whose constructor copies and checks its inputs, and whose
 * json() writes them out under the snake_case keys that RuntimeWorkshopJson.start reads back.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Collections

class RuntimeWorkflowStart(
    val revision: Long,
    val draftHash: String,
    val trialId: String,
    equipmentIds: List<String>,
    val deadlineMs: Long,
) {
    /**
     * toList() copies the caller's list before wrapping it, so later changes to the passed list
     * don't reach this field.
     */
    val equipmentIds: List<String> = Collections.unmodifiableList(equipmentIds.toList())

    init {
        protocol(revision in 1..1000 && deadlineMs > 0)
        workshopHash(draftHash)
        runtimeId(trialId)
        // Requires 1 to 32 ids with no duplicates: ["a","a"] has distinct size 1 against size 2
        // and fails.
        protocol(equipmentIds.size in 1..32 && equipmentIds.distinct().size == equipmentIds.size)
        equipmentIds.forEach { equipmentId(it) }
    }

    fun json(): JsonObject = JsonObject().apply {
        addProperty("revision", revision)
        addProperty("draft_hash", draftHash)
        addProperty("trial_id", trialId)
        add("equipment_ids", JsonArray().also { equipmentIds.forEach(it::add) })
        addProperty("deadline_ms", deadlineMs)
    }

    /**
     * Prints a fixed marker instead of any field value.
     */
    override fun toString(): String = "RuntimeWorkflowStart[material=private]"
}
