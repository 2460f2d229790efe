/*
 * Converts runtime task records to a versioned JSON string and parses them back, rejecting any
 * input outside a fixed shape. encode writes a root holding version 1 and a records array. It
 * leaves out optional keys when they are empty, and once a run exists it nulls or omits the
 * start-up fields. decode checks key sets, sizes, enum names and cross-field rules before it
 * rebuilds each record. Both directions enforce the 100-record limit and distinct ids. All field
 * reads go through the private helpers and RuntimeJson.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject

object RuntimeCacheCodec {
    fun encode(records: List<RuntimeTaskRecord>): String {
        // There may be at most 100 records, and their ids must be distinct. This is the only input
        // check in encode; limits that only decode enforces (32 devices, 200 results, message
        // rules) are not checked here.
        protocol(records.size <= 100 && records.map { it.id }.distinct().size == records.size)
        // After it is built, the finished string must be at most 1,048,576 bytes as UTF-8.
        return JsonObject().also { root ->
            root.addProperty("version", 1)
            root.add("records", JsonArray().also { rows ->
                records.forEach { record ->
                    rows.add(JsonObject().also { row ->
                        record.displayMessage?.let { row.addProperty("display_message", it) }
                        if (record.targetNames.isNotEmpty()) row.add("target_names", JsonArray().also { targets ->
                            record.targetNames.forEach(targets::add)
                        })
                        /**
                         * results is always written, even when empty, so rows produced here never
                         * trigger decode's reset for a missing results key.
                         */
                        row.add("results", JsonArray().also { results -> record.results.forEach { results.add(it.json()) } })
                        if (record.readOnlyHistory) row.addProperty("read_only_history", true)
                        row.addProperty("id", record.id)
                        row.addProperty("created", record.createdMs)
                        row.addProperty("phase", record.phase.name)
                        row.addProperty("session", record.sessionId)
                        row.addProperty("source", record.sourceRunId)
                        row.addProperty("cancel", record.cancelRequested)
                        row.addProperty("after", record.after)
                        row.addProperty("stop", record.stopProof.name)
                        /**
                         * When a run exists, submission, continuation and target are written as
                         * null, and program and workflow are omitted below. decode rejects a row
                         * that carries a run together with any of them.
                         */
                        row.add("submission", if (record.run != null) JsonNull.INSTANCE else (record.submission?.json()
                            ?: JsonNull.INSTANCE))
                        row.add("continuation", if (record.run != null) JsonNull.INSTANCE else (record.continuation?.json()
                            ?: JsonNull.INSTANCE))
                        row.add(
                            "target",
                            if (record.run != null) JsonNull.INSTANCE else (record.createTarget?.let {
                                JsonObject().also { target ->
                                    target.addProperty("equipment", it.equipment)
                                    target.addProperty("pad", it.padCode)
                                }
                            } ?: JsonNull.INSTANCE)
                        )
                        record.program?.let { if (record.run == null) row.add("program", it.json()) }
                        /**
                         * Unlike program and workflow, workshop_progress is kept whether or not a
                         * run exists.
                         */
                        record.progressControl?.let { row.add("workshop_progress", it.json()) }
                        record.workflow?.let { if (record.run == null) row.add("workflow", it.json()) }
                        row.add("run", record.run?.let { run ->
                            JsonObject().also {
                                it.addProperty("engine", "temporal")
                                it.addProperty("run_id", run.runId)
                                it.addProperty("admission", run.admission.name)
                                it.addProperty("state", run.state.name)
                                it.addProperty("task_id", run.taskId)
                                it.addProperty("sequence", run.sequence)
                                it.addProperty("cancel_requested", run.cancelRequested)
                                it.addProperty("code", run.code)
                                it.addProperty("created_ms", run.createdMs)
                                it.addProperty("updated_ms", run.updatedMs)
                                it.addProperty("source_run_id", run.sourceRunId)
                                it.addProperty("workshop_trial_id", run.workshopTrialId)
                            }
                        } ?: JsonNull.INSTANCE)
                        /**
                         * Each device sequence must not exceed record.after, or decode rejects the
                         * row.
                         */
                        row.add("devices", JsonArray().also { devices ->
                            record.devices.forEach { device ->
                                devices.add(JsonObject().also {
                                    it.addProperty("instance", device.instanceId)
                                    it.addProperty("state", device.state.name)
                                    it.addProperty("sequence", device.sequence)
                                    it.addProperty("code", device.code)
                                })
                            }
                        })
                    })
                }
            })
        }.toString().also { protocol(it.toByteArray().size <= 1_048_576) }
    }

    fun decode(raw: String): List<RuntimeTaskRecord> {
        val root = RuntimeJson.obj(RuntimeJson.parse(raw))
        // The root must have exactly these two keys; an extra or missing key fails.
        exact(root, "version", "records")
        protocol(number(root, "version") == 1L)
        val records = RuntimeJson.field(root, "records")
        protocol(records.isJsonArray && records.asJsonArray.size() <= 100)
        // After every row is mapped, the ids across all rows must be distinct.
        return records.asJsonArray.map { element ->
            val row = RuntimeJson.obj(element)
            // These are the mandatory keys. Optional keys join the set only when the row has them,
            // so the equality check below fails on any missing mandatory key or any unknown key.
            val keys = mutableSetOf(
                "id", "created", "phase", "session", "source", "cancel", "after", "stop",
                "submission", "continuation", "target", "run", "devices"
            )
            if (row.has("workflow")) keys.add("workflow")
            if (row.has("program")) keys.add("program")
            if (row.has("workshop_progress")) keys.add("workshop_progress")
            if (row.has("read_only_history")) keys.add("read_only_history")
            keys += listOf("display_message", "target_names", "results").filter(row::has)
            protocol(row.keySet() == keys)
            // workshop_progress and workflow are both parsed by RuntimeWorkshopJson.control.
            val progress = row["workshop_progress"]?.let(RuntimeWorkshopJson::control)
            val program = row["program"]?.let(RuntimeWorkshopProgramsJson::start)
            val workflow = row["workflow"]?.let(RuntimeWorkshopJson::control)
            val submission = RuntimeJson.field(row, "submission").takeIf { !it.isJsonNull }?.let {
                val item = RuntimeJson.obj(it)
                // The submission needs exactly these keys, at most 32 equipment ids, and a
                // deadline_ms of at least 1.
                exact(item, "request_id", "message_id", "idempotency_key", "message", "equipment_ids", "deadline_ms")
                val ids = RuntimeJson.field(item, "equipment_ids")
                protocol(ids.isJsonArray && ids.asJsonArray.size() <= 32)
                RuntimeSubmission(
                    text(item, "request_id"),
                    text(item, "message_id"),
                    text(item, "idempotency_key"),
                    text(item, "message"),
                    ids.asJsonArray.map(RuntimeJson::string),
                    number(item, "deadline_ms", 1)
                )
            }
            val continuation = RuntimeJson.field(row, "continuation").takeIf { !it.isJsonNull }?.let {
                val item = RuntimeJson.obj(it)
                // continuation's deadline_ms, like submission's, must be at least 1.
                exact(item, "idempotency_key", "deadline_ms")
                RuntimeContinuation(text(item, "idempotency_key"), number(item, "deadline_ms", 1))
            }
            val target = RuntimeJson.field(row, "target").takeIf { !it.isJsonNull }?.let {
                val item = RuntimeJson.obj(it)
                exact(item, "equipment", "pad")
                RuntimeCreateTarget(text(item, "equipment"), text(item, "pad"))
            }
            val run = RuntimeJson.field(row, "run").takeIf { !it.isJsonNull }?.let(RuntimeJson::run)
            // A row with a run must have all five start-up fields null or absent, which matches
            // what encode writes.
            protocol(run == null || (submission == null && continuation == null && target == null && workflow == null && program == null))
            val devices = RuntimeJson.field(row, "devices")
            protocol(devices.isJsonArray && devices.asJsonArray.size() <= 32)
            val summaries = devices.asJsonArray.map {
                val item = RuntimeJson.obj(it)
                exact(item, "instance", "state", "sequence", "code")
                RuntimeDeviceSummary(
                    runtimeId(text(item, "instance")),
                    value<RuntimeState>(text(item, "state")),
                    number(item, "sequence"),
                    optional(item, "code")?.let(::runtimeId)
                )
            }
            // Every device sequence must be at most the row's after cursor. For example, after 4
            // allows sequences 0 to 4, and number rejects negatives. This check runs before any
            // reset below.
            protocol(summaries.all { it.sequence <= number(row, "after") })
            // A row with a positive cursor but no stored results is restored from scratch
            val omitResults = !row.has("results") && number(row, "after") > 0
            val displayMessage = row["display_message"]?.let(RuntimeJson::string)?.also {
                // When present, the message must be non-blank, at most 12,000 chars, and pass
                // validUnicode.
                protocol(it.isNotBlank() && it.length <= 12_000 && validUnicode(it))
            }
            val targetNames = row["target_names"]?.let {
                protocol(it.isJsonArray && it.asJsonArray.size() <= 32)
                it.asJsonArray.map(RuntimeJson::string)
            }.orEmpty()
            // A row may hold at most 200 results, each parsed by RuntimeJson.businessResult.
            val businessResults = row["results"]?.let { value ->
                protocol(value.isJsonArray && value.asJsonArray.size() <= 200)
                value.asJsonArray.map(RuntimeJson::businessResult)
            }.orEmpty()
            // created must be at least 1 and after at least 0. session and source may be JSON
            // null.
            RuntimeTaskRecord(
                id = text(row, "id"),
                createdMs = number(row, "created", 1),
                phase = value<RuntimePhase>(text(row, "phase")),
                sessionId = optional(row, "session"),
                submission = submission,
                continuation = continuation,
                sourceRunId = optional(row, "source"),
                createTarget = target,
                run = run,
                cancelRequested = flag(row, "cancel"),
                after = if (omitResults) 0L else number(row, "after"),
                stopProof = value<RuntimeStopProof>(text(row, "stop")),
                devices = if (omitResults) emptyList() else summaries,
                displayMessage = displayMessage,
                workflow = workflow,
                results = businessResults,
                program = program,
                progressControl = progress,
                readOnlyHistory = if (row.has("read_only_history")) flag(row, "read_only_history") else false,
                targetNames = targetNames
            )
        }.also { values -> protocol(values.map(RuntimeTaskRecord::id).distinct().size == values.size) }
    }

    private fun text(row: JsonObject, name: String) = RuntimeJson.string(RuntimeJson.field(row, name))
    /**
     * This reads a key whose value may be JSON null, which it maps to Kotlin null; any other value
     * must be a string.
     */
    private fun optional(row: JsonObject, name: String) = RuntimeJson.field(row, name).takeIf { !it.isJsonNull }?.let(RuntimeJson::string)
    /**
     * min defaults to 0, so counters accept 0 while timestamps and deadlines pass 1.
     */
    private fun number(row: JsonObject, name: String, min: Long = 0) = RuntimeJson.long(RuntimeJson.field(row, name), min)
    private fun flag(row: JsonObject, name: String) = RuntimeJson.bool(RuntimeJson.field(row, name))
    /**
     * This looks up an enum constant by its exact name. Any exception from the lookup, such as an
     * unknown or differently cased name, becomes RuntimeProtocolException.
     */
    private inline fun <reified T : Enum<T>> value(raw: String): T = try {
        enumValueOf<T>(raw)
    } catch (e: Exception) {
        throw RuntimeProtocolException()
    }

    /**
     * This passes only if the object's keys equal the given names as a set; order does not matter.
     */
    private fun exact(row: JsonObject, vararg names: String) = protocol(row.keySet() == names.toSet())
}
