/*
 * Builds the JSON payloads for room messages. Each function returns a new JsonObject whose
 * "touchType" field names the message kind, and the action constants are passed in as its "action"
 * value. eventSdk nests an inner object as an encoded JSON string, and keyBoardType and sdkSensor
 * build their inner objects and pass them through it.
 */
package com.galnolix.armrtc.v2.ws

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Room-message (RoomMessage) payload builders.
 */
object RoomMessage {

    // Touch action constants.
    const val TOUCH_ACTION_DOWN = 0
    const val TOUCH_ACTION_UP = 1
    const val TOUCH_ACTION_MOVE = 2
    const val TOUCH_ACTION_CANCEL = 3

    // KeyStroke action constants.
    const val KEY_ACTION_DOWN = 0
    /**
     * KEY_ACTION_UP is the default action for both keystroke and input, so callers that pass only
     * a key code or text send an up action.
     */
    const val KEY_ACTION_UP = 1

    /**
     * Single-point gesture touch.
     */
    fun gesture(
        action: Int,
        x: Float,
        y: Float,
        widthPixels: Int,
        heightPixels: Int,
        gestureTraceId: Long,
        gestureSeq: Long
    ): JsonObject = buildJsonObject {
        put("touchType", "gesture")
        put("action", action)
        // Fixed at 1 to match the single entries in the "properties" and "coords" arrays below.
        put("pointCount", 1)
        put("widthPixels", widthPixels)
        put("heightPixels", heightPixels)
        // Always false here and in gestureMulti; neither builder lets the caller set it.
        put("isOpenScreenFollowRotation", false)
        put("gestureTraceId", gestureTraceId)
        put("gestureSeq", gestureSeq)
        put("properties", buildJsonArray {
            add(buildJsonObject {
                put("id", 0)
                put("toolType", 1)
            })
        })
        put("coords", buildJsonArray {
            add(buildJsonObject {
                put("x", x)
                put("y", y)
                // Pressure, size and orientation are constants: only x and y come from the caller.
                put("pressure", 1)
                put("size", 1)
                put("orientation", 0)
            })
        })
    }

    /**
     * Multi-touch gesture. [xs] and [ys] must each hold at least
     * [pointCount] coordinates.
     */
    fun gestureMulti(
        action: Int,
        pointCount: Int,
        xs: FloatArray,
        ys: FloatArray,
        widthPixels: Int,
        heightPixels: Int,
        gestureTraceId: Long,
        gestureSeq: Long
    ): JsonObject = buildJsonObject {
        put("touchType", "gesture")
        put("action", action)
        // pointCount sets both array lengths below. If xs or ys holds fewer values, xs[i] or ys[i]
        // throws ArrayIndexOutOfBoundsException. A count of zero or less yields empty arrays.
        put("pointCount", pointCount)
        put("widthPixels", widthPixels)
        put("heightPixels", heightPixels)
        put("isOpenScreenFollowRotation", false)
        put("gestureTraceId", gestureTraceId)
        put("gestureSeq", gestureSeq)
        put("properties", buildJsonArray {
            // Pointer ids are 0-based: finger-0 has id=0, finger-1 has id=1, etc.
            for (i in 0 until pointCount) add(buildJsonObject {
                put("id", i)
                put("toolType", 1)
            })
        })
        put("coords", buildJsonArray {
            // The coords entry at index i pairs with the properties entry whose id is i. For
            // example, with pointCount 2, the coords entry holding xs[1] and ys[1] belongs to id
            // 1.
            for (i in 0 until pointCount) add(buildJsonObject {
                put("x", xs[i])
                put("y", ys[i])
                put("pressure", 1)
                put("size", 1)
                put("orientation", 0)
            })
        })
    }

    /** Key stroke. */
    fun keystroke(
        keyCode: Int,
        action: Int = KEY_ACTION_UP,
        text: String = ""
    ): JsonObject = buildJsonObject {
        put("touchType", "keystroke")
        put("action", action)
        put("keyCode", keyCode)
        put("text", text)
    }

    /**
     * Text input (`touchType:"input"`).
     */
    fun input(
        text: String,
        keyCode: Int = 0,
        action: Int = KEY_ACTION_UP
    ): JsonObject = buildJsonObject {
        put("touchType", "input")
        put("action", action)
        // With no key code given, 0 is sent alongside the text.
        put("keyCode", keyCode)
        put("text", text)
    }

    /** Push text to the remote device's clipboard. */
    fun clipboard(text: String): JsonObject = buildJsonObject {
        put("touchType", "clipboard")
        put("text", text)
    }

    /**
     * Device-state query.
     */
    fun deviceState(): JsonObject = buildJsonObject {
        // Carries only the discriminator, with no action or other fields.
        put("touchType", "deviceState")
    }

    /** Wraps [content], encoded as a JSON string, in an `eventSdk` message. */
    fun eventSdk(content: JsonObject): JsonObject =
        buildJsonObject {
            put("touchType", "eventSdk")
            // The inner object is sent as a string, not as a nested object. For example,
            // keyBoardType(true) produces a content value of
            // {"type":"keyBoardType","isLocalKeyBoard":true} as escaped text.
            put("content", Json.encodeToString(JsonObject.serializer(), content))
        }

    fun keyBoardType(isLocalKeyBoard: Boolean): JsonObject =
        eventSdk(buildJsonObject {
            put("type", "keyBoardType")
            put("isLocalKeyBoard", isLocalKeyBoard)
        })

    /**
     * sensorType is sent as given, and x, y and z are written as JSON numbers inside the eventSdk
     * content string.
     */
    fun sdkSensor(sensorType: String, x: Float, y: Float, z: Float): JsonObject =
        eventSdk(buildJsonObject {
            put("type", "sdkSensor")
            put("sensorType", sensorType)
            put("x", x)
            put("y", y)
            put("z", z)
        })

}
