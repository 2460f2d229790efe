/*
 * Checks a program start request in its constructor and turns it into a Gson JsonObject with
 * snake_case keys. The init block passes every field through the shared checks before json() can
 * be called on the instance.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonArray
import com.google.gson.JsonObject

class RuntimeProgramStart(val programId: String, val runId: String, val manifest: String, equipment: List<String>, val deadlineMs: Long) {
    /**
     * Copies the caller's list, so later changes to that list cannot alter the ids checked in
     * init.
     */
    val equipmentIds: List<String> = equipment.toList()
    init {
        runtimeId(programId); runtimeId(runId); programHash(manifest)
        // Requires 1 to 32 unique ids and a positive deadline; for example, the ids [a, a] give a
        // distinct size of 1 against a size of 2 and fail.
        protocol(equipmentIds.size in 1..32 && equipmentIds.distinct().size == equipmentIds.size && deadlineMs > 0)
        equipmentIds.forEach(::equipmentId)
    }
    fun json(): JsonObject = JsonObject().apply {
        addProperty("program_id", programId)
        addProperty("run_id", runId)
        addProperty("manifest_sha256", manifest)
        add("equipment_ids", JsonArray().apply { equipmentIds.forEach(::add) })
        addProperty("deadline_ms", deadlineMs)
    }
    /**
     * Keeps ids, the manifest and the deadline out of logs and string output.
     */
    override fun toString(): String = "RuntimeProgramStart[control=private]"
}
