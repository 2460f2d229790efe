/*
 * Holds an idempotency key and a deadline, checked at construction, and serializes both as a
 * snake_case JSON object.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonObject

class RuntimeContinuation(
    val idempotencyKey: String,
    val deadlineMs: Long,
) {
    init {
        runtimeId(idempotencyKey)
        // protocol receives whether deadlineMs is positive.
        protocol(deadlineMs > 0L)
    }

    fun json(): JsonObject =
        JsonObject().apply {
            addProperty("idempotency_key", idempotencyKey)
            addProperty("deadline_ms", deadlineMs)
        }

    /**
     * The key is kept out of the string form.
     */
    override fun toString(): String = "RuntimeContinuation[input=redacted]"
}
