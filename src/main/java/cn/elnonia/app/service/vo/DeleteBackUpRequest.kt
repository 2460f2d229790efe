/*
 * Request body listing the backup packages to delete, one entry per equipment.
 */
package cn.elnonia.app.service.vo

class DeleteBackUpRequest {
    /**
     * Starts empty, so callers must add entries before sending.
     */
    var vcUserEquipments = mutableListOf<DataBean>()

    data class DataBean(
        var equipmentId: Int? = null,
        var fileId: String? = null,
        var backPackageSize: Long? = null,
        var backPackageUrl: String? = null
    )
}
