package cn.elnonia.app.cloudspace

import cn.elnonia.app.R
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vo.AddTaskRequest
import cn.elnonia.app.service.vo.CloudFileEntity
import cn.elnonia.app.upload.util.bean.QueryTaskResponse
import com.blankj.utilcode.util.ToastUtils
import com.galtator.bean.cvm.CloudVM
import com.tencent.mars.xlog.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends cloud space files to cloud phones: for each file, a pad task on the chosen devices installs
 * it (apps, apks) or downloads it (other files).
 */
object CloudFileInstallOrDownloadHelper {
    private const val TAG = "CloudFileInstallOrDownloadHelper"

    /** Task type of a cloud file install or download. */
    const val TASK_TYPE_CLOUD_FILE = 10000

    /**
     * @param taskContentList the files to send
     * @param cloudVMList the target devices
     * @param dataList the cloud space rows the files come from; their selection is cleared once
     * the tasks are created
     * @return the server's answer, or null when nothing was sent or the call failed
     */
    suspend fun installOrDownloadToRemote(
        taskContentList: List<TaskContent>,
        cloudVMList: List<CloudVM>,
        taskType: Int,
        dataList: List<CloudFileEntity>?
    ): QueryTaskResponse? {
        val padCodes = cloudVMList.mapNotNull { it.padCode }
        if (taskContentList.isEmpty() || padCodes.isEmpty()) return null
        var response: QueryTaskResponse? = null
        // One task request per file; the first refused file stops the rest.
        for (content in taskContentList) {
            val request = AddTaskRequest(padCodes = padCodes, taskType = taskType, fileId = content.fileId)
            response = try {
                withContext(Dispatchers.IO) { ServiceManager.retrofit.addPadTaskByJiGuang(request) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "installOrDownloadToRemote failed: ${content.fileName}", e)
                ToastUtils.showShort(R.string.commons_net_err)
                return null
            }
            if (!response.isOk()) {
                ToastUtils.showShort(response.msg)
                return response
            }
        }
        dataList?.forEach { it.isSelected = false }
        return response
    }
}
