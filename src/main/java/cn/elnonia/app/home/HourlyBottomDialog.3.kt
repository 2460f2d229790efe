package cn.elnonia.app.home

import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import cn.elnonia.app.R
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.service.vo.UserInfoResponse
import com.lxj.xpopup.XPopup
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CloudVM
import com.galtator.user.UserManager
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.MessageAlertDialog

/**
 * Bottom sheet of actions on the instance in viewModel.mCurShowCVM; the "from" argument decides
 * which actions it shows.
 */
class HourlyBottomDialog : BaseBottomDialog() {

    /**
     * No arguments and no key both read as 0.
     */
    private val from: Int by lazy { arguments?.getInt(EXTRA_DIALOG_FROM, 0) ?: 0 }

    override fun initData() {
        // In the backup flow this button means reset, not quit. The click handler checks the same
        // condition, so the label and the action must change together.
        binding.quitClick.text =
            if (from == SELECT_FROM_BACKUP) {
                getString(R.string.cvm_reset)
            } else {
                getString(R.string.quit_cvm)
            }

        // Each entry point hides the actions that don't apply to it. Only the else branch turns
        // backRestore, rebootCvm and group back on, and it alone hides rechargeVip.
        when (from) {
            SELECT_FROM_BACKUP -> {
                binding.backRestore.visibility = View.GONE
                binding.rebootCvm.visibility = View.GONE
                binding.forbiddenBackup.visibility = View.GONE
                binding.forbiddenRestore.visibility = View.GONE
            }

            SELECT_FROM_REMATCH -> {
                binding.backRestore.visibility = View.GONE
                binding.rebootCvm.visibility = View.GONE
                binding.forbiddenBackup.visibility = View.GONE
                binding.forbiddenRestore.visibility = View.GONE
            }

            SELECT_FROM_BACK_RESTORE -> {
                binding.group.visibility = View.GONE
                binding.forbiddenBackup.visibility = View.GONE
                binding.forbiddenRestore.visibility = View.GONE
            }

            SELECT_FROM_RESTART -> {
                binding.group.visibility = View.GONE
                binding.backRestore.visibility = View.GONE
                binding.rebootCvm.visibility = View.GONE
            }

            else -> {
                binding.backRestore.visibility = View.VISIBLE
                binding.rebootCvm.visibility = View.VISIBLE
                binding.group.visibility = View.VISIBLE
                binding.rechargeVip.visibility = View.GONE
            }
        }

        // Stopping is refused while the instance is backing up or restoring. With no instance
        // shown, only the toast below appears.
        binding.stopCvm.setOnClickListener {
            viewModel.mCurShowCVM.value?.let { mClickCVM ->
                if (ActiveManager.isBackuping(mClickCVM)
                    || ActiveManager.isRestore(mClickCVM)
                ) {
                    topLongToast(getString(R.string.backing_cannot_operation), Toast.LENGTH_SHORT)
                } else {
                    clickVMStop(mClickCVM)
                }
                // This return keeps the "no active instance" toast for the null case only.
                return@setOnClickListener
            }

            showToast(getString(R.string.no_active_instance))
        }

        binding.quitClick.setOnClickListener {
            if (viewModel.mCurShowCVM.value == null) {
                topLongToast(getString(R.string.quit_cvm_fail), Toast.LENGTH_SHORT)
                return@setOnClickListener
            }

            // Before the confirm dialog opens, the mask loses its background color. Confirming
            // hands RESULT_BACK_FORCE_RESET back, closes the host, then dismisses the alert.
            if (from == SELECT_FROM_BACKUP) {
                binding.venusMaskBottomDlg.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent))

                MessageAlertDialog(requireContext()).apply {
                    setDialogTitle(getString(R.string.backup_restore_list_title))
                    setMessage(getString(R.string.backup_reset_dialog))
                    setCancelClickListener(R.string.commons_cancel, null)
                    setConfirmClickListener {
                        setResult(RESULT_BACK_FORCE_RESET, null)

                        venusFinish()

                        dismiss()
                    }
                    showDialog()
                }
            } else {
                viewModel.mCurShowCVM.value?.let { cloudVm ->
                    viewModel.batchQuit(arrayListOf(cloudVm), {}, {
                        mActivityInstance.topLongToast(getString(R.string.quit_cvm_success), Toast.LENGTH_LONG)
                    }, true, true)
                }
                Reporter.fire(
                    REvent.ON_CLICK_HOME_ITEM_OP(
                        viewModel.mCurShowCVM.value?.getPadCode(), "quit",
                        viewModel.mCurShowCVM.value?.getSupplierType(),
                        viewModel.mCurShowCVM.value?.getEquipmentId()

                    )
                )
            }
        }

        binding.forbiddenBackup.setOnClickListener {
            viewModel.mCurShowCVM.value?.also { cloudVM ->
                ShowBackUpRestoreListDialog(SELECT_TYPE_BACKUP).show(parentFragmentManager, needDismissBottomDialog = true)
            } ?: showToast(getString(R.string.select_instance))

            // This report fires even when no instance is selected, so pad code, supplier type and
            // equipment id may all be null.
            Reporter.fire(
                REvent.ON_CLICK_HOME_ITEM_OP(
                    viewModel.mCurShowCVM.value?.getPadCode(), "backup",
                    viewModel.mCurShowCVM.value?.getSupplierType(),
                    viewModel.mCurShowCVM.value?.getEquipmentId()
                )
            )
        }

        binding.forbiddenRestore.setOnClickListener {
            viewModel.mCurShowCVM.value?.also { cloudVM ->
                val selectType = SELECT_TYPE_RESTORE
                ShowBackUpRestoreListDialog(selectType).show(parentFragmentManager, needDismissBottomDialog = true)
            } ?: showToast(getString(R.string.select_instance))

            Reporter.fire(
                REvent.ON_CLICK_HOME_ITEM_OP(
                    viewModel.mCurShowCVM.value?.getPadCode(), "restore",
                    viewModel.mCurShowCVM.value?.getSupplierType(),
                    viewModel.mCurShowCVM.value?.getEquipmentId()
                )
            )
        }

        binding.changeDevice.setOnClickListener {
        }

        binding.changeIp.setOnClickListener {
            viewModel.mCurShowCVM.value?.also { cloudVM ->
                clickVMChangeIp(cloudVM)
            } ?: showToast(getString(R.string.quit_cvm_fail))
        }

        binding.rebootCvm.setOnClickListener {
            viewModel.mCurShowCVM.value?.also { cloudVM ->
                clickVMRestart(cloudVM)
                // Unlike the quit, backup and restore reports, the reboot report fires only when
                // an instance is present.
                Reporter.fire(
                    REvent.ON_CLICK_HOME_ITEM_OP(
                        viewModel.mCurShowCVM.value?.getPadCode(), "reboot",
                        viewModel.mCurShowCVM.value?.getSupplierType(),
                        viewModel.mCurShowCVM.value?.getEquipmentId()
                    )
                )
            } ?: showToast(getString(R.string.quit_cvm_fail))
        }

        binding.backRestore.setOnClickListener {
            viewModel.mCurShowCVM.value?.also { cloudVM ->
                venusLaunch(false) {
                    // The result is observed with viewLifecycleOwner, so it stops once the
                    // dialog's view is destroyed. Null lease info does nothing.
                    viewModel.getLeaseInfo(cloudVM).live.observe(this@HourlyBottomDialog.viewLifecycleOwner) { leaseInfoBean ->
                        if (leaseInfoBean != null) {
                            // Only a lease with a valid backup goes through BackUpManager. That
                            // path either finishes the host or restores with the recover flag it
                            // returns. Any other lease restores with recover = false.
                            if (leaseInfoBean.isValidBackUpCloudPhone()) {
                                BackUpManager.onBackClick(cloudVM, parentFragmentManager, {
                                    venusFinish()
                                }, { recover ->
                                    clickVMRestore(cloudVM, recover)
                                })
                            } else {
                                clickVMRestore(cloudVM, false)
                            }
                        }
                    }
                }
            } ?: {
                showToast(R.string.venus_please_select_instance)
            }
        }
    }

    private fun clickVMStop(cloudVM: CloudVM) {
        // Baidu, Gouxin, ByteDance and Tencent pods stop through a confirm dialog that supplies a
        // progress value. Every other type stops at once through batchSetPowerState with power
        // state 0.
        if (cloudVM.isBaiduPod() || cloudVM.isGouxinPhone() || cloudVM.isByteDancePod() || cloudVM.isTencentPod()) {
            StopConfirmDialog().apply {
                setOnConfirm { progress ->
                    updatePowerState(cloudVM, 0, progress).live.observe(this@HourlyBottomDialog.viewLifecycleOwner) {
                        if (!GmsUtils.isSupportGms(cloudVM.getClusterId()) && cloudVM.isByteDancePod()) {
                            return@observe
                        }
                    }
                }
            }.show(childFragmentManager)
            // The confirm-dialog path skips the "shutoff_pod" report; only the direct path below
            // sends it.
            return
        }
        viewModel.batchSetPowerState(arrayListOf(cloudVM), 0, {
            // removeConnection runs in the first callback; the second is empty.
            removeConnection(cloudVM)
        }, {})
        Reporter.fire(
            REvent.ON_CLICK_HOME_ITEM_OP(
                viewModel.mCurShowCVM.value?.getPadCode(), "shutoff_pod",
                viewModel.mCurShowCVM.value?.getSupplierType(),
                viewModel.mCurShowCVM.value?.getEquipmentId()

            )
        )
    }

    private fun clickVMChange(cloudVM: CloudVM) {
        Reporter.fire(
            REvent.ON_CLICK_HOME_ITEM_OP(
                viewModel.mCurShowCVM.value?.getPadCode(), "change",
                viewModel.mCurShowCVM.value?.getSupplierType(),
                viewModel.mCurShowCVM.value?.getEquipmentId()
            )
        )
        Reporter.fire(
            REvent.ON_CLICK_HOME_ITEM_OP(
                viewModel.mCurShowCVM.value?.getPadCode(), "change",
                viewModel.mCurShowCVM.value?.getSupplierType(),
                viewModel.mCurShowCVM.value?.getEquipmentId()
            )
        )
        viewModel.mCurShowCVM.value?.let { mCurShowCVM ->
            Log.e(
                "MonthlyBottomDialog",
                "isLingYiPod:" + mCurShowCVM.isLingYiPod() + " isBaiduPod:" + mCurShowCVM.isBaiduPod() + " isByteDancePod:"
                        + mCurShowCVM.isByteDancePod() + " isLocalStorage:" + mCurShowCVM.isLocalStorage() + " isTencentPod:"
                        + mCurShowCVM.isTencentPod()
            )
            // Order matters, because an instance matching several flags takes the first branch.
            // LingYi or Baidu get the advanced dialog only if the user is on either replacement
            // whitelist. ByteDance always gets it. Local storage and Tencent get the plain dialog.
            // Any other type shows nothing.
            if (mCurShowCVM.isLingYiPod() || mCurShowCVM.isBaiduPod()) {
                val currentUserInfo: UserInfoResponse.DataBean? = UserManager.currentUserInfo
                // Users on either replacement whitelist get the advanced change dialog
                showChangeDeviceDialog(
                    mCurShowCVM,
                    currentUserInfo?.getReplacementWhiteUser() == true
                            || currentUserInfo?.getBaiduReplacementWhiteUser() == true
                )
                return
            }
            if (mCurShowCVM.isByteDancePod()) {
                showChangeDeviceDialog(mCurShowCVM, true)
                return
            }
            if (mCurShowCVM.isLocalStorage()) {
                showChangeDeviceDialog(mCurShowCVM, false)
                return
            }
            if (mCurShowCVM.isTencentPod()) {
                showChangeDeviceDialog(mCurShowCVM, false)
            }
        }
    }

    private fun showChangeDeviceDialog(mCurShowCVM: CloudVM, showAdvanced: Boolean) {
        // The advanced dialog passes the user's recover choice to autoNewDevice. The plain confirm
        // calls autoNewDevice without one.
        if (showAdvanced) {
            // With no context attached, nothing is shown.
            context?.let {
                XPopup.Builder(it).asCustom(ChangeDeviceNoticeDialog(it) { recover ->
                    viewModel.autoNewDevice(mCurShowCVM, recover)
                    dismiss()
                }).show()
            }
            return
        }
        MessageAlertDialog(requireContext()).apply {
            setMessage(getChangeDevicesText())
            setDialogTitle(ResUtil.getString(R.string.change_device_title))
            setCancelClickListener(R.string.commons_cancel, null)
            setConfirmClickListener(ResUtil.getString(R.string.agree_change_device)) { dialog, _ ->
                dialog.dismissDialog()
                viewModel.autoNewDevice(mCurShowCVM)
                // This dismisses the bottom sheet itself; the line above closed only the alert.
                this@HourlyBottomDialog.dismiss()
            }
        }.showDialog()
    }

    private fun showChangeIpDialog(cloudVm: CloudVM) {
        MessageAlertDialog(requireContext()).apply {
            setMessage(getString(R.string.reboot_message))
            setDialogTitle(getString(R.string.reboot_title))

            setCancelClickListener(ResUtil.getString(R.string.commons_cancel)) { dialog, _ ->
                dialog.dismissDialog()
            }

            // Confirming reboots the cloudVm passed in, but the report reads its codes from
            // mCurShowCVM.
            setConfirmClickListener(R.string.commons_reboot_cvm) { dialog, _ ->
                viewModel.batchReboot(arrayListOf(cloudVm))
                Reporter.fire(
                    REvent.ON_CLICK_HOME_ITEM_OP(
                        viewModel.mCurShowCVM.value?.getPadCode(), "reboot",
                        viewModel.mCurShowCVM.value?.getSupplierType(),
                        viewModel.mCurShowCVM.value?.getEquipmentId()

                    )
                )
                Reporter.fire(
                    REvent.ON_CLICK_HOME_ITEM_OP(
                        viewModel.mCurShowCVM.value?.getPadCode(), "reboot",
                        viewModel.mCurShowCVM.value?.getSupplierType(),
                        viewModel.mCurShowCVM.value?.getEquipmentId()
                    )
                )
                dialog.dismissDialog()
            }
            getConfirmTextView().setBackgroundResource(R.drawable.shape_rect_solid_red_primary_c46)
        }.showDialog()
    }
}
