/*
 * Carries a file's download address, name, numeric type and id together.
 */
package cn.elnonia.app.cloudspace

class TaskContent(
    val downloadUrl: String?,
    val fileName: String?,
    val fileType: Int,
    val fileId: Long
)
