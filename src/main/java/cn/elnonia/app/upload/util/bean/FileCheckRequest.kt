package cn.elnonia.app.upload.util.bean

/**
 * Body of uploadCheck: asks whether the user's cloud space already holds a file with this MD5.
 */
data class FileCheckRequest(
    val fileMd5: String,
    val fileName: String?,
    val fileSize: Long,
    val fileType: Int
)
