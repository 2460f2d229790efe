/*
 * Both values are required and immutable, with no defaults.
 */
package cn.elnonia.app.service.vo

data class ExtendAuthorizationRequest(
    val equipmentIds: List<Int>,   // 设备ID列表
    val minutes: Int               // 延长时长（分钟）
)
