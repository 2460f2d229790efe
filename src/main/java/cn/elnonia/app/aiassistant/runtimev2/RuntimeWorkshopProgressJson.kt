/*
 * Parses workshop progress and lineage JSON into typed facts, requiring exact key sets and
 * consistent fields throughout. progress checks a progress record against the
 * RuntimeWorkflowControl it belongs to and parses each entry through node. suffix takes a
 * RuntimeWorkshopSuffix built from such a progress and checks a lineage reply naming a new trial.
 * It returns a control for the same draft, revision and hash, limited to the one equipment.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonElement
import com.google.gson.JsonObject

object RuntimeWorkshopProgressJson {
    /**
     * Key sets must match exactly, so a missing or extra field fails even when the field is
     * optional; optional fields have to be present as JSON null.
     */
    private fun obj(raw: JsonElement, keys: Set<String>): JsonObject {
        val value = RuntimeJson.obj(raw)
        protocol(value.keySet() == keys)
        return value
    }

    private fun str(value: JsonObject, key: String) = RuntimeJson.string(RuntimeJson.field(value, key))
    /**
     * The key must exist; only JSON null maps to Kotlin null.
     */
    private fun optional(value: JsonObject, key: String): String? {
        val raw = RuntimeJson.field(value, key)
        return if (raw.isJsonNull) null else RuntimeJson.string(raw)
    }

    /**
     * An entry may add gate_blocked only as true on a FAILED node. For example, state SUCCEEDED
     * with branch_taken "true" and elapsed_ms 12 passes, while UNKNOWN must carry a null
     * elapsed_ms.
     */
    fun node(raw: JsonElement): RuntimeWorkshopNodeFact {
        val value = RuntimeJson.obj(raw)
        val base = setOf("node_id","step_idx","state","branch_taken","elapsed_ms")
        protocol(value.keySet() == base || value.keySet() == base + "gate_blocked")
        val state = str(value,"state")
        protocol(state in setOf("SUCCEEDED","FAILED","ABORTED","UNKNOWN"))
        val gate = value.has("gate_blocked")
        if (gate) protocol(RuntimeJson.bool(RuntimeJson.field(value,"gate_blocked")) && state == "FAILED")
        val branch = optional(value,"branch_taken")
        // Because && binds tighter than ||, a non-null branch is allowed only on a SUCCEEDED node
        // and only as "true" or "false".
        protocol(branch == null || state == "SUCCEEDED" && branch in setOf("true","false"))
        val elapsedRaw = RuntimeJson.field(value,"elapsed_ms")
        val elapsed = if (elapsedRaw.isJsonNull) null else RuntimeJson.long(elapsedRaw)
        // Elapsed time is null exactly when the state is UNKNOWN.
        protocol((state == "UNKNOWN") == (elapsed == null))
        val index = RuntimeJson.long(RuntimeJson.field(value,"step_idx"))
        protocol(index < 100L)
        return RuntimeWorkshopNodeFact(
            runtimeId(str(value,"node_id")), index, state, branch, elapsed, gate,
        )
    }

    fun progress(
        raw: JsonElement,
        source: RuntimeWorkflowControl,
        equipment: String,
    ): RuntimeWorkshopProgress {
        // The equipment must be one of those the trial started with before the body is even read.
        protocol(equipment in source.start.equipmentIds)
        val keys = setOf("protocol_version","draft_id","revision","draft_hash","trial_id",
            "equipment_id","command_id","state","continuation","next_node_id",
            "checkpoint_id","closure_id","entries")
        val value = obj(raw, keys)
        // Every identity field must equal the source control, so progress from another draft,
        // revision, trial or equipment is refused.
        protocol(str(value,"protocol_version") == "longxia.workshop-progress.v1" &&
            str(value,"draft_id") == source.draftId &&
            RuntimeJson.long(RuntimeJson.field(value,"revision"), 1L) == source.start.revision &&
            str(value,"draft_hash") == source.start.draftHash &&
            str(value,"trial_id") == source.start.trialId &&
            str(value,"equipment_id") == equipment)
        val state = str(value,"state")
        val continuation = str(value,"continuation")
        protocol(state in setOf("NOT_DISPATCHED","ACCEPTED","DISPATCHED","RUNNING",
            "VERIFYING","SUCCEEDED","FAILED","CANCEL_REQUESTED","CANCELLED","UNKNOWN") &&
            continuation in setOf("NOT_DISPATCHED","STOP_REQUIRED","STOP_UNCONFIRMED",
                "MISSING_CHECKPOINT","UNRESOLVED_EFFECT","COMPLETE","READY"))
        val commandText = optional(value,"command_id")
        val command = commandText?.let { runtimeId(it) }
        val checkpoint = optional(value,"checkpoint_id")
        val closure = optional(value,"closure_id")
        val nextText = optional(value,"next_node_id")
        val next = nextText?.let { runtimeId(it) }
        // Each id is its prefix followed by 64 lowercase hex characters.
        protocol(checkpoint == null || checkpoint.matches(Regex("checkpoint:[a-f0-9]{64}")))
        protocol(closure == null || closure.matches(Regex("closure:[a-f0-9]{64}")))
        val entriesRaw = RuntimeJson.field(value,"entries")
        // At most 100 entries are accepted, and each is validated by node.
        protocol(entriesRaw.isJsonArray && entriesRaw.asJsonArray.size() <= 100)
        val entries = entriesRaw.asJsonArray.map(::node)
        // Entries must be unique, only the last may be unfinished, and any entry needs a checkpoint.
        protocol(entries.map { it.node }.distinct().size == entries.size &&
            entries.map { it.index }.distinct().size == entries.size &&
            entries.dropLast(1).all { it.state == "SUCCEEDED" } &&
            (entries.isEmpty() || checkpoint != null))
        // A READY continuation needs a cancelled run with closure, command and next node ids;
        // suffix later compares the lineage reply against command and closure.
        if (continuation == "READY") protocol(
            state == "CANCELLED" && closure != null && command != null && next != null,
        )
        // An undispatched run may carry no command, checkpoint, closure or entries.
        if (state == "NOT_DISPATCHED")
            protocol(continuation == "NOT_DISPATCHED" && command == null &&
                checkpoint == null && closure == null && entries.isEmpty())
        // deepCopy keeps the stored JSON detached from the parsed object.
        return RuntimeWorkshopProgress(
            source, equipment, state, continuation, command,
            checkpoint, closure, next, entries, value.deepCopy(),
        )
    }

    fun suffix(raw: JsonElement, input: RuntimeWorkshopSuffix): RuntimeWorkflowControl {
        val value = obj(raw, setOf("protocol_version","trial","depth","source_trial_id",
            "source_command_id","source_checkpoint_id","source_closure_id"))
        protocol(str(value,"protocol_version") == "longxia.workshop-lineage.v1" &&
            RuntimeJson.long(RuntimeJson.field(value,"depth"), 1L) <= 16L)
        protocol(str(value,"source_trial_id") == input.source.start.trialId &&
            str(value,"source_command_id") == input.progress.command &&
            optional(value,"source_checkpoint_id") == input.progress.checkpoint &&
            str(value,"source_closure_id") == input.progress.closure)
        // The trial may also carry a workflow key, which is not read here.
        val trial = RuntimeJson.obj(RuntimeJson.field(value,"trial"))
        val trialKeys = setOf("preparation","trial_id","request_id","draft_id","revision",
            "draft_hash","equipment_ids","deadline_ms","created_ms")
        protocol(trial.keySet() == trialKeys ||
            trial.keySet() == trialKeys + "workflow")
        // The new trial must differ from the source trial but keep its draft, revision and hash.
        // Its deadline must equal the requested one, and it must have been created before that
        // deadline.
        protocol(str(trial,"preparation") == "PREPARED" &&
            str(trial,"request_id") == input.request &&
            str(trial,"draft_id") == input.source.draftId &&
            str(trial,"trial_id") != input.source.start.trialId &&
            RuntimeJson.long(RuntimeJson.field(trial,"revision"), 1L) ==
            input.source.start.revision && str(trial,"draft_hash") ==
            input.source.start.draftHash && RuntimeJson.long(
                RuntimeJson.field(trial,"deadline_ms"), 1L) == input.deadline &&
            RuntimeJson.long(RuntimeJson.field(trial,"created_ms"), 1L) < input.deadline)
        val selected = RuntimeJson.field(trial,"equipment_ids")
        // The selection must be exactly a one-element list holding the progress equipment.
        protocol(selected.isJsonArray && selected.asJsonArray.map(RuntimeJson::string) ==
            listOf(input.progress.equipment))
        return RuntimeWorkflowControl(input.source.draftId, RuntimeWorkflowStart(
            input.source.start.revision,
            input.source.start.draftHash,
            str(trial,"trial_id"),
            listOf(input.progress.equipment),
            input.deadline,
        ))
    }
}
