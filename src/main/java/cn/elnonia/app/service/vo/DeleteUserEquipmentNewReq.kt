/*
 * Request body carrying several equipment ids to delete together.
 */
package cn.elnonia.app.service.vo

data class DeleteUserEquipmentNewReq(val equipmentIdList: List<Int>)
