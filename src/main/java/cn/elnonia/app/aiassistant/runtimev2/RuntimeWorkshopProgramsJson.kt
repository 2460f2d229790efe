/*
 * Validates JSON responses of the workshop program protocol and turns them into runtime objects,
 * one public function per response shape. Every object is first matched against its exact key set
 * by obj, and each further condition is passed to protocol. Later responses are checked against
 * earlier results: prepared against a RuntimeProgram, and progress and release against a
 * RuntimeProgramStart's run, program and manifest ids.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonElement
import com.google.gson.JsonObject

object RuntimeWorkshopProgramsJson {
    /**
     * Requires the object's key set to equal the listed keys exactly, so a missing key and an
     * extra key both fail the check; for keys a and b, an object with a, b and c fails.
     */
    private fun obj(raw: JsonElement, vararg keys: String) =
        RuntimeJson.obj(raw).also { protocol(it.keySet() == keys.toSet()) }

    private fun str(value: JsonObject, key: String) = RuntimeJson.string(RuntimeJson.field(value, key))

    private fun number(value: JsonObject, key: String, min: Long = 0L): Long =
        RuntimeJson.long(RuntimeJson.field(value, key), min)

    /**
     * Requires an array of at most maximum elements and reads each element as a string.
     */
    private fun list(value: JsonObject, key: String, maximum: Int): List<String> =
        RuntimeJson.field(value, key).let { element ->
            protocol(element.isJsonArray && element.asJsonArray.size() <= maximum)
            element.asJsonArray.map(RuntimeJson::string)
        }

    private fun recording(value: String): String {
        // Accepts 1 to 19 digits with no leading zero; toLongOrNull also excludes 19-digit values
        // above Long.MAX_VALUE, such as 9999999999999999999, which the regex alone would accept.
        protocol(Regex("[1-9][0-9]{0,18}").matches(value) && value.toLongOrNull() != null)
        return value
    }

    /**
     * Allows at most 50 entries, each key 1 to 64 letters, digits or underscores not starting with
     * a digit, and each value passed through workshopText with 50.
     */
    private fun parameters(value: JsonObject): Map<String, String> {
        val values = RuntimeJson.obj(RuntimeJson.field(value, "parameters"))
        protocol(values.size() <= 50)
        return values.entrySet().associate { (key, raw) ->
            protocol(Regex("[A-Za-z_][A-Za-z0-9_]{0,63}").matches(key))
            key to workshopText(RuntimeJson.string(raw), 50)
        }
    }

    /**
     * Allows at most six notes, without duplicates, each one of the six listed codes.
     */
    private fun notes(value: JsonObject): List<String> =
        list(value, "compatibility_notes", 6).also { notes ->
            protocol(notes.distinct().size == notes.size && notes.all { it in setOf("LEGACY_RETRY_DEFAULT_IS_METADATA", "LEGACY_REQUIRED_OCR_TIMEOUT_NOW_FAILS_STEP", "LEGACY_INACTIVE_SUCCESS_CRITERIA_IS_METADATA", "LEGACY_UNMARKED_TARGET_RULE_IS_METADATA", "LEGACY_STEP_POLICY_IS_METADATA", "LEGACY_CHECKPOINT_WITHOUT_TARGET_IS_METADATA") })
        }

    /**
     * Reads one page of up to 20 recordings, each with a screen width and height of at most 8192,
     * and returns their ids with the optional next cursor.
     */
    fun sources(raw: JsonElement): RuntimeProgramSources {
        val root = obj(raw, "protocol_version", "items", "next_cursor")
        protocol(str(root, "protocol_version") == "longxia.workshop-source-list.v1")
        val value = RuntimeJson.field(root, "items")
        protocol(value.isJsonArray && value.asJsonArray.size() <= 20)
        val ids = value.asJsonArray.map {
            val item = obj(it, "recording_id", "screen_width", "screen_height")
            protocol(number(item, "screen_width", 1L) <= 8192L && number(item, "screen_height", 1L) <= 8192L)
            recording(str(item, "recording_id"))
        }
        // Recording ids must be strictly descending.
        protocol(ids.zipWithNext().all { (left, right) -> left.toLong() > right.toLong() })
        // A JSON null cursor becomes null; otherwise it must be an object holding only
        // recording_id.
        val next = RuntimeJson.field(root, "next_cursor").takeUnless(JsonElement::isJsonNull)
            ?.let { recording(str(obj(it, "recording_id"), "recording_id")) }
        // A cursor needs at least one item and may not exceed the last id: with ids 30 and 12,
        // cursor 12 passes and 13 fails.
        protocol(next == null || (ids.isNotEmpty() && next.toLong() <= ids.last().toLong()))
        return RuntimeProgramSources(ids, next)
    }

    /**
     * Describes the recording asked for, so the response's recording_id must equal the argument.
     */
    fun source(raw: JsonElement, recording: String): RuntimeProgramSource {
        val root = obj(raw, "protocol_version", "recording_id", "source_sha256", "blockers", "parameters", "compatibility_notes", "node_count", "segment_count")
        protocol(str(root, "protocol_version") == "longxia.workshop-program-source.v1" && str(root, "recording_id") == recording)
        val hash = str(root, "source_sha256").also(::programHash)
        // parameters and notes are called only for their checks; their results are not kept.
        parameters(root)
        notes(root)
        val items = RuntimeJson.field(root, "blockers")
        protocol(items.isJsonArray && items.asJsonArray.size() <= 200)
        // Each of up to 200 blockers becomes its node_id, a colon and its code, the code being an
        // uppercase letter followed by up to 63 uppercase letters or underscores.
        val blockers = items.asJsonArray.map {
            val item = obj(it, "node_id", "code")
            val code = str(item, "code").also { c -> protocol(Regex("[A-Z][A-Z_]{0,63}").matches(c)) }
            "${str(item, "node_id")}: $code"
        }
        val nodeCount = number(root, "node_count")
        val segmentCount = number(root, "segment_count")
        // These bounds keep both counts within Int for the conversions below.
        protocol(nodeCount <= 40_001L && segmentCount <= 999L)
        return RuntimeProgramSource(recording, hash, blockers, nodeCount.toInt(), segmentCount.toInt())
    }

    /**
     * Uses 1 as the minimum for segment_count and created_ms, and caps segment_count at 999.
     */
    fun program(raw: JsonElement): RuntimeProgram {
        val value = obj(raw, "protocol_version", "program_id", "recording_id", "source_sha256", "manifest_sha256", "created_ms", "segment_count", "parameters", "compatibility_notes")
        protocol(str(value, "protocol_version") == "longxia.workshop-program.v1")
        val source = str(value, "source_sha256").also(::programHash)
        val manifest = str(value, "manifest_sha256").also(::programHash)
        val segments = number(value, "segment_count", 1L)
        protocol(segments <= 999L)
        return RuntimeProgram(
            runtimeId(str(value, "program_id")), recording(str(value, "recording_id")),
            source, manifest, number(value, "created_ms", 1L), segments.toInt(),
            parameters(value), notes(value)
        )
    }

    /**
     * Unlike prepared, reads a start record without comparing it to any program, deadline or
     * equipment list; it allows up to 32 equipment ids.
     */
    fun start(raw: JsonElement): RuntimeProgramStart {
        val value = obj(raw, "program_id", "run_id", "manifest_sha256", "equipment_ids", "deadline_ms")
        return RuntimeProgramStart(
            str(value, "program_id"), str(value, "run_id"), str(value, "manifest_sha256"),
            list(value, "equipment_ids", 32), number(value, "deadline_ms", 1L)
        )
    }

    /**
     * Checks a prepared run against the program, the requested equipment and the deadline, and
     * builds the start from the program's id and manifest plus the returned run_id.
     */
    fun prepared(raw: JsonElement, program: RuntimeProgram, equipment: List<String>, deadline: Long): RuntimeProgramStart {
        val value = obj(raw, "run_id", "program_id", "manifest_sha256", "equipment_ids", "deadline_ms", "created_ms", "segment_count")
        // created_ms must be strictly before the deadline, and deadline_ms must equal it.
        protocol(
            str(value, "program_id") == program.id && str(value, "manifest_sha256") == program.manifest &&
                number(value, "segment_count", 1L) == program.segments.toLong() &&
                number(value, "created_ms", 1L) < deadline &&
                number(value, "deadline_ms", 1L) == deadline
        )
        val received = list(value, "equipment_ids", 32)
        // Order matters: the same ids in another order fail.
        protocol(received == equipment)
        return RuntimeProgramStart(
            program.id, str(value, "run_id"), program.manifest, received, deadline
        )
    }

    /**
     * Reads per-device progress for a started run, returning one record per reported device.
     */
    fun progress(raw: JsonElement, start: RuntimeProgramStart, segments: Int): List<RuntimeProgramDevice> {
        val value = obj(raw, "run_id", "program_id", "manifest_sha256", "devices")
        protocol(str(value, "run_id") == start.runId && str(value, "program_id") == start.programId && str(value, "manifest_sha256") == start.manifest)
        val items = RuntimeJson.field(value, "devices")
        protocol(items.isJsonArray && items.asJsonArray.size() == start.equipmentIds.size)
        val devices = items.asJsonArray.map {
            val item = obj(it, "equipment_id", "completed_segments", "segment_count", "qualification")
            val completed = number(item, "completed_segments")
            val total = number(item, "segment_count", 1L)
            val quality = str(item, "qualification")
            // Each device must report the expected segment total, and COMPLETE exactly when
            // completed equals it: with 3 segments, 3 completed must be COMPLETE and 2 must be
            // INCOMPLETE.
            protocol(
                total == segments.toLong() && completed <= total &&
                    quality in setOf("COMPLETE", "INCOMPLETE") &&
                    (quality == "COMPLETE") == (completed == total)
            )
            RuntimeProgramDevice(equipmentId(str(item, "equipment_id")), completed.toInt(), total.toInt(), quality == "COMPLETE")
        }
        // Together with the equal-count check on devices, the returned equipment ids must match
        // the start's ids as a set.
        protocol(devices.map(RuntimeProgramDevice::equipment).toSet() == start.equipmentIds.toSet())
        return devices
    }

    /**
     * Checks the release against the start's program, run and manifest and a hex proof hash, and
     * returns the release_id passed through runtimeId.
     */
    fun release(raw: JsonElement, start: RuntimeProgramStart): String {
        val value = obj(raw, "protocol_version", "release_id", "program_id", "run_id", "manifest_sha256", "proof_sha256", "created_ms")
        protocol(
            str(value, "protocol_version") == "longxia.workshop-program-release.v1" &&
                str(value, "program_id") == start.programId && str(value, "run_id") == start.runId &&
                str(value, "manifest_sha256") == start.manifest && number(value, "created_ms", 1L) > 0L
        )
        programHash(str(value, "proof_sha256"))
        return runtimeId(str(value, "release_id"))
    }
}
