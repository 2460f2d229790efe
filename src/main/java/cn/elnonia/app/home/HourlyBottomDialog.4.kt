package cn.elnonia.app.home

import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.cloudspace.CloudSpaceActivity
import cn.elnonia.app.databinding.DialogHomeCvmDetailBinding
import cn.elnonia.app.dialog.DialogPacks
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.BaseCVMOperRequest
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.disable
import com.lxj.androidktx.core.enable
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.MessageAlertDialog
import kotlinx.coroutines.launch

class HourlyBottomDialog : BaseBottomDialog() {

    private lateinit var binding: DialogHomeCvmDetailBinding

    companion object

    private fun showByteDanceDialog() {
        // Throws if no CVM is selected, so callers must ensure mCurShowCVM holds a value.
        val request = BaseCVMOperRequest(
            equipmentIdList = mutableListOf(viewModel.mCurShowCVM.value!!.equipmentId)
        )
        // Disabled while the request runs so repeated taps cannot send it twice; both result
        // branches re-enable it.
        binding.shutdown.isEnabled = false
        lifecycleScope.launch {
            val v = httpCall2 {
                showByteDanceResponse(request)
            }
            if (v.isOk()) {
                binding.shutdown.isEnabled = true
                DialogPacks.shutdownConfirmDialog(
                    requireContext(),
                    StringUtils.getString(
                        R.string.data_backup_reminder_message,
                        v.data?.dataSizeUsed.toString()
                    ),
                    cancelClick = {
                        GlobalEventBus.getInstance().publisher.post(
                            EventMessage("delete_cvm_action").apply {
                                // The CVM may be null here, and the event is posted either way.
                                bundle.putParcelable(
                                    "cvm_data_extra", viewModel.mCurShowCVM.value)
                            }
                        )
                        it.dismiss()
                        this@HourlyBottomDialog.dismissAllowingStateLoss()
                    },
                    confirmClick = {
                        if (!it.binding.cbWarning.isChecked) {
                            // Confirm does nothing but toast until the warning checkbox is ticked,
                            // and both dialogs stay open.
                            ToastUtils.showLong(R.string.checkbox_notice)
                        } else {
                            viewModel.batchShutdown(
                                null, BaseCVMOperRequest(
                                    equipmentIdList = mutableListOf(viewModel.mCurShowCVM.value!!.equipmentId),
                                    true
                                )
                            )
                            // The preference is stored only after the box was ticked and shutdown
                            // was requested.
                            VMOSMMKV.Default.setBackupWhenShutdownNoticeChecked(true)
                            it.dismiss()
                            this@HourlyBottomDialog.dismissAllowingStateLoss()
                        }
                    }
                )
            } else {
                binding.shutdown.isEnabled = true
                // On any failure, each requested equipment id gets status 100 before the error is
                // shown.
                request.equipmentIdList.forEach {
                    viewModel.updateVmStatus(it.toInt(), 100)
                }
                // Only code 1026 offers the add-storage path. Any other failure just shows a retry
                // toast.
                if (v.code == 1026) {
                    DialogPacks.shutdownConfirmDialog(
                        requireContext(),
                        StringUtils.getString(
                            R.string.stop_billing_insufficient_space_message,
                            v.data?.dataSizeUsed?.toString() ?: "-"
                        ),
                        StringUtils.getString(R.string.add_storage),
                        cancelClick = {
                            GlobalEventBus.getInstance().publisher.post(
                                EventMessage("delete_cvm_action").apply {
                                    bundle.putParcelable(
                                        "cvm_data_extra", viewModel.mCurShowCVM.value)
                                }
                            )
                            it.dismiss()
                            this@HourlyBottomDialog.dismissAllowingStateLoss()
                        },
                        confirmClick = {
                            if (!it.binding.cbWarning.isChecked) {
                                ToastUtils.showLong(R.string.checkbox_notice)
                            } else {
                                CloudSpaceActivity.startCloudSpaceActivity(this@HourlyBottomDialog.requireContext())
                                VMOSMMKV.Default.setBackupWhenShutdownNoticeChecked(true)
                                it.dismiss()
                                this@HourlyBottomDialog.dismissAllowingStateLoss()
                            }
                        }
                    )
                } else {
                    ToastUtils.showLong(R.string.please_retry)
                }
            }
        }
    }

    private fun showBaiduDialog() {
        // isEmpty treats both null and "" as never backed up. Each pair holds the message and the
        // cancel-button label.
        val message = if (TextUtils.isEmpty(viewModel.mCurShowCVM.value?.lastBackupTime)) {
            ResUtil.getString(R.string.home_cvm_shutdown_message_not_backup) to
                    ResUtil.getString(R.string.home_cvm_force_shutdown)
        } else {
            ResUtil.getString(
                R.string.home_cvm_shutdown_message_backed_up,
                viewModel.mCurShowCVM.value?.lastBackupTime
            ) to ResUtil.getString(R.string.home_cvm_shutdown_and_not_backup)
        }
        val dialog = MessageAlertDialog(requireContext())
        dialog.setMessage(message.first)
            .setDialogTitle(R.string.home_cvm_shutdown_title)
            .setCancelClickListener(message.second) { alertDialog, _ ->
                if (viewModel.mCurShowCVM.value == null) return@setCancelClickListener
                viewModel.batchShutdown(
                    alertDialog, BaseCVMOperRequest(
                        equipmentIdList = mutableListOf(viewModel.mCurShowCVM.value!!.equipmentId)
                    )
                )
            }
            .setConfirmClickListener(R.string.home_cvm_backup_data) { alertDialog, _ ->
                if (viewModel.mCurShowCVM.value == null) return@setConfirmClickListener
                viewModel.batchBackup(
                    BaseCVMOperRequest(
                        equipmentIdList = arrayListOf(viewModel.mCurShowCVM.value!!.equipmentId)
                    )
                )
                // Backup dismisses the dialog here, while shutdown hands alertDialog to
                // batchShutdown instead.
                alertDialog.dismissDialog()
            }
        dialog.confirmTextView
            .setBackgroundResource(R.drawable.shape_rect_solid_primary_c46)
        dialog.showDialog()
    }

    private fun initChangeDeviceUI() {
        // Skips all work when the fragment is not attached, since binding and resources may not be
        // usable then.
        if (!isAdded) {
            return
        }
        val curCvm = viewModel.mCurShowCVM.value
        val totalCount = VmosHelper.getCommonConfig()?.replacementFreecount
        // A missing CVM or missing config leaves device change disabled instead of showing a
        // partial count.
        if (curCvm == null || totalCount == null) {
            binding.clVmChange.disable()
            return
        }
        binding.tvVmChangeTip.text = ResUtil.getString(
            R.string.count_des, curCvm.replacementCount, totalCount
        )
        //控制点击
        if (curCvm.replacementCount >= totalCount) {
            binding.clVmChange.disable()
        } else {
            binding.clVmChange.enable()
        }
    }

}
