package cn.elnonia.app.upload.util.bean

/**
 * Body of cloudFile/init: registers a file that is about to be uploaded to OSS.
 */
data class FileUploadRequest(
    val fileMd5: String,
    val fileName: String?,
    val fileSize: Long,
    val fileType: Int
)
