package cn.elnonia.app.upload.util

import cn.elnonia.app.R
import cn.elnonia.app.cloudspace.CloudFileInstallOrDownloadHelper
import cn.elnonia.app.cloudspace.TaskContent
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vo.FinishUploadRequest
import cn.elnonia.app.service.vo.UpdateCloudFileResponse
import cn.elnonia.app.upload.FileUploadTask
import cn.elnonia.app.upload.UploadServer
import cn.elnonia.app.upload.UploadViewModel
import cn.elnonia.app.upload.util.bean.FileCheckRequest
import cn.elnonia.app.upload.util.bean.FileUploadRequest
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.ToastUtils
import com.britenia.ability.utils.MD5
import com.tencent.mars.xlog.Log
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Runs the queued uploads of [UploadViewModel]: each waiting task is hashed, checked against the
 * user's cloud space (a file already there is not sent again), registered with the server and
 * handed to [UploadServer] for the OSS transfer.
 */
object FileUploadManage {
    private const val TAG = "FileUploadManage"

    /** OSS transfers in flight, keyed by file MD5. */
    val ossTask: MutableMap<String, OSSAsyncTask<PutObjectResult>> = ConcurrentHashMap()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Starts every task still waiting. The tasks are marked uploading at once, so a second call
     * does not start them again.
     */
    fun uploadToService() {
        val waiting = UploadViewModel.uploadList.value
            ?.filter { it.status == FileUploadTask.STATUS_WAITING }
            .orEmpty()
        if (waiting.isEmpty()) return
        waiting.forEach { it.status = FileUploadTask.STATUS_UPLOADING }
        UploadViewModel.uploadList.postValue(UploadViewModel.uploadList.value)
        scope.launch {
            waiting.forEach { upload(it) }
        }
    }

    private suspend fun upload(task: FileUploadTask) {
        try {
            val file = task.file?.takeIf { it.isFile } ?: throw IllegalStateException("no file: ${task.filePath}")
            task.fileMD5 = MD5.calculateMD5(file)
            task.fileSize = file.length()
            val fileType = task.fileType.value ?: 4
            val api = ServiceManager.retrofit

            val existing = api.newUploadCheck(FileCheckRequest(task.fileMD5, task.fileName, task.fileSize, fileType))
                .takeIf { it.isOk() }?.data?.firstOrNull()
            if (existing != null) {
                Log.i(TAG, "upload: already in cloud space, ${task.fileMD5}")
                task.fileId = existing.fileId
                task.cloudFile = existing
                task.isExist = true
                task.status = FileUploadTask.STATUS_SUCCESS
                UploadViewModel.uploadList.postValue(UploadViewModel.uploadList.value)
                autoInstall(task)
                return
            }

            val init = api.initUpload(FileUploadRequest(task.fileMD5, task.fileName, task.fileSize, fileType))
            task.fileId = init.data?.fileId?.takeIf { init.isOk() }
                ?: throw IllegalStateException("init failed: ${init.code} ${init.msg}")

            val ossInfo = api.getOssInfo().takeIf { it.isOk() }?.data
                ?: throw IllegalStateException("no oss info")
            if (UploadServer.oss == null) {
                UploadServer.initServer(ossInfo.endpoint, ossInfo.stsServer)
            }
            UploadServer.asyncUploadFile(ossInfo.bucket, file, task.fileMD5, task)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "upload failed: $task", e)
            task.status = FileUploadTask.STATUS_FAILED
            UploadViewModel.uploadList.postValue(UploadViewModel.uploadList.value)
            if (e is ClientException) {
                UploadServer.showClientExceptionMessage(e)
            } else {
                ToastUtils.showShort(R.string.please_retry)
            }
        }
    }

    /**
     * Tells the server that the OSS transfer of cloud file [fileId] finished. Returns null when
     * the call fails.
     *
     * @param userFile OSS object key
     * @param filePath local path of the uploaded file
     */
    suspend fun reportUploadFinish(userFile: String?, fileId: Long?, filePath: String?): UpdateCloudFileResponse? {
        val request = FinishUploadRequest().apply {
            this.fileId = fileId
            this.filePath = userFile
            this.localPath = filePath
        }
        return try {
            ServiceManager.retrofit.updateCloudFileFinish(request)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "reportUploadFinish failed: fileId=$fileId", e)
            null
        }
    }

    /**
     * Installs or downloads the uploaded file on the task's cloud phones when the user asked for
     * it at upload time.
     */
    fun autoInstall(task: FileUploadTask) {
        val cloudFile = task.cloudFile ?: return
        val vmList = task.cloudVMList.orEmpty()
        if (task.shouldInstall.value != true || vmList.isEmpty()) return
        scope.launch {
            CloudFileInstallOrDownloadHelper.installOrDownloadToRemote(
                listOf(TaskContent(cloudFile.downloadUrl, cloudFile.fileName, cloudFile.fileType, cloudFile.fileId)),
                vmList,
                CloudFileInstallOrDownloadHelper.TASK_TYPE_CLOUD_FILE,
                listOf(cloudFile)
            )
        }
    }

    /** Stops the OSS transfer of the file with this MD5, if one is running. */
    fun cancelTask(fileMD5: String) {
        ossTask.remove(fileMD5)?.cancel()
    }
}
