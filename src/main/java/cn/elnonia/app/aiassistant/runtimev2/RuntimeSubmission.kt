/*
 * Holds one validated submission and builds its JSON request body. The constructor checks the ids,
 * the message text, the equipment list and the deadline. It then requires the encoded body to be
 * at most 65536 UTF-8 bytes, so any built instance already fits that limit.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Collections

class RuntimeSubmission(
    val requestId: String,
    val messageId: String,
    val idempotencyKey: String,
    val message: String,
    selectedEquipment: List<String>,
    val deadlineMs: Long,
) {
    /**
     * The list is copied and wrapped, so later edits to the caller's list don't reach the
     * submission.
     */
    val equipmentIds: List<String> = Collections.unmodifiableList(selectedEquipment.toList())

    init {
        listOf(requestId, messageId, idempotencyKey).forEach(::runtimeId)
        // The length counts UTF-16 units, up to 12000, and the text must contain no NUL.
        protocol(message.isNotBlank() && message.length <= 12000 && '\u0000' !in message && validUnicode(message))
        protocol(
            equipmentIds.size in 0..32 &&
                equipmentIds.distinct().size == equipmentIds.size && deadlineMs > 0,
        )
        equipmentIds.forEach(::equipmentId)
        // This check must come after the fields are set because it serializes json(). For example,
        // 12000 three-byte characters already take 36000 bytes.
        protocol(json().toString().toByteArray(Charsets.UTF_8).size <= 65536)
    }

    fun json() = JsonObject().apply {
        addProperty("request_id", requestId)
        addProperty("message_id", messageId)
        addProperty("idempotency_key", idempotencyKey)
        addProperty("message", message)
        add("equipment_ids", JsonArray().also { values -> equipmentIds.forEach(values::add) })
        addProperty("deadline_ms", deadlineMs)
    }

    /**
     * Keeps the message and ids out of logs.
     */
    override fun toString() = "RuntimeSubmission[input=redacted]"
}
