/*
 * Shows the user's cloud backups as a paged list. Each row's more button opens an options dialog
 * that offers rename, restore and delete, or only rename and delete, depending on the row's
 * supplierType. Rename and delete call the server, then patch the adapter in place. Restore
 * launches a group picker and waits for its result. The chosen VMs are split by status into a
 * recovery request and a boot request, which run one after the other; an event is then posted and
 * the host activity finishes. Two fields are shared between callbacks: mPageIndex tracks paging,
 * and mHistoryAdapterPosition carries the clicked row into the picker's result callback.
 */
package cn.elnonia.app.cloudspace

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import cn.elnonia.app.R
import cn.elnonia.app.activity.GroupManageActivity
import cn.elnonia.app.activity.GroupManageParams
import cn.elnonia.app.adapter.CloudBackupListAdapter
import cn.elnonia.app.databinding.FragmentCloudDataBinding
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.service.HttpApiResult
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BackupRecoverHistoryResponse
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.BootRequest
import cn.elnonia.app.service.vo.DeleteBackUpRequest
import cn.elnonia.app.service.vo.RecoveryRequest
import cn.elnonia.app.service.vo.UpdateBackupFileRequest
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.galtator.bean.cvm.CloudVM
import com.galtator.user.UserManager
import com.galtator.utils.ex.generateGroupManageIntent
import com.galtator.utils.ex.waitGroupResults
import com.galtator.utils.finish
import com.galtator.utils.function.SafeClickListener
import com.galtator.utils.text.TextUtil
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.utils.ResUtil
import com.britenia.ability.utils.TraversalManager
import com.britenia.baseview.BaseCompatFragment
import com.britenia.baseview.BaseConfirmWarringDialog
import com.britenia.baseview.FragmentContainerActivity
import com.britenia.baseview.MessageAlertDialog
import com.britenia.baseview.SingleLineInputDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Function:备份列表
 */
class CloudDateFragment : BaseCompatFragment<FragmentCloudDataBinding>(), SafeClickListener {

    /**
     * The indices match the order items are added in the supplierType "1" menu. The other menu has
     * no restore item, so its delete entry sits at index 1.
     */
    companion object {
        const val TAG = "CloudDateFragment"
        const val RENAME_INDEX = 0
        const val RECOVERY_INDEX = 1
        const val DELETE_INDEX = 2
    }

    /**
     * 1-based number of the page last requested. Load-more raises it before the request, and a
     * failed load-more lowers it again.
     */
    private var mPageIndex = 1
    /**
     * Row whose menu was opened last. mWaitGroupResults reads it when the picker returns, because
     * the launcher callback gets no row position of its own.
     */
    private var mHistoryAdapterPosition = 0

    private val mBackupListAdapter = CloudBackupListAdapter()

