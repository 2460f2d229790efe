package cn.elnonia.app.upload.util.bean

/**
 * One pad task created by addPadTask: the install or download of a cloud file on one device.
 */
data class Task(
    var taskId: Long? = null,
    var equipmentId: Int? = null,
    var taskStatus: Int? = null
)
