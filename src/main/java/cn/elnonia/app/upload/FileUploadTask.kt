package cn.elnonia.app.upload

import androidx.lifecycle.MutableLiveData
import cn.elnonia.app.cloudspace.UploadAdapter
import cn.elnonia.app.service.vo.CloudFileEntity
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.galtator.bean.cvm.CloudVM
import java.io.File

/**
 * One file queued for upload to cloud space, shown as an uploading row in the cloud space list.
 *
 * status: [STATUS_WAITING] until [cn.elnonia.app.upload.util.FileUploadManage] picks it up,
 * [STATUS_UPLOADING] while OSS sends it, then [STATUS_SUCCESS] or [STATUS_FAILED].
 *
 * @param fileType cloud space tab type, 1 app, 2 apk, 3 image, 4 file
 * @param shouldInstall install the file on [cloudVMList] once it is uploaded
 */
class FileUploadTask(
    val fileName: String?,
    val fileType: MutableLiveData<Int>,
    val shouldInstall: MutableLiveData<Boolean>,
    val cloudVMList: ArrayList<CloudVM>?
) : MultiItemEntity {
    var filePath: String? = null
    var fileSize: Long = 0L

    /** OSS object key of the uploaded file. */
    var userFile: String? = null

    /** Cloud file id given by the server when the upload is registered. */
    var fileId: Long? = null

    @Volatile
    var status: Int = STATUS_WAITING

    /** The server already holds a file with this MD5, so nothing was sent. */
    var isExist: Boolean = false

    /** The finish report of this upload has started (once per task, whichever list page sees it first). */
    var finishReported: Boolean = false

    /** The cloud file made from this upload, set once the server confirmed it. */
    var cloudFile: CloudFileEntity? = null

    /** Upload progress in percent. */
    val uiProgress = MutableLiveData(0)

    /** MD5 of the file once hashed; until then the local path identifies the task. */
    var fileMD5: String = ""
        get() = field.ifEmpty { filePath.orEmpty() }

    val taskName: String?
        get() = fileName

    val file: File?
        get() = filePath?.let { File(it) }

    override val itemType: Int
        get() = UploadAdapter.TYPE_UPLOADING

    override fun toString(): String =
        "FileUploadTask(name=$fileName, path=$filePath, status=$status, fileId=$fileId, isExist=$isExist)"

    companion object {
        const val STATUS_SUCCESS = 10010
        const val STATUS_FAILED = 20010
        const val STATUS_UPLOADING = 30010
        const val STATUS_WAITING = 40010
    }
}
