/*
 * Builds and reads the JSON control messages of a virtual publishing channel. The encode functions
 * wrap an action and its request flags in a "data" object tagged by "key". Incoming envelopes are
 * turned into a VirtualRequestUpdate, where a null field means that item is left as it is.
 * Device-state objects are mapped the same way through several accepted field names. The object
 * keeps no mutable state, so its functions can be called in any order.
 */
package com.galnolix.armrtc.v2.publish

import com.galnolix.armrtc.v2.ws.RtcEnvelope
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put

/**
 * 虚拟推流控制协议：
 * 编码 start/stop/renew/claim 指令，并解析三个独立控制事件 {audioControl / videoControl / videoAndAudioControl}。
 */
object VirtualPublishProtocol {

    /**
     * Shared "key" of the start, stop and renew messages, which tells them apart from the claim
     * message tagged with KEY_CLAIM.
     */
    private const val KEY = "virtualInjectControl"

    const val KEY_CLAIM = "virtualInjectClaim"

    /**
     * 接管虚拟推流通道时广播的 claim 消息，仅含 key 字段。
     */
    fun encodeClaim(): JsonObject = buildJsonObject {
        put("key", KEY_CLAIM)
    }

    /**
     * True only for a roomBroadcast or userMessage envelope whose object payload has "key" equal
     * to KEY_CLAIM; a non-object payload or a non-primitive key gives false.
     */
    fun isVirtualInjectClaim(envelope: RtcEnvelope): Boolean {
        if (envelope.event != "roomBroadcast" && envelope.event != "userMessage") return false
        val payload = envelope.asObject() ?: return false
        return (payload["key"] as? JsonPrimitive)?.contentOrNull == KEY_CLAIM
    }

    /**
     * The start message carries the routing ids and both request flags, with "source" fixed to
     * "android".
     */
    fun encodeStart(
        roomId: String,
        streamId: String,
        sfuUrl: String,
        cameraRequested: Boolean,
        audioRequested: Boolean
    ): JsonObject = buildJsonObject {
        put("key", KEY)
        put("data", buildJsonObject {
            put("action", "start")
            put("room_id", roomId)
            put("stream_id", streamId)
            put("sfu_url", sfuUrl)
            put("camera_requested", cameraRequested)
            put("audio_requested", audioRequested)
            put("source", "android")
        })
    }

    /**
     * Stop sends both request flags as false, so a receiver that reads only the flags also sees
     * both channels closed.
     */
    fun encodeStop(): JsonObject = buildJsonObject {
        put("key", KEY)
        put("data", buildJsonObject {
            put("action", "stop")
            put("camera_requested", false)
            put("audio_requested", false)
        })
    }

    /**
     * Renew carries only the action and no flags.
     */
    fun encodeRenew(): JsonObject = buildJsonObject {
        put("key", KEY)
        put("data", buildJsonObject { put("action", "renew") })
    }

    private const val EVENT_AUDIO_ONLY = "audioControl"
    private const val EVENT_VIDEO_ONLY = "videoControl"
    private const val EVENT_VIDEO_AND_AUDIO = "videoAndAudioControl"

    /**
     * 将控制事件解析为请求状态变更：事件名本身即控制类型，
     * 或 roomBroadcast/userMessage 的 key 为控制类型、参数位于 data 中。
     */
    fun normalizeVirtualControl(envelope: RtcEnvelope): VirtualRequestUpdate? {
        // Returns null when the payload is not a JSON object, so neither message shape is tried.
        val payload = envelope.asObject() ?: return null
        // First shape: the event name is itself the control type and its fields sit at the top
        // level. A missing or non-boolean isOpen counts as false, so {"isFront": true} under
        // videoControl yields camera false, audio null and front true.
        controlTypeOf(envelope.event)?.let { type ->
            val isOpen = payload["isOpen"]?.let { (it as? JsonPrimitive)?.booleanOrNull } ?: false
            return buildUpdate(type, isOpen, readBool(payload["isFront"]))
        }
        // Second shape, reached only when the event name is not a control type: "key" names the
        // control and the fields sit in "data".
        if (envelope.event == "roomBroadcast" || envelope.event == "userMessage") {
            val key = (payload["key"] as? JsonPrimitive)?.contentOrNull ?: return null
            val type = controlTypeOf(key) ?: return null
            val data = parseDataObject(payload) ?: return null
            val isOpen = data["isOpen"]?.let { (it as? JsonPrimitive)?.booleanOrNull } ?: false
            return buildUpdate(type, isOpen, readBool(data["isFront"]))
        }
        return null
    }

