/*
 * Carries a feedback request for a task at an expected version, validates its fields on
 * construction, and builds a JSON object with snake_case keys from them.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

data class RuntimeFeedbackRequest(
    val requestId: String,
    val expectedVersion: Int,
    val type: String?,
    val reason: String?,
) {
    init {
        runtimeId(requestId)
        // Accepts expectedVersion from 0 to 99.
        protocol(expectedVersion >= 0 && expectedVersion < 100)
        feedbackVote(type, reason)
    }

    fun json(): JsonObject = JsonObject().apply {
        addProperty("request_id", requestId)
        addProperty("expected_version", expectedVersion)
        // An absent type or reason is written as JSON null, so both keys are always present.
        add("feedback_type", type?.let(::JsonPrimitive) ?: JsonNull.INSTANCE)
        add("reason", reason?.let(::JsonPrimitive) ?: JsonNull.INSTANCE)
    }

    override fun toString(): String = "RuntimeFeedbackRequest[private]"
}
