/*
 * Parses feedback-state and feedback-receipt JSON into their data classes, checking through
 * protocol that each object has exactly the expected keys, the expected protocol_version string
 * and a version of at most 100. receipt reuses state for its nested current object, so the receipt
 * parse also applies every state check to that object. Nullable fields go through the private
 * string and number helpers, which turn JSON null into Kotlin null.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonElement
import com.google.gson.JsonObject

object RuntimeFeedbackJson {
    fun state(raw: JsonElement) = RuntimeJson.obj(raw).run {
        // Set equality rejects both missing and extra keys, so every later field lookup finds its
        // key.
        protocol(keySet() == setOf(
            "protocol_version",
            "task_id",
            "version",
            "request_id",
            "feedback_type",
            "reason",
            "updated_ms",
            "source_sequence",
            "source_state",
        ))
        protocol(RuntimeJson.string(RuntimeJson.field(this, "protocol_version")) == "longxia.task-feedback-state.v1")
        val version = RuntimeJson.long(RuntimeJson.field(this, "version"))
        // The cap of 100 keeps toInt in range; unlike accepted_version, no minimum is passed here.
        protocol(version <= 100L)
        RuntimeFeedbackState(
            taskId = RuntimeJson.string(RuntimeJson.field(this, "task_id")),
            version = version.toInt(),
            requestId = string("request_id"),
            type = string("feedback_type"),
            reason = string("reason"),
            updatedMs = number("updated_ms", 1),
            sourceSequence = number("source_sequence", 0),
            sourceState = string("source_state"),
        )
    }

    fun receipt(raw: JsonElement) = RuntimeJson.obj(raw).run {
        protocol(keySet() == setOf("protocol_version", "task_id", "request_id", "accepted_version", "accepted_ms", "current"))
        protocol(RuntimeJson.string(RuntimeJson.field(this, "protocol_version")) == "longxia.task-feedback-receipt.v1")
        val version = RuntimeJson.long(RuntimeJson.field(this, "accepted_version"), 1)
        protocol(version <= 100L)
        RuntimeFeedbackReceipt(
            RuntimeJson.string(RuntimeJson.field(this, "task_id")),
            RuntimeJson.string(RuntimeJson.field(this, "request_id")),
            version.toInt(),
            RuntimeJson.long(RuntimeJson.field(this, "accepted_ms"), 1),
            state(RuntimeJson.field(this, "current")),
        )
    }

    private fun JsonObject.string(name: String): String? =
        RuntimeJson.field(this, name).takeUnless { it.isJsonNull }?.let(RuntimeJson::string)

    /**
     * The minimum goes to RuntimeJson.long, so updated_ms gets 1 and source_sequence gets 0.
     */
    private fun JsonObject.number(name: String, minimum: Long): Long? =
        RuntimeJson.field(this, name).takeUnless { it.isJsonNull }?.let { RuntimeJson.long(it, minimum) }
}