    /**
     * attachToRoot is false because the fragment machinery adds the returned root view to the
     * container itself.
     */
    override fun inflateViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentCloudDataBinding {
        return FragmentCloudDataBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mBinding.toolbar.setBackClickListener { finish() }
        // The fragment is the listener, so taps on history_list arrive in onSafeClick.
        mBinding.historyList.setOnClickListener(this)
        mBinding.dataList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        mBinding.dataList.adapter = mBackupListAdapter
        // Only child views registered here trigger the child click listener below.
        mBackupListAdapter.addChildClickViewIds(R.id.more_option)
        mBackupListAdapter.setOnItemChildClickListener { _, v, position ->
            mHistoryAdapterPosition = position
            when(v.id){
                R.id.more_option -> {
                    Reporter.fire(REvent.ON_CLICK_SPACE_CENTER_MENU())
                    val listItem = mBackupListAdapter.getItem(position)
                    val moreAlertDialog = ListOptionDialog(requireContext())
                    // Only rows with supplierType "1" get the restore option; every other value
                    // gets the two-item menu.
                    if (listItem.supplierType == "1") {
                        moreAlertDialog.addItem(
                            TextUtil.getTextOfTextColor(
                                ResUtil.getString(R.string.commons_rename),
                                ResUtil.getColor(R.color.t2_color)
                            )
                        )
                            .addItem(
                                TextUtil.getTextOfTextColor(ResUtil.getString(R.string.recovery_data), ResUtil.getColor(R.color.t2_color))
                            )
                            .addItem(
                                TextUtil.getTextOfTextColor(ResUtil.getString(R.string.delete_data), ResUtil.getColor(R.color.t4_color))
                            )
                            .setItemClickListener { _, index ->
                                when (index) {
                                    RENAME_INDEX -> {
                                        // The position is passed along so a successful rename can
                                        // update this same row.
                                        renameBackupData(
                                            mBackupListAdapter.data[position].padName,
                                            mBackupListAdapter.data[position].fileId,
                                            position
                                        )
                                        Reporter.fire(REvent.ON_CLICK_SPACE_CENTER_RENAME())
                                    }
                                    RECOVERY_INDEX -> {
                                        recoveryData(mBackupListAdapter.data[position])
                                        Reporter.fire(REvent.ON_CLICK_SPACE_CENTER_RESTORE())
                                    }
                                    DELETE_INDEX -> {
                                        doDelete(mBackupListAdapter.data[position],position)
                                        Reporter.fire(REvent.ON_CLICK_SPACE_CENTER_DELETE())
                                    }
                                }
                                false
                            }
                            .showDialog()
                    } else {
                        moreAlertDialog.addItem(
                            TextUtil.getTextOfTextColor(
                                ResUtil.getString(R.string.commons_rename),
                                ResUtil.getColor(R.color.t2_color)
                            )
                        )
                            .addItem(
                                TextUtil.getTextOfTextColor(ResUtil.getString(R.string.delete_data), ResUtil.getColor(R.color.t4_color))
                            )
                            .setItemClickListener { _, index ->
                                when (index) {
                                    RENAME_INDEX -> {
                                        renameBackupData(
                                            mBackupListAdapter.data[position].padName,
                                            mBackupListAdapter.data[position].fileId,
                                            position
                                        )
                                        Reporter.fire(REvent.ON_CLICK_SPACE_CENTER_RENAME())
                                    }
                                    // In this two-item menu, index 1 is delete, not
                                    // RECOVERY_INDEX.
                                    1 -> {
                                        doDelete(mBackupListAdapter.data[position],position)
                                        Reporter.fire(REvent.ON_CLICK_SPACE_CENTER_DELETE())
                                    }
                                }
                                false
                            }
                            .showDialog()
                    }
                }
            }
        }

        // The pre-increment means fetchData receives the next page number, for example 2 after the
        // first page. fetchData's error handler undoes the increment.
        mBackupListAdapter.loadMoreModule.setOnLoadMoreListener {
            fetchData(++mPageIndex)
        }
        mBackupListAdapter.setEmptyView(R.layout.common_empty_view)
        // Resetting to 1 means a recreated view starts again from the first page.
        mPageIndex = 1
        fetchData(mPageIndex)
    }

    /**
     * 恢复备份数据
     */
    private val mWaitGroupResults: ActivityResultLauncher<Intent> = waitGroupResults { _, cloudVms ->
        val data = mBackupListAdapter.getItemOrNull(mHistoryAdapterPosition) ?: return@waitGroupResults
        // VMs with status 1 form bootList, which realOperate sends to recovery. Status 2 or 5
        // forms shutDownList, which is sent to boot. Any other status is dropped from both.
        val bootList = cloudVms.filter { it.status == 1 }
        val shutDownList = cloudVms.filter { it.status == 2 || it.status == 5 }
        // The message is null only when both lists are empty. realOperate then sends no request,
        // but it still posts the event and finishes the activity.
        val message = getAlertMessage(bootList, shutDownList)
        if (message.isNullOrEmpty()) {
            realOperate(bootList, shutDownList, data.fileId)
        } else {
            // The button set through setCancelClickListener carries the confirm text and runs the
            // operation. The one set through setConfirmClickListener carries the cancel text and
            // only dismisses. The dialog cannot be dismissed any other way.
            MessageAlertDialog(requireContext()).setMessage(message).setDialogTitle(getString(R.string.recoverry_alert))
                .setCancelClickListener(R.string.commons_confirm) { confirmDialog, _ ->
                    realOperate(bootList, shutDownList, data.fileId)
                    confirmDialog.dismissDialog()
                }
                .setConfirmClickListener(R.string.commons_cancel) { cancelDialog, _ -> cancelDialog.dismissDialog() }
                .setDialogCancelable(false)
                .showDialog()
        }
    }
    /**
     * The picker receives the row's supplierType. If generateGroupManageIntent returns null,
     * nothing is launched and the restore silently does nothing.
     */
    private fun recoveryData(listItem: BackupRecoverHistoryResponse.BackupRecoverHistory) {
        val params = GroupManageParams(true, listItem.supplierType, isNeedBootStatus = false,
            botFuncText = StringUtils.getString(R.string.recovery_number)
        )
        generateGroupManageIntent(context, params)?.let { mWaitGroupResults.launch(it) }
    }

