/*
 * Carries one workflow-matching request; init bounds the message and requires a positive deadline,
 * and json emits snake_case fields.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonObject

data class RuntimeWorkflowMatchInput(val requestId: String, val message: String, val deadlineMs: Long) {
    init {
        runtimeId(requestId)
        workshopText(message, 2000)
        protocol(deadlineMs > 0)
    }

    fun json(): JsonObject = JsonObject().apply {
        addProperty("request_id", requestId)
        addProperty("message", message)
        addProperty("deadline_ms", deadlineMs)
    }

    /**
     * Fixed text keeps the message out of logs and string templates.
     */
    override fun toString(): String = "RuntimeWorkflowMatchInput[private]"
}
