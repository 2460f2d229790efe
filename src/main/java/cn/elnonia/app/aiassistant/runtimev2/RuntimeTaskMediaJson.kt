/*
 * Validates the JSON that describes and carries one JPEG image. ref parses a metadata object with
 * a fixed key set and bounded values. body parses an envelope holding such a ref plus base64 data,
 * and requires the ref to equal the one the caller expected and to be unexpired. It then checks
 * the decoded bytes' size, encoding, SHA-256 digest and JPEG frame dimensions against that ref.
 * dimensions is the JPEG header walk behind that last check.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.security.MessageDigest
import java.util.Base64

object RuntimeTaskMediaJson {
    fun ref(tree: JsonElement): RuntimeTaskMediaRef {
        val obj = RuntimeJson.obj(tree)
        // Exactly these eight keys are allowed, so a missing or extra field fails.
        protocol(
            obj.keySet() ==
                setOf(
                    "media_id",
                    "label",
                    "media_type",
                    "sha256",
                    "bytes",
                    "width",
                    "height",
                    "expires_ms",
                ),
        )
        val sha = text(obj, "sha256")
        // The hash is 64 lowercase hex digits, the id is capture: plus 64 more, and only JPEG is
        // accepted.
        protocol(
            sha.matches(Regex("[0-9a-f]{64}")) &&
                text(obj, "media_id").matches(Regex("capture:[0-9a-f]{64}")) &&
                text(obj, "media_type") == "image/jpeg",
        )
        val label = text(obj, "label")
        // Length counts code points, so 160 emoji pass even though their UTF-16 length is 320.
        protocol(
            label.isNotEmpty() &&
                validUnicode(label) &&
                label.codePointCount(0, label.length) <= 160,
        )
        return RuntimeTaskMediaRef(
            mediaId = text(obj, "media_id"),
            label = label,
            sha256 = sha,
            bytes = number(obj, "bytes", 262144L).toInt(),
            width = number(obj, "width", 1280L).toInt(),
            height = number(obj, "height", 1280L).toInt(),
            expiresMs = number(obj, "expires_ms", Long.MAX_VALUE),
        )
    }

    fun body(
        tree: JsonElement,
        expected: RuntimeTaskMediaRef,
        now: Long,
    ): RuntimeTaskMediaBody {
        val obj = RuntimeJson.obj(tree)
        protocol(
            obj.keySet() == setOf("protocol_version", "media", "data_base64") &&
                text(obj, "protocol_version") == "longxia.ui-image-result-body.v1",
        )
        val media = ref(RuntimeJson.field(obj, "media"))
        // Every field must match expected, and an expiresMs equal to now already counts as
        // expired.
        protocol(media == expected && media.expiresMs > now)
        val encoded = text(obj, "data_base64")
        // 262144 bytes encode to ceil(262144 / 3) * 4 = 349528 characters, so longer text is
        // refused before decoding.
        protocol(encoded.length <= 349528)
        val bytes =
            try {
                Base64.getDecoder().decode(encoded)
            } catch (_: IllegalArgumentException) {
                throw RuntimeProtocolException()
            }
        try {
            protocol(
                bytes.size == media.bytes &&
                    Base64.getEncoder().encodeToString(bytes) == encoded,
            )
            val digest =
                MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { value ->
                    "%02x".format(value.toInt() and 0xff)
                }
            protocol(digest == media.sha256 && dimensions(bytes) == (media.width to media.height))
            return RuntimeTaskMediaBody(media, bytes)
        } catch (error: Exception) {
            // Wipe the decoded image before propagating the failure.
            bytes.fill(0)
            throw error
        }
    }

    private fun text(obj: JsonObject, field: String): String {
        return RuntimeJson.string(RuntimeJson.field(obj, field))
    }

    private fun number(obj: JsonObject, field: String, maximum: Long): Long {
        val value = RuntimeJson.long(RuntimeJson.field(obj, field), 1L)
        protocol(value <= maximum)
        return value
    }

    // Walks the JPEG segments up to the first start-of-frame marker and returns its (width, height).
    fun dimensions(bytes: ByteArray): Pair<Int, Int>? {
        if (
            bytes.size < 4 ||
            bytes.size > 262144 ||
            bytes[0].toInt() and 0xff != 0xff ||
            bytes[1].toInt() and 0xff != 0xd8 ||
            bytes[bytes.lastIndex - 1].toInt() and 0xff != 0xff ||
            bytes[bytes.lastIndex].toInt() and 0xff != 0xd9
        ) {
            return null
        }
        var offset = 2
        // At least four bytes must remain: the marker pair plus a two-byte length.
        while (offset + 3 < bytes.size) {
            if (bytes[offset++].toInt() and 0xff != 0xff) return null
            while (offset < bytes.size && bytes[offset].toInt() and 0xff == 0xff) offset++
            if (offset + 2 >= bytes.size) return null
            val marker = bytes[offset++].toInt() and 0xff
            // Reaching end-of-image or start-of-scan before a frame header yields null.
            if (marker == 0xd9 || marker == 0xda) return null
            // SOI, TEM and RST0–RST7 have no length field, so the walk goes straight to the next
            // marker.
            if (
                marker == 0xd8 ||
                marker == 0x01 ||
                marker in 0xd0..0xd7
            ) {
                continue
            }
            // The big-endian length includes its own two bytes, so offset + length lands on the
            // next marker.
            val length = ((bytes[offset].toInt() and 0xff) shl 8) + (bytes[offset + 1].toInt() and 0xff)
            if (length < 2 || offset + length > bytes.size) return null
            // These are the start-of-frame markers, leaving out C4, C8 and CC, which share the
            // range but carry no frame header.
            if (
                marker == 0xc0 ||
                marker == 0xc1 ||
                marker == 0xc2 ||
                marker == 0xc3 ||
                marker == 0xc5 ||
                marker == 0xc6 ||
                marker == 0xc7 ||
                marker == 0xc9 ||
                marker == 0xca ||
                marker == 0xcb ||
                marker == 0xcd ||
                marker == 0xce ||
                marker == 0xcf
            ) {
                if (length < 8) return null
                // The payload is length, precision, height, width: for FF C0 00 11 08 02 D0 05 00,
                // height is 0x02D0 = 720 and width is 0x0500 = 1280.
                val height = ((bytes[offset + 3].toInt() and 0xff) shl 8) + (bytes[offset + 4].toInt() and 0xff)
                val width = ((bytes[offset + 5].toInt() and 0xff) shl 8) + (bytes[offset + 6].toInt() and 0xff)
                if (
                    width !in 1..1280 ||
                    height !in 1..1280
                ) {
                    return null
                }
                return width to height
            }
            offset += length
        }
        return null
    }
}
