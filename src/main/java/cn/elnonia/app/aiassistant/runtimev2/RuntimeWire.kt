/*
 * Holds small wire-level checks and a JSON encoder for business results. Each validator throws
 * RuntimeProtocolException through protocol on bad input and otherwise returns its argument
 * unchanged.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun protocol(condition: Boolean) {
    if (!condition) throw RuntimeProtocolException()
}

fun runtimeId(value: String): String {
    // Accepts 1 to 128 characters drawn from letters, digits and _.:-, starting with a letter or
    // digit.
    protocol(value.matches(Regex("[A-Za-z0-9][A-Za-z0-9_.:-]{0,127}")))
    return value
}

fun equipmentId(value: String): String {
    // Allows up to 19 digits with no leading zero. Values above Long.MAX_VALUE, such as
    // 9999999999999999999, parse to null, fall back to 0 and are rejected.
    protocol(value.matches(Regex("[1-9][0-9]{0,18}")) && (value.toLongOrNull() ?: 0L) > 0L)
    return value
}

// Rejects unpaired surrogates.
fun validUnicode(value: String): Boolean {
    // Walks UTF-16 units, stepping past two for each valid high/low pair.
    var index = 0
    while (index < value.length) {
        val high = value[index]
        if (high.isHighSurrogate()) {
            if (index + 1 >= value.length || !value[index + 1].isLowSurrogate()) return false
            index += 2
        } else {
            if (high.isLowSurrogate()) return false
            index += 1
        }
    }
    return true
}

/**
 * Optional parts are left out rather than written as null: product_action appears only when set,
 * and media only when non-empty, with media_type fixed to image/jpeg.
 */
fun RuntimeBusinessResult.json(): JsonObject = JsonObject().apply {
    addProperty("kind", "business")
    addProperty("operation_id", operationId)
    addProperty("receipt_sha256", receiptSha256)
    addProperty("summary", summary)
    addProperty("total", total)
    addProperty("truncated", truncated)
    val rowArray = JsonArray()
    rows.forEach { row ->
        rowArray.add(JsonObject().apply {
            addProperty("title", row.title)
            addProperty("detail", row.detail)
        })
    }
    add("rows", rowArray)
    productAction?.let { addProperty("product_action", it) }
    if (media.isNotEmpty()) {
        val mediaArray = JsonArray()
        media.forEach { item ->
            mediaArray.add(JsonObject().apply {
                addProperty("media_id", item.mediaId)
                addProperty("label", item.label)
                addProperty("media_type", "image/jpeg")
                addProperty("sha256", item.sha256)
                addProperty("bytes", item.bytes)
                addProperty("width", item.width)
                addProperty("height", item.height)
                addProperty("expires_ms", item.expiresMs)
            })
        }
        add("media", mediaArray)
    }
}
