package com.galnolix.armrtc.v2.ws

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Decoded form of an RTC envelope.
 *
 * Common scalar payload keys are exposed directly; lookups yield null when the
 * payload is not an object or the value is not a primitive.
 */
@Serializable
data class RtcEnvelope(
    val event: String,
    val uid: String? = null,
    val payload: JsonElement? = null,
) {
    /**
     * A JSON null yields null here, while numbers and booleans come back as their text.
     */
    fun stringOf(key: String): String? = ((payload as? JsonObject)?.get(key) as? JsonPrimitive)?.contentOrNull
    /**
     * Also null when the content is not a whole number within Int range, such as "3.5".
     */
    fun intOf(key: String): Int? = ((payload as? JsonObject)?.get(key) as? JsonPrimitive)?.intOrNull
    fun longOf(key: String): Long? = ((payload as? JsonObject)?.get(key) as? JsonPrimitive)?.longOrNull
    fun asObject(): JsonObject? = payload as? JsonObject
}
