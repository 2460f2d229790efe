/*
 * Turns workshop JSON replies into runtime workflow models, and rejects a reply through protocol
 * when its shape or values break the expected format. Every object is read through obj, which
 * demands an exact key set, so a missing or extra key fails the reply instead of being ignored.
 * matches reuses release for each candidate. definition and prepared check their reply against a
 * release or prepare request already held, so the release must be parsed first.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonElement
import com.google.gson.JsonObject

internal object RuntimePublishedWorkflowJson {
    /**
     * Fails unless the key set equals keys exactly, so {a, b, c} checked against {a, b} is
     * rejected just as {a} would be.
     */
    private fun obj(raw: JsonElement, keys: Set<String>): JsonObject {
        val value = RuntimeJson.obj(raw)
        protocol(value.keySet() == keys)
        return value
    }
    private fun JsonObject.str(key: String): String = RuntimeJson.string(RuntimeJson.field(this, key))
    /**
     * min is handed to RuntimeJson.long; callers pass 1 for revisions, timestamps and scores and
     * keep the default 0 elsewhere.
     */
    private fun JsonObject.num(key: String, min: Long = 0): Long = RuntimeJson.long(RuntimeJson.field(this, key), min)

    fun release(raw: JsonElement): RuntimeWorkflowRelease {
        val value = obj(raw, setOf(
            "protocol_version", "release_id", "draft_id", "revision", "draft_hash",
            "content_hash", "catalog_hash", "artifact_sha256", "trial_id", "created_ms"
        ))
        // Only this exact protocol string is accepted, and it is checked before any other field is
        // turned into the model.
        protocol(value.str("protocol_version") == "longxia.workshop-release.v1")
        return RuntimeWorkflowRelease(
            value.str("release_id"), value.str("draft_id"), value.num("revision", 1), value.str("draft_hash"),
            value.str("content_hash"), value.str("catalog_hash"), value.str("artifact_sha256"), value.str("trial_id"),
            value.num("created_ms", 1)
        )
    }

    fun matches(raw: JsonElement): RuntimeWorkflowMatches {
        val value = obj(raw, setOf(
            "protocol_version", "request_id", "checked_ms", "catalog_size", "catalog_more", "candidates", "unmatched_hint"
        ))
        protocol(value.str("protocol_version") == "longxia.workshop-intent-result.v1")
        val items = RuntimeJson.field(value, "candidates")
        // At most five candidates are allowed, and an empty array is accepted.
        protocol(items.isJsonArray && items.asJsonArray.size() <= 5)
        // The hint may be JSON null, which becomes a Kotlin null below; any other value must be a
        // string.
        val hint = RuntimeJson.field(value, "unmatched_hint")
        val catalogSize = value.num("catalog_size")
        // Capping at 100 means the later toInt conversion cannot overflow.
        protocol(catalogSize <= 100)
        return RuntimeWorkflowMatches(
            value.str("request_id"), value.num("checked_ms", 1), catalogSize.toInt(),
            RuntimeJson.bool(RuntimeJson.field(value, "catalog_more")),
            items.asJsonArray.map {
                val item = obj(it, setOf("item", "score", "reason"))
                val workflow = obj(RuntimeJson.field(item, "item"), setOf("release", "title"))
                val score = item.num("score", 1)
                // With min 1, scores fall in 1..1000, so toInt is exact.
                protocol(score <= 1_000)
                RuntimeWorkflowCandidate(release(RuntimeJson.field(workflow, "release")), workflow.str("title"), score.toInt(), item.str("reason"))
            },
            if (hint.isJsonNull) null else RuntimeJson.string(hint)
        )
    }

    fun definition(raw: JsonElement, release: RuntimeWorkflowRelease): RuntimeWorkflowDefinition {
        val value = obj(raw, setOf(
            "protocol_version", "draft_id", "revision", "draft_hash", "content_hash", "catalog_hash", "candidate", "created_ms"
        ))
        // The definition must match the release on draft id, revision and all three hashes, and
        // must have been created no later than the release.
        protocol(value.str("protocol_version") == "longxia.workshop-version.v1" && value.str("draft_id") == release.draftId &&
            value.num("revision", 1) == release.revision && value.str("draft_hash") == release.draftHash &&
            value.str("content_hash") == release.contentHash && value.str("catalog_hash") == release.catalogHash &&
            value.num("created_ms", 1) <= release.createdMs)
        val candidate = obj(RuntimeJson.field(value, "candidate"), setOf(
            "protocol_version", "profile", "status", "title", "summary", "clarification", "nodes", "edges"
        ))
        // Only a ready draft of this profile with a JSON null clarification is accepted.
        protocol(candidate.str("protocol_version") == "longxia.workshop-draft.v1" &&
            candidate.str("profile") == "legacy-workshop-graph.v1" && candidate.str("status") == "ready" &&
            RuntimeJson.field(candidate, "clarification").isJsonNull)
        val nodes = RuntimeJson.field(candidate, "nodes")
        val edges = RuntimeJson.field(candidate, "edges")
        // Nodes must number 1 to 100 and edges at most 99; apart from this count and the array
        // check, the edges are not read.
        protocol(nodes.isJsonArray && nodes.asJsonArray.size() in 1..100 && edges.isJsonArray && edges.asJsonArray.size() <= 99)
        val ids = linkedSetOf<String>()
        // A linked map keeps parameters in the order they first appear.
        val variables = linkedMapOf<String, String>()
        val steps = nodes.asJsonArray.map { raw ->
            val node = obj(raw, setOf("node_id", "label", "action"))
            val id = node.str("node_id")
            // The id must start with a letter and be at most 32 characters, and ids.add returns
            // false for a repeated id, so a duplicate node_id fails.
            protocol(Regex("[A-Za-z][A-Za-z0-9_]{0,31}").matches(id) && ids.add(id))
            val label = workshopText(node.str("label"), 50)
            val action = RuntimeJson.obj(RuntimeJson.field(node, "action"))
            val kind = action.str("kind")
            // For kinds other than assert_text and input_text, only kind is checked; the rest of
            // the action is not inspected.
            protocol(kind in setOf("restart_app", "tap", "long_press", "swipe", "wait", "input_text", "image_match", "image_diff", "wait_text", "assert_text"))
            if (kind == "assert_text") {
                protocol(action.keySet() == setOf("kind", "text", "timeout_ms"))
                // The text is validated but not stored in the step.
                workshopText(action.str("text"), 256)
                protocol(action.num("timeout_ms") <= 10_000)
            }
            val step = RuntimeWorkflowStep(label, kind)
            if (kind == "input_text") {
                protocol(action.keySet() == setOf("kind", "parameter_id"))
                val parameterId = action.str("parameter_id")
                protocol(Regex("[A-Za-z_][A-Za-z0-9_]{0,63}").matches(parameterId))
                // The first input node labels a shared parameter.
                if (parameterId !in variables) variables[parameterId] = label
            }
            step
        }
        // The node count is passed alongside the steps and the collected parameter labels.
        return RuntimeWorkflowDefinition(release, candidate.str("title"), candidate.str("summary"), nodes.asJsonArray.size(), variables, steps)
    }

    fun prepared(raw: JsonElement, request: RuntimeWorkflowPrepare): RuntimeWorkflowControl {
        // "workflow" is an optional extra key.
        val value = obj(raw, setOf(
            "preparation", "trial_id", "request_id", "draft_id", "revision", "draft_hash",
            "equipment_ids", "deadline_ms", "created_ms"
        ) + if (RuntimeJson.obj(raw).has("workflow")) setOf("workflow") else emptySet())
        // Each identifying field must echo the request exactly, and created_ms must come strictly
        // before the deadline.
        protocol(value.str("preparation") == "PREPARED" &&
            value.str("request_id") == request.requestId && value.str("draft_id") == request.release.draftId &&
            value.num("revision", 1) == request.release.revision && value.str("draft_hash") == request.release.draftHash &&
            value.num("deadline_ms", 1) == request.deadlineMs &&
            value.num("created_ms", 1) < request.deadlineMs)
        val equipmentIds = RuntimeJson.field(value, "equipment_ids")
        protocol(equipmentIds.isJsonArray)
        val equipment = equipmentIds.asJsonArray.map(RuntimeJson::string)
        // List equality depends on order, so the same equipment in a different order is rejected.
        protocol(equipment == request.equipment)
        // An absent key or a JSON null gives null; any other value is parsed by
        // RuntimeSchedulingJson.workflow.
        val workflow = value["workflow"]?.takeIf { !it.isJsonNull }?.let(RuntimeSchedulingJson::workflow)
        // && binds tighter than ||, so a workflow, if present, must carry the trial_id as its
        // flowId and the request's revision as its version.
        protocol(workflow == null || workflow.flowId == value.str("trial_id") && workflow.version == request.release.revision)
        // The start record takes everything from the request except trial_id, which comes from the
        // reply.
        return RuntimeWorkflowControl(
            request.release.draftId,
            RuntimeWorkflowStart(
                request.release.revision,
                request.release.draftHash,
                value.str("trial_id"),
                equipment,
                request.deadlineMs
            ),
            workflow
        )
    }
}
