package cn.elnonia.app.service.vo

/**
 * 删除设备请求
 */
class DeletePadRequest(val equipmentId: Int)
