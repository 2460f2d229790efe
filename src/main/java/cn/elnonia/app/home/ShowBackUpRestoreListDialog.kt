/*
 * Lists the current cloud device's backups in a bottom dialog whose views are built in code. In
 * backup mode its bottom button starts a new backup, and in restore mode a tapped row restores the
 * device to that backup. The mode and the dismiss flag both live in the fragment arguments, and
 * both getters read that Bundle on every access. For that reason the one-argument constructor has
 * to run before show(manager, Boolean). onViewCreated loads the list each time the view is
 * created, and both actions end in close, which can also dismiss the parent device dialog.
 */
package cn.elnonia.app.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.R
import cn.elnonia.app.adapter.CloudBackupListAdapter
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BackupRecoverHistoryResponse
import cn.elnonia.app.service.vo.BaseCVMOperRequest
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.RecoveryRequest
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import kotlinx.coroutines.launch

/**
 * 当前云机的备份列表。
 * - [HourlyBottomDialog.SELECT_TYPE_BACKUP]：列出已有备份，底部按钮为当前云机发起新备份；
 * - [HourlyBottomDialog.SELECT_TYPE_RESTORE]：点选一份备份，将当前云机恢复到该备份。
 * 操作成功后关闭本弹窗；needDismissBottomDialog 时一并关闭云机详情弹窗。
 */
class ShowBackUpRestoreListDialog() : BaseBottomDialog() {

    // Both values live in the arguments, so the dialog that the system rebuilds (rotation,
    // process restore) through the no-argument constructor keeps them.
    constructor(selectType: Int) : this() {
        // Only the mode goes in here; show(manager, Boolean) later adds the dismiss flag to this
        // same Bundle.
        arguments = Bundle().apply { putInt(ARG_SELECT_TYPE, selectType) }
    }

    private val selectType: Int get() = requireArguments().getInt(ARG_SELECT_TYPE)
    private val needDismissBottomDialog: Boolean get() = requireArguments().getBoolean(ARG_NEED_DISMISS_BOTTOM_DIALOG)
    /**
     * The adapter is created with the fragment, so a recreated view reuses it while onViewCreated
     * fetches the list again.
     */
    private val adapter = CloudBackupListAdapter()

    fun show(manager: FragmentManager, needDismissBottomDialog: Boolean) {
        requireArguments().putBoolean(ARG_NEED_DISMISS_BOTTOM_DIALOG, needDismissBottomDialog)
        show(manager, TAG)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val padding = SizeUtils.dp2px(16f)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            setBackgroundColor(context.getColor(R.color.white))
        }
        root.addView(TextView(context).apply {
            text = context.getString(R.string.backup_restore_list_title)
            textSize = 16f
        })
        // The list has a fixed 320dp height, so a long list scrolls inside it instead of
        // stretching the dialog.
        root.addView(RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ShowBackUpRestoreListDialog.adapter
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(320f)))
        if (selectType == HourlyBottomDialog.SELECT_TYPE_BACKUP) {
            root.addView(TextView(context).apply {
                text = context.getString(R.string.home_cvm_backup_data)
                setPadding(0, padding, 0, 0)
                setOnClickListener { backupCurrent() }
            })
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (selectType == HourlyBottomDialog.SELECT_TYPE_RESTORE) {
            // Only restore mode reacts to taps; in backup mode the rows are for display only.
            adapter.setOnItemClickListener { _, _, position -> restoreTo(adapter.data[position]) }
        }
        lifecycleScope.launch {
            // A null response returns before setList, so the adapter keeps whatever it held.
            val resp = vmosHttpRequest<BackupRecoverHistoryResponse> {
                apiServer = { ServiceManager.retrofit.getBackupDataList(1, 50) }
                errorHandler = { ToastUtils.showShort(it.message) }
            } ?: return@launch
            // Only whole-device backups (fileType 5) can be restored onto the device.
            adapter.setList(resp.data.filter { it.fileType == 5 })
        }
    }

    private fun backupCurrent() {
        // With no device shown, the tap does nothing and the dialog stays open.
        val cloudVM = viewModel.mCurShowCVM.value ?: return
        viewModel.batchBackup(BaseCVMOperRequest(listOf(cloudVM.equipmentId)))
        // Closes right after handing the request to the view model and does not wait for its
        // outcome, unlike restoreTo.
        close()
    }

    private fun restoreTo(backup: BackupRecoverHistoryResponse.BackupRecoverHistory) {
        val cloudVM = viewModel.mCurShowCVM.value ?: return
        lifecycleScope.launch {
            vmosHttpRequest<BaseResponse> {
                apiServer = { ServiceManager.retrofit.batchAddRecoveryTask(RecoveryRequest(listOf(cloudVM.equipmentId), backup.fileId)) }
                errorHandler = { ToastUtils.showShort(it.message) }
            } ?: return@launch
            // Device data is refreshed and the dialog closed only after the recovery request
            // returned a response; on a null result the dialog stays open.
            viewModel.fetchCVMGroupDataWithCalculatedDelay(null)
            close()
        }
    }

    private fun close() {
        // The parent is looked up by HourlyBottomDialog.TAG in the same fragment manager; if it is
        // absent or not a DialogFragment, only this dialog closes.
        if (needDismissBottomDialog) {
            (parentFragmentManager.findFragmentByTag(HourlyBottomDialog.TAG) as? DialogFragment)?.dismissAllowingStateLoss()
        }
        // The state-loss variant does not throw when a request finishes after onSaveInstanceState
        // has run.
        dismissAllowingStateLoss()
    }

    companion object {
        const val TAG = "ShowBackUpRestoreListDialog"
        private const val ARG_SELECT_TYPE = "select_type"
        private const val ARG_NEED_DISMISS_BOTTOM_DIALOG = "need_dismiss_bottom_dialog"
    }
}
