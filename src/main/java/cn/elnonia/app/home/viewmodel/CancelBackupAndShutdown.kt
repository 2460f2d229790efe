/*
 * Cancels the backup task of the shown cloud VM, then shuts that VM down. A missing task id, a
 * null reply or code 1072 each stops before the shutdown with a toast.
 */
package cn.elnonia.app.home.viewmodel

import cn.elnonia.app.R
import cn.elnonia.app.service.vo.BaseCVMOperRequest
import cn.elnonia.app.service.vo.BaseTaskOperRequest

import com.blankj.utilcode.util.ToastUtils
import com.galtator.bean.cvm.CloudVM

internal suspend fun HomeViewModel.cancelBackupAndShutdown(curShowCVM: CloudVM) {
    if (curShowCVM.taskId == null) {
        ToastUtils.showLong(R.string.request_failure)
        return
    }

    val taskRsp = cancelBackupTask(BaseTaskOperRequest(arrayListOf(curShowCVM.taskId!!)))
    if (taskRsp == null) {
        ToastUtils.showLong(R.string.request_failure)
        return
    }

    // Code 1072 shows the server's message and refreshes the group list without the loading
    // indicator instead of shutting down.
    if (taskRsp.code == 1072) {
        ToastUtils.showLong(taskRsp.msg)
        fetchCVMGroupData(hideLoading = true)
        return
    }

    batchShutdown(
        requestBean = BaseCVMOperRequest(mutableListOf(curShowCVM.equipmentId))
    )
}
