/*
 * Pairs a request id with a challenge, checks both at construction, and serializes them as JSON
 * under request_id and challenge_sha256.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonObject

data class RuntimeConfirmationRequest(
    val requestId: String,
    val challenge: String
) {
    init {
        runtimeId(requestId)
        // Only exactly 64 lowercase hex characters match; uppercase or any other length gives
        // false.
        protocol(Regex("[0-9a-f]{64}").matches(challenge))
    }

    fun json(): JsonObject = JsonObject().also {
        it.addProperty("request_id", requestId)
        it.addProperty("challenge_sha256", challenge)
    }
}
