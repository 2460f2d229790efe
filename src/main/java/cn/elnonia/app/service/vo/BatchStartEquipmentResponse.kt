package cn.elnonia.app.service.vo

/**
 * 批量开机（或换机）的结果：成功与失败的云机 id。
 */
data class BatchStartEquipmentResponse(
    val successEquipmentIds: List<Int>? = null,
    val failEquipmentIds: List<Int>? = null,
)
