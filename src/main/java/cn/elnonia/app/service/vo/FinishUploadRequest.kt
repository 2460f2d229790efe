/*
 * Mutable holder for a file id, a local path and an OS file path, each null until set.
 */
package cn.elnonia.app.service.vo

class FinishUploadRequest {

    /**
     * 文件标识
     */
    var fileId: Long? = null

    var localPath: String?=null
    /**
     * 文件os路径
     */
    var filePath: String? = null
}