    /**
     * 执行恢复和开机操作
     */
    private fun realOperate(bootList: List<CloudVM>, shutDownList: List<CloudVM>, fileId: String) {
        // Closes the picker activity by class name before any request starts.
        TraversalManager.getInstance().finishActivity(GroupManageActivity::class.java.name)
        // Within this coroutine, doRecovery suspends until its request finishes before doBoot
        // starts. The two responses are ignored, so the event is posted and the activity finishes
        // whether the requests succeeded or failed.
        lifecycleScope.launch(Dispatchers.Main) {
            if (bootList.isNotEmpty()) {
                showCommonLoading()
                doRecovery(bootList, fileId)
            }
            if (shutDownList.isNotEmpty()) {
                // Loading is shown again here because doRecovery's error handler may already have
                // dismissed it.
                showCommonLoading()
                doBoot(shutDownList, fileId)
            }
            sendBroadCastToHome()
            requireActivity().finish()
            // Passing 0 for both animations right after finish makes the activity close without a
            // transition.
            requireActivity().overridePendingTransition(0, 0)
        }
    }
    /**
     * 开机，恢复数据兑换成功或失败都发广播到首页
     */
    private fun sendBroadCastToHome() {
        // Posts a plain string event on the global bus, whatever the outcome of the requests.
        // Loading is dismissed here on every path, including the path where no request was made.
        GlobalEventBus.getInstance().publisher.post(EventMessage("createCvmSuccess"))
        dismissLoading()
    }
    /**
     * 获取二次弹窗确认信息
     */
    private fun getAlertMessage( bootList: List<CloudVM>, shutDownList: List<CloudVM>): String? {
        // The mixed case is checked first. For example, 1 booted and 3 shut-down VMs give the
        // combined tip, not a single-device one. Otherwise a count of exactly 1 chooses the
        // singular text.
        return when {
            bootList.isNotEmpty() && shutDownList.isNotEmpty() -> {
                getString(R.string.both_boot_and_shut_selected_tips)
            }
            bootList.isNotEmpty() -> {
                if (bootList.size == 1) {
                    getString(R.string.single_selected_devices_recovery_tips)
                } else {
                    getString(R.string.group_selected_devices_recovery_tips)
                }
            }
            shutDownList.isNotEmpty() -> {
                if (shutDownList.size == 1) {
                    getString(R.string.single_selected_shutdown_devices_recovery_tips)
                } else {
                    getString(R.string.group_selected_shutdown_devices_recovery_tips)
                }
            }
            else -> null
        }
    }
    /**
     * 批量恢复数据
     */
    private suspend fun doRecovery(bootList: List<CloudVM>, fileId: String): BaseResponse? {
        // Builds the request inside the vmosHttpRequest block, with apiServer as the call and
        // errorHandler for failures. The nullable result is not used by realOperate.
        return vmosHttpRequest {
            val req = RecoveryRequest().apply {
                this.backUpFileId = fileId
                // Every selected VM is sent with the same backup file id in one batch request.
                this.equipmentIdList = bootList.map { it.equipmentId }
            }
            apiServer = {
                ServiceManager.retrofit.batchAddRecoveryTask(req)
            }
            // On failure, the loading indicator is dismissed and the error message is shown as a
            // toast.
            errorHandler = { err ->
                dismissLoading()
                ToastUtils.showLong(err.message)
            }
        }
    }
    private suspend fun doBoot(bootList: List<CloudVM>, fileId: String): BaseResponse? {
        return vmosHttpRequest {
            val req = BootRequest().apply {
                this.backUpFileId = fileId
                this.equipmentIdList = bootList.map { it.equipmentId }
            }
            apiServer = {
                ServiceManager.retrofit.newBatchStartEquipment(req)
            }
            errorHandler = { err ->
                dismissLoading()
                when (err) {
                    is HttpApiResult.Failure.ApiRespFailure -> {
                       // Two API error codes map to dedicated string resources. Any other API
                       // code, or a non-API failure, shows the error's own message.
                       when (err.errorCode) {
                            1015 -> {
                                ToastUtils.showLong(R.string.home_cvm_boot_failure_by_vbean_not_enough)
                            }
                            1017 -> {
                                ToastUtils.showLong(R.string.commons_cvm_out_of_stock)
                            }
                            else -> {
                                ToastUtils.showLong(err.message)
                            }
                        }
                    }
                    else -> {
                        ToastUtils.showLong(err.message)
                    }
                }
            }
        }
    }
    /**
     *重命名
     */
    private fun renameBackupData(currentName:String?,fileId:String,historyAdapterPosition:Int) {
        // Opens an input dialog and sends the new name only after two local checks pass. On
        // success it changes the row in place instead of reloading the list.
        val dialog = SingleLineInputDialog(requireContext())
        dialog.setDialogTitle(ResUtil.getString(R.string.commons_rename))
        // The 15-character cap is set on the dialog here and checked again at 302 before the
        // request is sent.
        dialog.setMaxLength(15)
        // The current name is only a hint, so the field starts empty. Confirming without typing
        // hits the empty-name check.
        dialog.editText.hint = currentName
        dialog.setConfirmClickListener(getString(R.string.commons_confirm)) { confirmDialog, _ ->
                val name = dialog.editText.text.toString()
                // Returning early leaves the dialog open, so the user can correct the input.
                if (name.isEmpty()) {
                    ToastUtils.showLong(getString(R.string.group_name_can_not_empty))
                    return@setConfirmClickListener
                }
                if (name.length > 15) {
                    ToastUtils.showShort(ResUtil.getString(R.string.commons_name_too_long))
                    return@setConfirmClickListener
                }
                // Loading shows before the request. The error handler and the success block each
                // dismiss it.
                showCommonLoading()
                lifecycleScope.launch(Dispatchers.Main) {
                    vmosHttpRequest {
                        val req = UpdateBackupFileRequest().apply {
                            this.fileId = fileId
                            this.backupName = name
                        }
                        apiServer = {
                            ServiceManager.retrofit.updateName(req)
                        }
                        errorHandler = { err ->
                            dismissLoading()
                            when (err) {
                                is HttpApiResult.Failure.ApiRespFailure -> {
                                    when (err.errorCode) {
                                        // These three codes show the same message that doDelete
                                        // uses for them. Other API codes show the server message,
                                        // and non-API failures ask the user to retry.
                                        1034, 1035, 1065 -> {
                                            ToastUtils.showLong(getString(R.string.backup_can_not_remove))
                                        }
                                        else ->
                                            ToastUtils.showLong(err.message)
                                    }
                                }
                                else -> {
                                    ToastUtils.showLong(R.string.please_retry)
                                }
                            }
                        }
                    }?.let {
                        // getOrNull skips the field write if the list no longer has that index.
                        // notifyItemChanged still runs with the same position.
                        mBackupListAdapter.data.getOrNull(historyAdapterPosition)?.padName = name
                        mBackupListAdapter.notifyItemChanged(historyAdapterPosition)
                        dismissLoading()
                        ToastUtils.showLong(R.string.modify_success)
                    }
                }
                // The dialog closes right after the request is launched, without waiting for its
                // result.
                confirmDialog.dismissDialog()
            }
            .setCancelClickListener(getString(R.string.commons_cancel)) { cancelDialog, _ ->
                cancelDialog.dismissDialog()
            }
        dialog.showDialog()
    }