    /**
     * Returns the name only when it is one of the three control events; it checks both event names
     * and broadcast keys.
     */
    private fun controlTypeOf(name: String?): String? = when (name) {
        EVENT_AUDIO_ONLY -> EVENT_AUDIO_ONLY
        EVENT_VIDEO_ONLY -> EVENT_VIDEO_ONLY
        EVENT_VIDEO_AND_AUDIO -> EVENT_VIDEO_AND_AUDIO
        else -> null
    }

    /**
     * audioControl ignores isFront, while videoAndAudioControl applies one isOpen value to both
     * camera and audio.
     */
    private fun buildUpdate(type: String, isOpen: Boolean, cameraFrontRequested: Boolean?): VirtualRequestUpdate? {
        return when (type) {
            EVENT_AUDIO_ONLY -> VirtualRequestUpdate(
                cameraRequested = null,
                audioRequested = isOpen,
                cameraFrontRequested = null
            )
            EVENT_VIDEO_ONLY -> VirtualRequestUpdate(
                cameraRequested = isOpen,
                audioRequested = null,
                cameraFrontRequested = cameraFrontRequested
            )
            EVENT_VIDEO_AND_AUDIO -> VirtualRequestUpdate(
                cameraRequested = isOpen,
                audioRequested = isOpen,
                cameraFrontRequested = cameraFrontRequested
            )
            else -> null
        }
    }

    /**
     * "data" may be a nested object or a string holding JSON. JSON null, unparsable text, or text
     * that parses to a non-object all give null.
     */
    private fun parseDataObject(payload: JsonObject): JsonObject? {
        return when (val data = payload["data"]) {
            is JsonObject -> data
            is JsonPrimitive -> {
                val text = data.contentOrNull ?: return null
                runCatching { Json.parseToJsonElement(text) as? JsonObject }.getOrNull()
            }
            else -> null
        }
    }

    // 设备状态字段映射：优先 camera/audio 子对象，其次兼容多种字段名。
    fun normalizeVirtualDeviceState(payload: JsonElement?): VirtualRequestUpdate? {
        // For each value, the first present element wins, in this order: the camera or audio
        // sub-object, then the virtual_ name, then snake_case, then camelCase. A present element
        // that is not boolean gives null and does not fall through to later names.
        val obj = payload as? JsonObject ?: return null
        val cameraObj = obj["camera"] as? JsonObject
        val audioObj = obj["audio"] as? JsonObject
        val cameraRequested = readBool(
            cameraObj?.get("isOpen")
                ?: obj["virtual_camera_requested"]
                ?: obj["camera_requested"]
                ?: obj["cameraRequested"]
        )
        val audioRequested = readBool(
            audioObj?.get("isOpen")
                ?: obj["virtual_audio_requested"]
                ?: obj["audio_requested"]
                ?: obj["audioRequested"]
        )
        val cameraFrontRequested = readBool(
            cameraObj?.get("isFront")
                ?: obj["virtual_camera_front_requested"]
                ?: obj["camera_front_requested"]
                ?: obj["cameraFrontRequested"]
        )
        // Returns null only when none of the three values could be read.
        if (cameraRequested == null && audioRequested == null && cameraFrontRequested == null) return null
        return VirtualRequestUpdate(cameraRequested, audioRequested, cameraFrontRequested)
    }

    /**
     * Objects, arrays and non-boolean primitives all read as null.
     */
    private fun readBool(el: JsonElement?): Boolean? = (el as? JsonPrimitive)?.booleanOrNull

    @Suppress("unused")
    private fun JsonObject.stringField(key: String): String? {
        return (this[key] as? JsonPrimitive)?.contentOrNull
    }

    /**
     * 判定规则：
     * 仅当 (1) localUid 非空，(2) ownerUid/localEpoch/ownerEpoch 齐全，(3) 同 uid 且
     * ownerEpoch > localEpoch，或 (4) 异 uid 时返回 true。纯函数。
     */
    @Deprecated(
        message = "plex 02ed17f4 起 owner/epoch 机制被 kick 机制替代",
        replaceWith = ReplaceWith("isVirtualInjectClaim(envelope)")
    )
    fun shouldReleaseForOwnerChange(
        localUid: String?,
        ownerUid: String?,
        localEpoch: Long?,
        ownerEpoch: Long?
    ): Boolean {
        if (localUid.isNullOrBlank()) return false
        if (ownerUid.isNullOrBlank() || localEpoch == null || ownerEpoch == null) return false
        if (localUid != ownerUid) return true
        // With the same uid, local epoch 3 and owner epoch 4 gives true, while equal epochs give
        // false.
        return ownerEpoch > localEpoch
    }
}
