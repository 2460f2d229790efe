/*
 * Parses untyped JSON into start and control requests, refusing any object whose key set differs
 * from the expected one. control reads the nested "start" object through start(), so both layers
 * get the key check, and the constructors then repeat the range and format checks.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonElement

object RuntimeWorkshopJson {
    fun start(raw: JsonElement): RuntimeWorkflowStart {
        val values = RuntimeJson.obj(raw)
        // Exact key set match: a missing key or an extra one such as "note" fails.
        protocol(values.keySet() == setOf("revision", "draft_hash", "trial_id", "equipment_ids", "deadline_ms"))
        val ids = RuntimeJson.field(values, "equipment_ids")
        // Checked before mapping, so a non-array or an array of 33 entries is refused before any
        // element is read.
        protocol(ids.isJsonArray && ids.asJsonArray.size() in 1..32)
        return RuntimeWorkflowStart(
            revision = RuntimeJson.long(RuntimeJson.field(values, "revision"), 1),
            draftHash = RuntimeJson.string(RuntimeJson.field(values, "draft_hash")),
            trialId = RuntimeJson.string(RuntimeJson.field(values, "trial_id")),
            equipmentIds = ids.asJsonArray.map(RuntimeJson::string),
            deadlineMs = RuntimeJson.long(RuntimeJson.field(values, "deadline_ms"), 1),
        )
    }

    fun control(raw: JsonElement): RuntimeWorkflowControl {
        val values = RuntimeJson.obj(raw)
        protocol(values.keySet() == setOf("draft_id", "start"))
        return RuntimeWorkflowControl(
            draftId = RuntimeJson.string(RuntimeJson.field(values, "draft_id")),
            start = start(RuntimeJson.field(values, "start")),
        )
    }
}
