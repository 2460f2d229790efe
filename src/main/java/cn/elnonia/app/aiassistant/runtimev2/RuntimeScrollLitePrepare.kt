/*
 * Holds a scroll run prepare request, checks it on construction, and writes it as the JSON that
 * RuntimeScrollLiteJson.request reads back.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonArray
import com.google.gson.JsonObject

data class RuntimeScrollLitePrepare(
    val id: String,
    val equipment: List<String>,
    val duration: Long,
    val width: Int,
    val height: Int,
    val rotation: Int,
    val deadline: Long
) {
    /**
     * Every construction checks the id, the scroll bounds, 1 to 32 distinct valid equipment ids
     * and a positive deadline.
     */
    init {
        runtimeId(id); scrollBounds(duration, width, height, rotation)
        protocol(equipment.size in 1..32 && equipment.distinct().size == equipment.size && deadline > 0)
        equipment.forEach(::equipmentId)
    }
    fun json() = JsonObject().apply {
        addProperty("request_id", id)
        add("equipment_ids", JsonArray().also { array -> equipment.forEach(array::add) })
        addProperty("duration_ms", duration); addProperty("screen_width", width)
        addProperty("screen_height", height); addProperty("rotation", rotation)
        addProperty("deadline_ms", deadline)
    }
}
