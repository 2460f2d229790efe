/*
 * Describes a usage query whose days and limit ranges are checked on construction and which
 * serialises itself to JSON.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonNull
import com.google.gson.JsonObject

data class RuntimeUsageRequest(
    val days: Int,
    val limit: Int = 20,
    val cursor: RuntimeUsageCursor? = null
) {
    init {
        protocol(days in 1..31 && limit in 1..20)
    }

    fun json() = JsonObject().apply {
        addProperty("lookback_days", days)
        addProperty("limit", limit)
        // A missing cursor is sent as explicit JSON null.
        add("cursor", cursor?.json() ?: JsonNull.INSTANCE)
    }
}
