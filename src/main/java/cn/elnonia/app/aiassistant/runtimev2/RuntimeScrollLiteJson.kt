/*
 * Parses and cross-checks the prepare step of a timed scroll run on one or more devices. request
 * reads the request document, prepared reads the runtime's reply with its nested source and run
 * objects, and correlate then confirms that the reply matches the request. The private helpers
 * demand exact key sets and non-negative numbers.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonElement
import com.google.gson.JsonObject

object RuntimeScrollLiteJson {
    private fun obj(value: JsonElement, vararg fields: String): JsonObject {
        val result = RuntimeJson.obj(value)
        // Key sets must match exactly, so a missing field and an extra field both fail.
        protocol(result.keySet() == fields.toSet())
        return result
    }
    private fun str(value: JsonObject, name: String) = RuntimeJson.string(RuntimeJson.field(value, name))
    private fun num(value: JsonObject, name: String, min: Long = 0) = RuntimeJson.long(RuntimeJson.field(value, name), min)
    private fun int(value: JsonObject, name: String): Int {
        val result = num(value, name)
        // Guards the toInt narrowing: 3000000000 passes num but fails here instead of wrapping to
        // a negative Int.
        protocol(result <= Int.MAX_VALUE)
        return result.toInt()
    }

    private fun equipment(value: JsonObject): List<String> {
        val values = RuntimeJson.field(value, "equipment_ids")
        // Allows 1 to 32 ids; each goes through equipmentId, and duplicates fail, so ["a","a"] is
        // rejected.
        protocol(values.isJsonArray && values.asJsonArray.size() in 1..32)
        val list = values.asJsonArray.map { equipmentId(RuntimeJson.string(it)) }
        protocol(list.distinct().size == list.size)
        return list
    }

    fun request(raw: JsonElement): RuntimeScrollLitePrepare {
        // Takes the same seven keys that RuntimeScrollLitePrepare.json writes; duration may be 0,
        // but deadline must be at least 1.
        val value = obj(raw, "request_id", "equipment_ids", "duration_ms", "screen_width", "screen_height", "rotation", "deadline_ms")
        return RuntimeScrollLitePrepare(
            str(value, "request_id"), equipment(value), num(value, "duration_ms"),
            int(value, "screen_width"), int(value, "screen_height"), int(value, "rotation"),
            num(value, "deadline_ms", min = 1))
    }

    fun prepared(raw: JsonElement): RuntimeScrollLitePrepared {
        val value = obj(raw, "protocol_version", "source", "run")
        protocol(str(value, "protocol_version") == "longxia.scroll-lite-prepared.v1")
        val source = obj(RuntimeJson.field(value, "source"), "protocol_version", "template_id", "package", "duration_ms", "screen_width", "screen_height", "rotation", "planned_swipes", "nominal_wait_ms", "estimated_budget_ms")
        // The source must carry the fixed protocol, template and package values.
        protocol(str(source, "protocol_version") == "longxia.scroll-lite-source.v1" &&
            str(source, "template_id") == "cloudphone-douyin-scroll-lite.v2" &&
            str(source, "package") == "com.ss.android.ugc.aweme")
        val summary = RuntimeScrollLiteSummary(num(source, "duration_ms"), int(source, "screen_width"), int(source, "screen_height"), int(source, "rotation"), num(source, "planned_swipes", min = 1), num(source, "nominal_wait_ms", min = 1), num(source, "estimated_budget_ms", min = 1))
        val run = obj(RuntimeJson.field(value, "run"), "run_id", "program_id", "manifest_sha256", "equipment_ids", "deadline_ms", "created_ms", "segment_count")
        val created = num(run, "created_ms", 1)
        val deadline = num(run, "deadline_ms", 1)
        val segmentCount = int(run, "segment_count")
        // The deadline must come after creation, so created 1000 with deadline 1000 fails; the
        // segment count must be between 1 and 999.
        protocol(deadline > created && segmentCount in 1..999)
        return RuntimeScrollLitePrepared(summary, RuntimeProgramStart(str(run, "program_id"), str(run, "run_id"), str(run, "manifest_sha256"), equipment(run), deadline), segmentCount, created)
    }

    /**
     * Equipment lists are compared in order; the request id, swipe counts and budgets are not
     * compared.
     */
    fun correlate(result: RuntimeScrollLitePrepared, input: RuntimeScrollLitePrepare) {
        protocol(result.start.equipmentIds == input.equipment && result.start.deadlineMs == input.deadline &&
            result.source.duration == input.duration && result.source.width == input.width &&
            result.source.height == input.height && result.source.rotation == input.rotation)
    }
}
