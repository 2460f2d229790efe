/*
 * Builds the prepare request for a release: the constructor copies and checks equipment ids and
 * parameters, then serializes itself through json to cap the total payload. Because equipment and
 * parameters are declared before init, json can already read them there.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Collections
import java.util.LinkedHashMap

class RuntimeWorkflowPrepare(
    val release: RuntimeWorkflowRelease,
    val requestId: String,
    equipment: List<String>,
    parameters: Map<String, String>,
    val deadlineMs: Long,
) {
    val equipment: List<String> = Collections.unmodifiableList(equipment.toList())
    val parameters: Map<String, String> = Collections.unmodifiableMap(LinkedHashMap(parameters))

    init {
        runtimeId(requestId)
        protocol(deadlineMs > 0 && equipment.size in 1..32 && equipment.distinct().size == equipment.size)
        equipment.forEach { equipmentId(it) }
        protocol(parameters.size <= 50)
        parameters.forEach { (key, value) ->
            protocol(key.matches(Regex("[A-Za-z_][A-Za-z0-9_]{0,63}")) && value.length <= 4096 &&
                    !value.contains('\u0000'))
            // Reject unpaired surrogates.
            var index = 0
            // Example: for "a" followed by a surrogate pair, index goes 0, 1, then jumps to 3; a
            // high surrogate as the last char fails because index + 1 reaches length.
            while (index < value.length) {
                val character = value[index]
                if (Character.isHighSurrogate(character)) {
                    protocol(index + 1 < value.length && Character.isLowSurrogate(value[index + 1]))
                    index += 2
                } else {
                    protocol(!Character.isLowSurrogate(character))
                    index += 1
                }
            }
        }
        // Checked after the field rules, on UTF-8 bytes with 65536 at most, so multi-byte text
        // uses up the budget faster.
        protocol(json().toString().toByteArray(Charsets.UTF_8).size <= 64 * 1024)
    }

    fun json(): JsonObject = release.key().apply {
        addProperty("release_id", release.releaseId)
        addProperty("request_id", requestId)
        add("equipment_ids", JsonArray().apply { equipment.forEach { add(it) } })
        add("parameters", JsonObject().apply {
            parameters.forEach { (key, value) -> addProperty(key, value) }
        })
        addProperty("deadline_ms", deadlineMs)
    }

    override fun toString(): String = "RuntimeWorkflowPrepare[parameters=private]"
}