    private fun fetchData(index: Int) {
        // Runs in the view's lifecycle scope, so the request is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            vmosHttpRequest {
                apiServer = { ServiceManager.retrofit.getBackupDataList(index) }
                errorHandler = { err ->
                    ToastUtils.showShort(err.toString())
                    if (index > 1) {
                        mPageIndex = index - 1
                        mBackupListAdapter.loadMoreModule.loadMoreFail()
                    }
                }
            }?.let {
                // Page 1 replaces the whole list. Later pages append to it.
                if (index <= 1) {
                    mBackupListAdapter.setList(it.data)
                    mBackupListAdapter.loadMoreModule.loadMoreComplete()
                } else {
                    mBackupListAdapter.addData(it.data)
                }
                // Ten rows is treated as a full page. For example, 7 rows call loadMoreEnd and
                // stop paging, while exactly 10 rows allow another request, which may come back
                // empty.
                if (it.data.size < 10) {
                    //没有新增了
                    mBackupListAdapter.loadMoreModule.loadMoreEnd()
                } else {
                    mBackupListAdapter.loadMoreModule.loadMoreComplete()
                }
            }
        }
    }

    /**
     * 删除备份数据
     */
    private fun doDelete(vcUserEquipments: BackupRecoverHistoryResponse.BackupRecoverHistory, position: Int) {
        // Asks for confirmation first. The request then carries one entry pairing the row's
        // equipmentId with its fileId.
        BaseConfirmWarringDialog(requireContext()).setMessage(ResUtil.getString(R.string.delete_back_up_warning))
            .setDialogTitle(getString(R.string.delete_alert))
            .setConfirmClickListener(getString(R.string.commons_confirm)){confirmDialog,_->
                val req = DeleteBackUpRequest().also {
                    it.vcUserEquipments = mutableListOf(
                        DeleteBackUpRequest.DataBean(
                            vcUserEquipments.equipmentId,
                            vcUserEquipments.fileId
                        )
                    )
                }
                showCommonLoading()
                lifecycleScope.launch(Dispatchers.Main) {
                    vmosHttpRequest {
                        apiServer = { ServiceManager.retrofit.deleteEquipmentBackFile(req) }
                        errorHandler = { err ->
                            dismissLoading()
                            when (err) {
                                is HttpApiResult.Failure.ApiRespFailure -> {
                                    when (err.errorCode) {
                                        1034, 1035, 1065 -> {
                                            ToastUtils.showLong(getString(R.string.backup_can_not_remove))
                                        }
                                        // Code 1082 shows the server message. Any other API code,
                                        // and every non-API failure, shows the generic retry text.
                                        1082 -> {
                                            ToastUtils.showLong(err.message)
                                        }
                                        else -> {
                                            ToastUtils.showLong(R.string.please_retry)
                                        }
                                    }
                                }
                                else -> {
                                    ToastUtils.showLong(R.string.please_retry)
                                }
                            }
                        }
                    }?.let {
                        dismissLoading()
                        ToastUtils.showLong(R.string.delete_success)
                        // Removes the row at the position captured when its menu opened, and
                        // notifies the adapter so only that row animates out.
                        mBackupListAdapter.data.removeAt(position)
                        mBackupListAdapter.notifyItemRemoved(position)
                        // Refreshes the user info after a delete, but only when UserManager has a
                        // user action set.
                        UserManager.getUserAction()?.updateUserInfo()
                    }
                }
                // The dialog closes immediately, while the delete request is still running.
                confirmDialog.dismissDialog()
            }
            .setCancelClickListener(getString(R.string.commons_cancel)) { cancelDialog, _ ->
                cancelDialog.dismissDialog()
            }
            .showDialog()
    }

    /**
     * Called through SafeClickListener for views registered with this fragment. Here that is only
     * history_list, which opens CloudHistoryDateFragment in a container activity.
     */
    override fun onSafeClick(v: View) {
        when (v.id) {
            R.id.history_list -> {
                FragmentContainerActivity.startContainer(requireContext(), CloudHistoryDateFragment::class.java)
                Reporter.fire(REvent.ON_CLICK_SPACE_CENTER_HISTORT())
            }
        }
    }
}
