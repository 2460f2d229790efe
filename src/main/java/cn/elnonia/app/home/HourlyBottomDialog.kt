/*
 * Shows one cloud instance, the value of viewModel.mCurShowCVM, as a bottom sheet of status text
 * and action buttons, and turns those buttons into view-model requests, follow-up dialogs or
 * activity launches. onViewCreated starts fetchOpInfo and registers the click handlers. Each new
 * mCurShowCVM value then runs updateCVMDetailUI, which resets the views and stores the CloudVM or
 * a Runnable in view tags that the handlers read back when tapped. Two coroutines fill fields read
 * later: opInfo drives the zone, replace, config and video buttons, and imageResp decides whether
 * boot, shutdown, reboot, reset and config changes first go through the image update prompt.
 * updateCVMDetailUI always ends with applyAuthorizeRestrictedUI, so for authorized instances the
 * write actions stay hidden whatever the status branches chose; initData wires a separate set of
 * views keyed by EXTRA_DIALOG_FROM.
 */
package cn.elnonia.app.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.databinding.DialogHomeCvmDetailBinding
import cn.elnonia.app.dialog.TimingBootDialog
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.home.viewmodel.HomeViewModel
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.EquipmentOperateInfo
import cn.elnonia.app.service.vo.ImageVersionListResp
import com.lxj.androidktx.core.visibleOrGone
import com.galtator.bean.cvm.CloudVM
import com.galtator.utils.setVisible
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.BasePromptDialog
import kotlinx.coroutines.launch
import cn.elnonia.app.cloudspace.CloudSpaceActivity
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.home.changezone.ChangeDcZoneActivity
import cn.elnonia.app.home.changezone.ZoneExtras
import cn.elnonia.app.home.h2m.H2mActivity
import cn.elnonia.app.service.vo.BaseCVMOperRequest
import cn.elnonia.app.service.vo.OpType
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.tencent.mmkv.MMKV
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.baseview.BaseConfirmTipsDialog
import com.britenia.baseview.BaseConfirmWarringDialog
import com.britenia.baseview.MessageAlertDialog
import android.widget.Toast
import androidx.core.content.ContextCompat
import cn.elnonia.app.service.vo.UserInfoResponse
import com.lxj.xpopup.XPopup
import com.tencent.mars.xlog.Log
import com.galtator.user.UserManager
import android.text.TextUtils
import cn.elnonia.app.dialog.DialogPacks
import cn.elnonia.app.helper.VMOSMMKV
import com.blankj.utilcode.util.StringUtils
import com.lxj.androidktx.core.disable
import com.lxj.androidktx.core.enable
import cn.elnonia.app.service.vo.BaseSingleCVMOperRequest
import cn.elnonia.app.service.vo.BaseTaskOperRequest
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.JsonObject
import com.lxj.androidktx.core.visible
import com.lxj.androidktx.core.visibleOrInvisible
import com.galtator.utils.FormatterUtils
import com.galtator.utils.GlideUtils
import com.galtator.utils.gone
import com.britenia.ability.utils.ViewUtils
import java.util.Date
import pers.pslilysm.sdk_library.util.GsonUtil
import cn.elnonia.app.home.timingreboot.TimingRebootTaskListActivity
import cn.elnonia.app.service.vo.BootRequest
import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.elnonia.app.home.changeconfig.ChangeConfigActivity
import cn.elnonia.app.home.repalcedevice.ReplaceDeviceActivity
import cn.elnonia.app.home.rom.ImageUpdateActivity
import cn.elnonia.app.home.rom.UpdateInExtra
import cn.elnonia.app.webview.WebViewActivity
import com.lxj.androidktx.core.isVisible
import android.view.Gravity
import androidx.annotation.StringRes
import com.blankj.utilcode.util.SizeUtils
import com.belbelio.armcloudsdk.GalnoLixEngine

/**
 * 时计费 VM 操作弹窗
 *
 * Bottom sheet of actions on the instance in viewModel.mCurShowCVM; the "from" argument decides
 * which actions it shows.
 */
class HourlyBottomDialog(
    private val onEnterVmCallback: (() -> Unit)? = null
) : BaseBottomDialog() {

    /**
     * Assigned in onCreateView and read by nearly every method, including the coroutine bodies, so
     * none of them may run before the view is inflated.
     */
    private lateinit var binding: DialogHomeCvmDetailBinding
    /**
     * Stays null until image version info is known. While it is null, hasNewVersion reads false,
     * no image update prompt is shown and the boot action boots directly.
     */
    private var imageResp: ImageVersionListResp? = null
    /**
     * Holds the operate info for the instance that is currently shown, and is set only when the
     * request succeeded and the shown VM did not change meanwhile. While it is null, setDynamicBtn
     * finds no entry and hides its three buttons, setDcUI draws the server room row without the
     * link background and arrow, and the server room click does nothing.
     */
    private var opInfo: EquipmentOperateInfo? = null
    /**
     * Inflates with attachToRoot false because the fragment machinery attaches the returned root
     * itself; the binding must exist before onViewCreated runs.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflating into the container gives the root its layout params, while false keeps the
        // binding from adding the view twice.
        binding = DialogHomeCvmDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Order matters here: the opInfo request starts first so it can overlap the rest of the setup,
     * and the click handlers are registered before any redraw so the tags set later have listeners
     * to serve.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts in the background; the sheet is drawn once without opInfo and drawn again when
        // the response arrives.
        fetchOpInfo()
        // Only registers listeners; most of them read tags or Runnables that updateCVMDetailUI has
        // not yet stored at this point.
        setClick()
        (binding.root.parent as FrameLayout).setBackgroundColor(ResUtil.getColor(R.color.transparent_color))

        // Each non-null instance value redraws the whole sheet; a null value keeps the last
        // drawing on screen instead of clearing it.
        viewModel.mCurShowCVM.observe(viewLifecycleOwner) { earliestVm ->
            earliestVm ?: return@observe
            // Redraws first, so the visibility set right below is the one left on screen for
            // setTimingContainer, even after applyAuthorizeRestrictedUI has run inside the redraw.
            updateCVMDetailUI(earliestVm)
            // Scheduled startup is not offered for supplier type "2"
            val isT0 = earliestVm.supplierType == "2"
            // Both the config switch and the supplier check must pass; for example a switch of
            // true with supplierType "2" still hides the container.
            binding.setTimingContainer.setVisible(
                VmosHelper.getCommonConfig()?.appointmentStartupSwitch == true
                        && !isT0
            )
        }

        // May be null when the sheet opens before an instance is chosen; the safe calls then give
        // false and the button is hidden.
        val earliestVm = viewModel.mCurShowCVM.value
        // Set from the value at view creation; updateCVMDetailUI sets it again for each shown VM
        // that is not authorized.
        binding.tvHourlyToMonthly.visibleOrGone(
            earliestVm?.monthTransferSwitch == true
                    && earliestVm.canRenderStream())
        // Carries one-off events for the timing boot flow; only a non-null result of
        // getContentIfNotHandle is acted on.
        viewModel.bottomDialogUIState.observe(viewLifecycleOwner) {
            it.getContentIfNotHandle()?.run {
                when (this) {
                    is HomeViewModel.BottomDialogUIState.TimingBoot -> {
                        // Built from the data in the event, and both listeners use the cloudVM
                        // carried by the same event rather than reading mCurShowCVM again.
                        TimingBootDialog(requireContext(), this.data).apply {
                            // The chosen index and the cancel flag go unchanged to setStartUpTime;
                            // the outcome comes back later as a SetTimeSuccess or SetTimeCancel
                            // event.
                            this.setOnChooseListener { cancel, commitTimeModelIndex ->
                                viewModel.setStartUpTime(this@run.cloudVM, cancel, commitTimeModelIndex)
                                false
                            }
                            this.setCancelTimingListener {
                                // Passes false as the first argument together with the cloudVM
                                // from the event.
                                viewModel.cancelStartUptime(false, this@run.cloudVM)
                                false
                            }
                        }.showDialog()
                    }

                    is HomeViewModel.BottomDialogUIState.SetTimeSuccess -> {
                        // Shows the new time in the row first, then a success prompt, then closes
                        // the sheet.
                        binding.timeText.text = time
                        BasePromptDialog(requireContext())
                            .setPromptIcon(R.mipmap.invite_success)
                            .setMessage(getString(R.string.set_startup_time_success))
                            .showDialog()
                        // The prompt was built from requireContext before this dismissal, so it
                        // stays on screen after the sheet closes.
                        dismiss()
                    }

                    is HomeViewModel.BottomDialogUIState.SetTimeCancel -> {
                        // The row text always follows the message; the prompt and closing of the
                        // sheet happen only when needShowDialog is set, otherwise the sheet stays
                        // open.
                        binding.timeText.text = message
                        if (needShowDialog) {
                            BasePromptDialog(requireContext())
                                .setPromptIcon(R.mipmap.invite_success)
                                .setMessage(getString(R.string.cancel_success))
                                .showDialog()
                            dismiss()
                        }
                    }
                }
            }
        }
    }

    /**
     * Called once from onViewCreated and again by itself when the shown instance changed during
     * the request. Runs in the fragment's lifecycleScope, so it stops with the fragment, not with
     * the view.
     */
    private fun fetchOpInfo() {
        lifecycleScope.launch {
            // No shown instance means no request at all and opInfo stays as it was.
            val vm = viewModel.mCurShowCVM.value ?: return@launch
            // The request is made for the VM captured above, not for whatever is shown when the
            // response arrives.
            val v = httpCall2(false) {
                fetchOpInfoResponse(vm)
            }
            // A failed response leaves opInfo untouched and ends without a retry.
            if (!v.isOk()) return@launch
            // If the shown VM changed while the request was in flight, the info is fetched again
            // for the VM now shown.
            if (viewModel.mCurShowCVM.value?.equipmentId != vm.equipmentId) {
                // Each such retry is a new request, so if the shown instance keeps changing the
                // method keeps calling itself until one response matches.
                fetchOpInfo()
                return@launch
            }
            // Only reached when the response belongs to the instance still on screen.
            opInfo = v.data
            // Redraws with the VM currently shown, which is the VM the request was made for.
            updateCVMDetailUI(viewModel.mCurShowCVM.value ?: return@launch)
        }
    }

    /**
     * Keys and codes shared with the code that opens this sheet and with
     * ShowBackUpRestoreListDialog.
     */
    companion object {
        /**
         * Used as the log tag in updatePowerState and removeConnection.
         */
        const val TAG = "HomeBottomDialog"

        /** Argument key of the entry point that opened this sheet; 0 (none) shows every action. */
        const val EXTRA_DIALOG_FROM = "EXTRA_DIALOG_FROM"
        /**
         * Values of the EXTRA_DIALOG_FROM argument, compared by initData; any other value,
         * including a missing argument, takes its else branch.
         */
        const val SELECT_FROM_BACKUP = 1
        /**
         * Takes the same visibility branch in initData as SELECT_FROM_BACKUP, but keeps the quit
         * label and the quit flow.
         */
        const val SELECT_FROM_REMATCH = 2
        /**
         * Hides the group in initData and keeps the back-restore and reboot views.
         */
        const val SELECT_FROM_BACK_RESTORE = 3
        /**
         * Hides the group, back-restore and reboot views and keeps the two forbidden buttons.
         */
        const val SELECT_FROM_RESTART = 4

        /** List types of [ShowBackUpRestoreListDialog]. */
        const val SELECT_TYPE_BACKUP = 0
        /**
         * Passed by the restore button in initData; the backup button passes SELECT_TYPE_BACKUP.
         */
        const val SELECT_TYPE_RESTORE = 1

        /** Result handed to the host activity when the user confirms a forced reset from the backup flow. */
        const val RESULT_BACK_FORCE_RESET = Activity.RESULT_FIRST_USER
    }

    /**
     * 设置按钮点击事件
     */
    private fun setClick() {
        //重命名
        binding.renameIcon.click {
            // The tag is the CloudVM stored by the last updateCVMDetailUI, so the cast needs at
            // least one redraw to have run; it names the instance drawn on the sheet.
            val curCVM = it.tag as CloudVM
            // The rename dialog is opened before the sheet dismisses, so it does not depend on
            // this fragment staying open.
            showUpdatePadNameDialog(curCVM)
            // Reported as soon as the rename dialog opens, whether or not a new name is saved
            // later.
            Reporter.fire(REvent.ON_CLICK_HOME_ITEM_OP(viewModel.mCurShowCVM.value?.padCode, "rename", viewModel.mCurShowCVM.value?.supplierType, viewModel.mCurShowCVM.value?.equipmentId))
            // Closes the sheet right away; the rename dialog stays as its own window.
            dismiss()
        }
        //删除
        binding.ivDelete.click {
            // Uses the tagged instance, so the confirmation and the posted event refer to the VM
            // drawn on the sheet.
            val cvmData = it.tag as CloudVM
            // The warning text depends on lastBackupTime: a non-empty value selects the message
            // about existing backup packages, an empty or null one the plain delete message.
            BaseConfirmWarringDialog(requireContext())
                .setMessage(
                    if (!cvmData.lastBackupTime.isNullOrEmpty()) R.string.delete_device_on_contains_backup_package_tips else R.string.home_cvm_delete_alert_message
                )
                .setDialogTitle(R.string.delete_alert)
                .setCancelClickListener(R.string.commons_cancel, null)
                .setConfirmClickListener(R.string.delete) { baseCommonDialog, _ ->
                    val eventMessage = EventMessage("delete_cvm_action")
                    // The deletion itself is left to whichever subscriber handles
                    // "delete_cvm_action"; this sheet only posts the instance under
                    // "cvm_data_extra".
                    val bundle = eventMessage.bundle
                    bundle.putParcelable("cvm_data_extra", cvmData)
                    // Posting happens before both dialogs close, so the subscriber receives the
                    // event while the sheet is still attached.
                    GlobalEventBus.getInstance().publisher.post(eventMessage)
                    baseCommonDialog.dismissDialog()
                    this@HourlyBottomDialog.dismiss()
                }
                .showDialog()
            // Fires when the warning opens, before the user confirms or cancels.
            Reporter.fire(REvent.ON_CLICK_HOME_ITEM_OP(viewModel.mCurShowCVM.value?.padCode, "delete", viewModel.mCurShowCVM.value?.supplierType, viewModel.mCurShowCVM.value?.equipmentId))
        }
        //复制Pad编号
        binding.copyId.click {
            // Copies the subCode of the current instance, the same value the id row shows after
            // the prefix.
            ClipboardUtils.copyText(viewModel.mCurShowCVM.value?.subCode.toString())
            // The toast is shown unconditionally after the copy call.
            ToastUtils.showShort(R.string.copy_to_clipboard_success)
        }

        //变更机房
        binding.tvServerRoom.click {
            // Operate entries are matched by the simple class name of the OpType, so the same
            // lookup works for any zoneChangeOpType value. With no opInfo or no matching entry the
            // result is null and the click does nothing.
            val canChangeZoneInfo = opInfo?.operateInfos?.firstOrNull {
                it?.opType == OpType.zoneChangeOpType::class.java.simpleName
            }
            // All three conditions must hold to open the zone change: canClick true, a non-empty
            // padCode, and the instance not rendering a stream. A running instance only gets a
            // toast asking for shutdown first.
            if (canChangeZoneInfo?.canClick == true) {
                // An instance without a padCode gets no feedback at all from this click.
                if (viewModel.mCurShowCVM.value?.padCode?.isNotEmpty() == true) {
                    if (viewModel.mCurShowCVM.value?.canRenderStream() == true) {
                        ToastUtils.showShort(R.string.shutdown_before_change_zone)
                    } else {
                        Reporter.fire(REvent.ON_CLICK_HOME_ITEM_OP(viewModel.mCurShowCVM.value?.padCode, "changeZone", viewModel.mCurShowCVM.value?.supplierType, viewModel.mCurShowCVM.value?.equipmentId))
                        // The zone screen receives only the equipmentId, wrapped in ZoneExtras,
                        // and the sheet closes after it starts.
                        ChangeDcZoneActivity.startSelf(requireContext(),
                            ZoneExtras(viewModel.mCurShowCVM.value?.equipmentId))
                        dismiss()
                    }
                }
            }
        }

        //转包月
        binding.tvHourlyToMonthly.click {
            // A null instance returns from the click before dismiss, so the sheet stays open.
            H2mActivity.startSelf(requireContext(),
                viewModel.mCurShowCVM.value ?: return@click)
            dismiss()
        }
        //关机
        binding.shutdown.click {
            // Only supplierType "2" goes through the image update check and the turn-off pre-check
            // in showByteDanceDialog; every other supplier type goes straight to the dialog from
            // showBaiduDialog.
            if (viewModel.mCurShowCVM.value?.supplierType == "2") {
                // Reads imageResp as it is at click time; until setImageUpdateBtn has stored a
                // response this is false.
                var hasNewVersion = imageResp?.hasNewVersion == true
                if (hasNewVersion) {
                    // The lambda is the continuation passed to the image update prompt, so the
                    // shutdown dialog opens from inside that prompt's flow.
                    showImageUpdateDialog(
                        requireContext(),
                        this@HourlyBottomDialog,
                        lifecycleScope,
                        viewModel.mCurShowCVM.value,
                        imageResp?.latestImg?.imageId
                    ) {
                        showByteDanceDialog()
                    }
                } else {
                    showByteDanceDialog()
                }
            } else {
                showBaiduDialog()
            }
            // Reported when the button is tapped, before either confirmation has been answered.
            Reporter.fire(REvent.ON_CLICK_HOME_ITEM_OP(viewModel.mCurShowCVM.value?.padCode, "shutdown", viewModel.mCurShowCVM.value?.supplierType, viewModel.mCurShowCVM.value?.equipmentId))
        }
        //第一个按钮点击
        binding.tvDialogHomeCvmActionFirst.click {
            (it.tag as Runnable).run()
            // The Runnable stored in the tag runs first and may open dialogs of its own; the sheet
            // is dismissed only after it returns. updateCVMDetailUI must have tagged this button,
            // and it is only visible when a branch did so.
            dismiss()
        }
        binding.tvDialogHomeCvmActionSecond.click {
            (it.tag as Runnable).run()
            // Same pattern as the first action button, with its own Runnable from
            // updateCVMDetailUI.
            dismiss()
        }
        binding.tvDialogHomeCvmActionThird.click {
            (it.tag as Runnable).run()
            // Same pattern again; the Runnable here varies most between the status branches.
            dismiss()
        }
        binding.setTimingContainer.click {
            // Asks the view model for the boot time data; the dialog itself opens later from the
            // TimingBoot event observed in onViewCreated.
            viewModel.setCVMBootTime(it.tag as CloudVM)
        }
        //进入云机
        binding.clVmEnter.click {
            // The constructor callback is optional; without it the click only reports and closes
            // the sheet.
            onEnterVmCallback?.invoke()
            Reporter.fire(REvent.ON_CLICK_HOME_ITEM_OP(viewModel.mCurShowCVM.value?.padCode, "enter", viewModel.mCurShowCVM.value?.supplierType, viewModel.mCurShowCVM.value?.equipmentId))
            dismiss()
        }
        //重启
        binding.clVmReboot.click {
            // Read here but not passed to the dialog below.
            val padCode = viewModel.mCurShowCVM.value?.padCode
            // The confirm step below has two routes: isByteDancePod instances may first see the
            // image update prompt and then a second reboot confirmation from showChangeIpDialog,
            // while all others are rebooted at once.
            val messageAlertDialog = MessageAlertDialog(requireContext())
            messageAlertDialog.setMessage(getString(R.string.reboot_message))
                .setDialogTitle(getString(R.string.reboot_title))
                .setCancelClickListener(
                    ResUtil.getString(R.string.commons_cancel),
                    listener = { dialog, view ->
                        dialog.dismissDialog()
                    })
                .setConfirmClickListener(R.string.commons_reboot_cvm) { dialog, view ->
                    if (viewModel.mCurShowCVM.value?.isByteDancePod == true) {
                        var hasNewVersion = imageResp?.hasNewVersion == true
                        if (hasNewVersion) {
                            showImageUpdateDialog(
                                requireContext(),
                                this@HourlyBottomDialog,
                                lifecycleScope,
                                viewModel.mCurShowCVM.value,
                                imageResp?.latestImg?.imageId
                            ) {
                                // The callback reads mCurShowCVM again when the prompt finishes,
                                // so it needs a non-null instance at that moment.
                                showChangeIpDialog(viewModel.mCurShowCVM.value!!)
                            }
                        } else {
                            showChangeIpDialog(viewModel.mCurShowCVM.value!!)
                        }
                    } else {
                        // Expects a non-null instance at confirm time; the list holds exactly one
                        // VM.
                        viewModel.batchReboot(arrayListOf(viewModel.mCurShowCVM.value!!))
                        // Only this direct route reports here; the other route reports from
                        // showChangeIpDialog.
                        Reporter.fire(REvent.ON_CLICK_HOME_ITEM_OP(viewModel.mCurShowCVM.value?.padCode, "reboot", viewModel.mCurShowCVM.value?.supplierType, viewModel.mCurShowCVM.value?.equipmentId))
                    }
                    // Closes the confirmation in both routes, after any follow-up dialog has been
                    // opened.
                    dialog.dismissDialog()
                }
            // The background is set on the confirm view before showDialog, so the dialog appears
            // with it.
            messageAlertDialog.confirmTextView.setBackgroundResource(R.drawable.shape_rect_solid_red_primary_c46)
            messageAlertDialog.showDialog()
        }
        //上传文件
        binding.clVmUpload.click {
            // With no shown instance nothing happens and the sheet stays open.
            if (viewModel.mCurShowCVM.value != null) {
                Reporter.fire(REvent.ON_CLICK_HOME_ITEM_OP(viewModel.mCurShowCVM.value?.padCode, "upload", viewModel.mCurShowCVM.value?.supplierType, viewModel.mCurShowCVM.value?.equipmentId))
                // Opens the cloud space screen with 0, a one-element list of the current instance
                // and true.
                CloudSpaceActivity.startCloudSpaceActivity(requireActivity(),
                    0,
                    arrayListOf(viewModel.mCurShowCVM.value!!),
                    true)
                dismiss()
            }
        }
        //更换云机
        binding.clVmChange.click {
            // The tag is the CloudVM stored by updateCVMDetailUI; despite the variable name it is
            // the whole instance.
            val padCode = (it.tag as CloudVM)
            clickVMChange(padCode)
        }
        //重置云机
        binding.clVmReset.click {
            // Like boot and shutdown, a known newer image routes through the prompt first; with
            // imageResp still null the reset dialog opens directly.
            var hasNewVersion = imageResp?.hasNewVersion == true
            if (hasNewVersion) {
                showImageUpdateDialog(
                    requireContext(),
                    this@HourlyBottomDialog,
                    lifecycleScope,
                    viewModel.mCurShowCVM.value,
                    imageResp?.latestImg?.imageId
                ) {
                    showResetDialog()
                }
            } else {
                showResetDialog()
            }


        }
        //备份
        binding.clVmBackup.click {
            // The default MMKV instance persists the "do not show again" choice across launches.
            val mmkv = MMKV.defaultMMKV()
            // The key defaults to true, so the tip dialog appears until the user ticks the
            // checkbox once; after that each tap backs up at once and closes the sheet.
            if (!mmkv.getBoolean("SHOW_BACK_UP_DIALOG", true)) {
                // The request carries only the equipmentId of the tagged instance.
                viewModel.batchBackup(BaseCVMOperRequest(arrayListOf(((it.tag as CloudVM)).equipmentId)))
                // Closes the sheet here, and the return skips building the tip dialog.
                dismiss()
                return@click
            }
            // The confirm callback also receives the checkbox state; only a ticked box writes
            // false under the key.
            BaseConfirmTipsDialog(requireContext())
                .setCheckBoxText(R.string.commons_dont_hint_next_time)
                .setMessage(getString(R.string.shutdown_message))
                .setConfirmClickListener(
                    R.string.commons_confirm, callback = { dialog, view, isNotingHint ->
                        if (isNotingHint) {
                            // Written before the backup request, so the choice is kept even if the
                            // request fails.
                            mmkv.encode("SHOW_BACK_UP_DIALOG", false)
                        }
                        viewModel.batchBackup(BaseCVMOperRequest(arrayListOf(((it.tag as CloudVM)).equipmentId)))
                        dismiss()
                        dialog.dismissDialog()
                    }
                )
                .setCancelClickListener(R.string.commons_cancel, callback = { dialog, _ ->
                    dialog.dismissDialog()
                    this@HourlyBottomDialog.dismiss()
                })
                .setDialogTitle(getString(R.string.back_up_tips))
                .showDialog()
        }

        //开机需要设置开机时间的ICON点击ICON提示
        binding.tipsIcon.click {
            // Informational only: the cancel button has no text and a no-op listener, and the
            // confirm button just closes the dialog.
            BaseConfirmTipsDialog(requireContext())
                .setMessage(getString(R.string.start_up_tips))
                .setDialogTitle(getString(R.string.set_start_up_time))
                .setCancelClickListener(null) { _, _ -> }
                .setConfirmClickListener(R.string.i_know) { dialog, _ ->
                    dialog.dismissDialog()
                }
                .showDialog()
        }
    }

    /**
     * Read once on first use and then kept; a missing arguments bundle or key gives 0.
     */
    private val from: Int by lazy { arguments?.getInt(EXTRA_DIALOG_FROM, 0) ?: 0 }

    /**
     * Wires the views keyed by from, separate from those in setClick. It reads binding, so it must
     * run after onCreateView.
     */
    fun initData() {
        // The same button is labelled as a reset when opened from the backup flow and as quit
        // otherwise; the click handler below branches on the same test.
        binding.quitClick.text =
            if (from == SELECT_FROM_BACKUP) {
                getString(R.string.cvm_reset)
            } else {
                getString(R.string.quit_cvm)
            }

        // Visibility table for from. For example from = SELECT_FROM_RESTART hides group,
        // backRestore and rebootCvm, while the forbidden buttons keep whatever visibility the
        // layout gave them.
        when (from) {
            // Hides the restore and reboot entries and both forbidden buttons, leaving quitClick,
            // which carries the reset label for this case.
            SELECT_FROM_BACKUP -> {
                binding.backRestore.visibility = View.GONE
                binding.rebootCvm.visibility = View.GONE
                binding.forbiddenBackup.visibility = View.GONE
                binding.forbiddenRestore.visibility = View.GONE
            }

            // The same views as in the backup case are hidden; only the quit label and the quit
            // flow differ.
            SELECT_FROM_REMATCH -> {
                binding.backRestore.visibility = View.GONE
                binding.rebootCvm.visibility = View.GONE
                binding.forbiddenBackup.visibility = View.GONE
                binding.forbiddenRestore.visibility = View.GONE
            }

            // Hides the group and both forbidden buttons.
            SELECT_FROM_BACK_RESTORE -> {
                binding.group.visibility = View.GONE
                binding.forbiddenBackup.visibility = View.GONE
                binding.forbiddenRestore.visibility = View.GONE
            }

            // Hides the group, back-restore and reboot views.
            SELECT_FROM_RESTART -> {
                binding.group.visibility = View.GONE
                binding.backRestore.visibility = View.GONE
                binding.rebootCvm.visibility = View.GONE
            }

            else -> {
                // Every other value sets these three views visible explicitly, so a default layout
                // state does not matter here, and also hides rechargeVip.
                binding.backRestore.visibility = View.VISIBLE
                binding.rebootCvm.visibility = View.VISIBLE
                binding.group.visibility = View.VISIBLE
                binding.rechargeVip.visibility = View.GONE
            }
        }

        // Backup or restore in progress blocks the stop with a top toast; otherwise clickVMStop
        // runs. The return makes sure the "no active instance" toast below shows only when there
        // is no instance.
        binding.stopCvm.setOnClickListener {
            viewModel.mCurShowCVM.value?.let { mClickCVM ->
                if (ActiveManager.isBackuping(mClickCVM)
                    || ActiveManager.isRestore(mClickCVM)
                ) {
                    // The top toast needs an attached activity because it goes through
                    // mActivityInstance.
                    topLongToast(getString(R.string.backing_cannot_operation), Toast.LENGTH_SHORT)
                } else {
                    // clickVMStop chooses between the confirm dialog and the direct power-off.
                    clickVMStop(mClickCVM)
                }
                return@setOnClickListener
            }

            // Only reached when mCurShowCVM is null.
            showToast(getString(R.string.no_active_instance))
        }

        // Without an instance the tap only shows a failure toast; otherwise the from value picks
        // between the forced reset confirmation and a direct quit.
        binding.quitClick.setOnClickListener {
            // Checked before the branch, so both the reset flow and the quit flow start with a
            // shown instance.
            if (viewModel.mCurShowCVM.value == null) {
                // Reuses the quit failure text in both label variants.
                topLongToast(getString(R.string.quit_cvm_fail), Toast.LENGTH_SHORT)
                return@setOnClickListener
            }

            // Must test the same condition as the label above so the button does what its label
            // says.
            if (from == SELECT_FROM_BACKUP) {
                // Clears the mask color before the confirmation dialog opens.
                binding.venusMaskBottomDlg.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent))

                // The confirm step order is result, then finish the host activity, then dismiss
                // the sheet; the result must be set before finish so the caller receives
                // RESULT_BACK_FORCE_RESET.
                MessageAlertDialog(requireContext()).apply {
                    setDialogTitle(getString(R.string.backup_restore_list_title))
                    setMessage(getString(R.string.backup_reset_dialog))
                    setCancelClickListener(R.string.commons_cancel, null)
                    setConfirmClickListener(R.string.commons_confirm) { _, _ ->
                        setResult(RESULT_BACK_FORCE_RESET, null)

                        // Finishes the activity that hosts this sheet, if it is still attached.
                        venusFinish()

                        dismiss()
                    }
                    showDialog()
                }
            } else {
                // Quits only the shown instance; the success callback shows a long top toast, and
                // the failure callback does nothing.
                viewModel.mCurShowCVM.value?.let { cloudVm ->
                    viewModel.batchQuit(arrayListOf(cloudVm), {}, {
                        // Runs when the quit request completes, so the sheet must still be
                        // attached to an activity then, since requireActivity is used.
                        mActivityInstance.topLongToast(getString(R.string.quit_cvm_success), Toast.LENGTH_LONG)
                    }, true, true)
                }
                // Reported right after the request starts, without waiting for its result.
                Reporter.fire(
                    REvent.ON_CLICK_HOME_ITEM_OP(
                        viewModel.mCurShowCVM.value?.padCode, "quit",
                        viewModel.mCurShowCVM.value?.supplierType,
                        viewModel.mCurShowCVM.value?.equipmentId

                    )
                )
            }
        }

        // With an instance, opens the backup list with needDismissBottomDialog set to true;
        // without one, shows a toast. The report below fires in both cases.
        binding.forbiddenBackup.setOnClickListener {
            viewModel.mCurShowCVM.value?.also { cloudVM ->
                ShowBackUpRestoreListDialog(SELECT_TYPE_BACKUP).show(parentFragmentManager, needDismissBottomDialog = true)
            } ?: showToast(getString(R.string.select_instance))

            // The report uses safe calls, so with no instance it sends null fields.
            Reporter.fire(
                REvent.ON_CLICK_HOME_ITEM_OP(
                    viewModel.mCurShowCVM.value?.padCode, "backup",
                    viewModel.mCurShowCVM.value?.supplierType,
                    viewModel.mCurShowCVM.value?.equipmentId
                )
            )
        }

        // Same flow as the backup button, but the list opens in restore mode.
        binding.forbiddenRestore.setOnClickListener {
            viewModel.mCurShowCVM.value?.also { cloudVM ->
                val selectType = SELECT_TYPE_RESTORE
                // Shown through the parent fragment manager, not this fragment's child manager.
                ShowBackUpRestoreListDialog(selectType).show(parentFragmentManager, needDismissBottomDialog = true)
            } ?: showToast(getString(R.string.select_instance))

            Reporter.fire(
                REvent.ON_CLICK_HOME_ITEM_OP(
                    viewModel.mCurShowCVM.value?.padCode, "restore",
                    viewModel.mCurShowCVM.value?.supplierType,
                    viewModel.mCurShowCVM.value?.equipmentId
                )
            )
        }

        binding.changeDevice.setOnClickListener {
        }

        // Changing IP is done through the reboot confirmation; without an instance only a toast is
        // shown.
        binding.changeIp.setOnClickListener {
            viewModel.mCurShowCVM.value?.also { cloudVM ->
                clickVMChangeIp(cloudVM)
            } ?: showToast(getString(R.string.quit_cvm_fail))
        }

        // Reboots immediately through clickVMRestart without a confirmation dialog, then reports.
        binding.rebootCvm.setOnClickListener {
            viewModel.mCurShowCVM.value?.also { cloudVM ->
                clickVMRestart(cloudVM)
                // Fires only when an instance exists, since it is inside also.
                Reporter.fire(
                    REvent.ON_CLICK_HOME_ITEM_OP(
                        viewModel.mCurShowCVM.value?.padCode, "reboot",
                        viewModel.mCurShowCVM.value?.supplierType,
                        viewModel.mCurShowCVM.value?.equipmentId
                    )
                )
            } ?: showToast(getString(R.string.quit_cvm_fail))
        }

        // Since venusLaunch is called with false, the block always runs. Each tap adds another
        // observer of the lease info tied to the view lifecycle.
        binding.backRestore.setOnClickListener {
            viewModel.mCurShowCVM.value?.also { cloudVM ->
                venusLaunch(false) {
                    // A null lease value is ignored; otherwise isValidBackUpCloudPhone picks
                    // between BackUpManager and a restore with recover set to false.
                    viewModel.getLeaseInfo(cloudVM).live.observe(this@HourlyBottomDialog.viewLifecycleOwner) { leaseInfoBean ->
                        if (leaseInfoBean != null) {
                            if (leaseInfoBean.isValidBackUpCloudPhone()) {
                                // BackUpManager gets two callbacks: one finishes the host
                                // activity, the other restores with the recover flag it chooses.
                                BackUpManager.onBackClick(cloudVM, parentFragmentManager, {
                                    venusFinish()
                                }, { recover ->
                                    clickVMRestore(cloudVM, recover)
                                })
                            } else {
                                // Without a valid backup the restore runs with recover false,
                                // which clickVMRestore passes on unchanged.
                                clickVMRestore(cloudVM, false)
                            }
                        }
                    }
                }
            } ?: run {
                // Uses the Int overload of showToast.
                showToast(R.string.venus_please_select_instance)
            }
        }
    }

    /**
     * Called only from the stop button in initData, after the backup and restore checks there have
     * passed.
     */
    private fun clickVMStop(cloudVM: CloudVM) {
        // Baidu, ByteDance and Tencent pods stop through a confirm dialog that supplies a
        // progress value. Every other type stops at once through batchSetPowerState with power
        // state 0.
        if (cloudVM.isBaiduPod || cloudVM.isByteDancePod || cloudVM.isTencentPod) {
            // Shown in this fragment's child manager, so it lives inside this sheet.
            StopConfirmDialog().apply {
                setOnConfirm { progress ->
                    updatePowerState(cloudVM, 0, progress).live.observe(this@HourlyBottomDialog.viewLifecycleOwner) {
                        // This check runs on each value the live result emits.
                        if (!GmsUtils.isSupportGms(cloudVM.clusterId) && cloudVM.isByteDancePod) {
                            return@observe
                        }
                    }
                }
            }.show(childFragmentManager)
            // The early return also skips the report at the end of the method, so stops made
            // through the confirm dialog are not reported here.
            return
        }
        // The first callback runs removeConnection for the instance and the second is empty.
        viewModel.batchSetPowerState(arrayListOf(cloudVM), 0, {
            removeConnection(cloudVM)
        }, {})
        // Only this direct route sends the "shutoff_pod" report.
        Reporter.fire(
            REvent.ON_CLICK_HOME_ITEM_OP(
                viewModel.mCurShowCVM.value?.padCode, "shutoff_pod",
                viewModel.mCurShowCVM.value?.supplierType,
                viewModel.mCurShowCVM.value?.equipmentId

            )
        )
    }

    /**
     * Reached through the change button, and clickVMChange takes the tagged instance, but the
     * routing below reads mCurShowCVM. Without a shown instance only the report is sent.
     */
    private fun clickVMChange(cloudVM: CloudVM) {
        // Reported before any dialog opens and before the type checks.
        Reporter.fire(
            REvent.ON_CLICK_HOME_ITEM_OP(
                viewModel.mCurShowCVM.value?.padCode, "change",
                viewModel.mCurShowCVM.value?.supplierType,
                viewModel.mCurShowCVM.value?.equipmentId
            )
        )
        // The checks run in a fixed order and the first match returns. For example an instance
        // with both isBaiduPod and isByteDancePod true takes the first branch, and one with none
        // of the five flags gets no dialog.
        viewModel.mCurShowCVM.value?.let { mCurShowCVM ->
            Log.e(
                "MonthlyBottomDialog",
                "isLingYiPod:" + mCurShowCVM.isLingYiPod + " isBaiduPod:" + mCurShowCVM.isBaiduPod + " isByteDancePod:"
                        + mCurShowCVM.isByteDancePod + " isLocalStorage:" + mCurShowCVM.isLocalStorage + " isTencentPod:"
                        + mCurShowCVM.isTencentPod
            )
            // For these two types the advanced dialog depends on the user's whitelist flags; a
            // null user info counts as not whitelisted.
            if (mCurShowCVM.isLingYiPod || mCurShowCVM.isBaiduPod) {
                val currentUserInfo: UserInfoResponse.DataBean? = UserManager.currentUserInfo
                // Users on either replacement whitelist get the advanced change dialog
                showChangeDeviceDialog(
                    mCurShowCVM,
                    currentUserInfo?.getReplacementWhiteUser() == true
                            || currentUserInfo?.getBaiduReplacementWhiteUser() == true
                )
                return
            }
            if (mCurShowCVM.isByteDancePod) {
                // This type always gets the advanced dialog, whatever the user's whitelist state.
                showChangeDeviceDialog(mCurShowCVM, true)
                return
            }
            if (mCurShowCVM.isLocalStorage) {
                // Local-storage instances get the simple confirmation.
                showChangeDeviceDialog(mCurShowCVM, false)
                return
            }
            if (mCurShowCVM.isTencentPod) {
                // Reached only when none of the checks above matched first.
                showChangeDeviceDialog(mCurShowCVM, false)
            }
        }
    }

    /**
     * Both variants end in autoNewDevice, but only the advanced one passes a recover flag chosen
     * by the user.
     */
    private fun showChangeDeviceDialog(mCurShowCVM: CloudVM, showAdvanced: Boolean) {
        // The advanced dialog goes through XPopup and is skipped silently if the fragment has no
        // context at that moment.
        if (showAdvanced) {
            context?.let {
                // The recover flag from the notice dialog goes straight to autoNewDevice, and the
                // sheet closes after the request starts.
                XPopup.Builder(it).asCustom(ChangeDeviceNoticeDialog(it) { recover ->
                    viewModel.autoNewDevice(mCurShowCVM, recover)
                    dismiss()
                }).show()
            }
            // Keeps the simple dialog from opening as well.
            return
        }
        // The simple variant needs requireContext, so the fragment must still be attached.
        MessageAlertDialog(requireContext()).apply {
            // The message comes from getChangeDevicesText, the same text used by
            // showAutoNewDeviceDialog.
            setMessage(getChangeDevicesText())
            setDialogTitle(ResUtil.getString(R.string.change_device_title))
            setCancelClickListener(R.string.commons_cancel, null)
            // Closes the confirmation, requests a new device without a recover flag, then closes
            // the sheet.
            setConfirmClickListener(ResUtil.getString(R.string.agree_change_device)) { dialog, _ ->
                dialog.dismissDialog()
                viewModel.autoNewDevice(mCurShowCVM)
                this@HourlyBottomDialog.dismiss()
            }
        }.showDialog()
    }

    /**
     * Serves both the change-IP action and the second confirmation of the reboot button;
     * cancelling only closes this dialog and leaves the sheet as it is.
     */
    private fun showChangeIpDialog(cloudVm: CloudVM) {
        // Uses the same title and message as the reboot confirmation in setClick.
        MessageAlertDialog(requireContext()).apply {
            setMessage(getString(R.string.reboot_message))
            setDialogTitle(getString(R.string.reboot_title))

            setCancelClickListener(ResUtil.getString(R.string.commons_cancel)) { dialog, _ ->
                dialog.dismissDialog()
            }

            // The reboot targets the cloudVm argument, while the report reads mCurShowCVM; both
            // are the same only while that instance is still shown.
            setConfirmClickListener(R.string.commons_reboot_cvm) { dialog, _ ->
                viewModel.batchReboot(arrayListOf(cloudVm))
                Reporter.fire(
                    REvent.ON_CLICK_HOME_ITEM_OP(
                        viewModel.mCurShowCVM.value?.padCode, "reboot",
                        viewModel.mCurShowCVM.value?.supplierType,
                        viewModel.mCurShowCVM.value?.equipmentId

                    )
                )
                dialog.dismissDialog()
            }
            // The red background is set on the confirm view before the dialog is shown.
            confirmTextView.setBackgroundResource(R.drawable.shape_rect_solid_red_primary_c46)
        }.showDialog()
    }

    /**
     * Runs a turn-off pre-check on the server before showing the shutdown confirmation, and needs
     * a non-null mCurShowCVM when called.
     */
    private fun showByteDanceDialog() {
        // The same request object is read again in the failure branch to know which ids to reset.
        val request = BaseCVMOperRequest(
            equipmentIdList = mutableListOf(viewModel.mCurShowCVM.value!!.equipmentId)
        )
        // Disabled while the pre-check is in flight so repeated taps cannot start several checks;
        // both outcomes enable it again.
        binding.shutdown.isEnabled = false
        lifecycleScope.launch {
            // Uses httpCall2 without the false argument that the other requests in this class
            // pass.
            val v = httpCall2 {
                batchPadTurnOffCheckResponse(request)
            }
            // On success the confirmation text includes dataSizeUsed from the response; a null
            // value gives the text "null" through toString.
            if (v.isOk()) {
                binding.shutdown.isEnabled = true
                // The cancel action posts the same delete event as the delete button, so choosing
                // it asks for deletion rather than only closing the dialog.
                DialogPacks.shutdownConfirmDialog(
                    requireContext(),
                    StringUtils.getString(
                        R.string.data_backup_reminder_message,
                        v.data?.dataSizeUsed.toString()
                    ),
                    onCancel = {
                        GlobalEventBus.getInstance().publisher.post(
                            EventMessage("delete_cvm_action").apply {
                                bundle.putParcelable(
                                    "cvm_data_extra", viewModel.mCurShowCVM.value)
                            }
                        )
                        it.dismiss()
                        this@HourlyBottomDialog.dismissAllowingStateLoss()
                    },
                    onConfirm = {
                        if (!it.binding.cbWarning.isChecked) {
                            // The warning checkbox must be ticked before the shutdown is sent;
                            // otherwise only this toast appears and the dialogs stay open.
                            ToastUtils.showLong(R.string.checkbox_notice)
                        } else {
                            // The request carries the current instance's id plus a second argument
                            // of true; no dialog is passed to the view model.
                            viewModel.batchShutdown(
                                null, BaseCVMOperRequest(
                                    equipmentIdList = mutableListOf(viewModel.mCurShowCVM.value!!.equipmentId),
                                    true
                                )
                            )
                            // Stored only after the user confirms with the checkbox ticked.
                            VMOSMMKV.Default.isBackupWhenShutdownNoticeChecked = true
                            // Closes the confirmation, then the sheet with
                            // dismissAllowingStateLoss, which does not fail if the state was
                            // already saved.
                            it.dismiss()
                            this@HourlyBottomDialog.dismissAllowingStateLoss()
                        }
                    }
                )
            } else {
                // Enabled again first so the button works whatever the failure was.
                binding.shutdown.isEnabled = true
                // Each id in the request gets local status 100 through updateVmStatus before the
                // error is examined.
                request.equipmentIdList?.forEach {
                    viewModel.updateVmStatus(it.toInt(), 100)
                }
                // Code 1026 gets a dialog whose confirm opens cloud space instead of shutting
                // down; any other code gets only a retry toast.
                if (v.code == 1026) {
                    // A null dataSizeUsed is shown as "-" in this message.
                    DialogPacks.shutdownConfirmDialog(
                        requireContext(),
                        StringUtils.getString(
                            R.string.stop_billing_insufficient_space_message,
                            v.data?.dataSizeUsed?.toString() ?: "-"
                        ),
                        StringUtils.getString(R.string.add_storage),
                        onCancel = {
                            GlobalEventBus.getInstance().publisher.post(
                                EventMessage("delete_cvm_action").apply {
                                    bundle.putParcelable(
                                        "cvm_data_extra", viewModel.mCurShowCVM.value)
                                }
                            )
                            it.dismiss()
                            this@HourlyBottomDialog.dismissAllowingStateLoss()
                        },
                        onConfirm = {
                            if (!it.binding.cbWarning.isChecked) {
                                // Same checkbox rule as the success path: nothing happens until it
                                // is ticked.
                                ToastUtils.showLong(R.string.checkbox_notice)
                            } else {
                                // Starts cloud space with requireContext of this sheet, before
                                // closing both dialogs.
                                CloudSpaceActivity.startCloudSpaceActivity(this@HourlyBottomDialog.requireContext())
                                VMOSMMKV.Default.isBackupWhenShutdownNoticeChecked = true
                                it.dismiss()
                                this@HourlyBottomDialog.dismissAllowingStateLoss()
                            }
                        }
                    )
                } else {
                    // The sheet stays open so the user can try again.
                    ToastUtils.showLong(R.string.please_retry)
                }
            }
        }
    }

    /**
     * Builds a pair of message text and cancel-button label. With no lastBackupTime, the message
     * warns of no backup and the cancel button reads as a forced shutdown; with one, the message
     * includes that time and the cancel button reads as shutting down without a new backup.
     */
    private fun showBaiduDialog() {
        val message = if (TextUtils.isEmpty(viewModel.mCurShowCVM.value?.lastBackupTime)) {
            ResUtil.getString(R.string.home_cvm_shutdown_message_not_backup) to
                    ResUtil.getString(R.string.home_cvm_force_shutdown)
        } else {
            ResUtil.getString(
                R.string.home_cvm_shutdown_message_backed_up,
                viewModel.mCurShowCVM.value?.lastBackupTime
            ) to ResUtil.getString(R.string.home_cvm_shutdown_and_not_backup)
        }
        // The cancel button shuts down and the confirm button backs up. The dialog itself is
        // handed to batchShutdown, while the backup path closes it here.
        val dialog = MessageAlertDialog(requireContext())
        // message.first is the body text; message.second becomes the cancel-button label.
        dialog.setMessage(message.first)
            .setDialogTitle(R.string.home_cvm_shutdown_title)
            .setCancelClickListener(message.second) { alertDialog, _ ->
                if (viewModel.mCurShowCVM.value == null) return@setCancelClickListener
                // Both buttons return early when the instance vanished meanwhile, and the dialog
                // then stays open.
                viewModel.batchShutdown(
                    alertDialog, BaseCVMOperRequest(
                        equipmentIdList = mutableListOf(viewModel.mCurShowCVM.value!!.equipmentId)
                    )
                )
            }
            .setConfirmClickListener(R.string.home_cvm_backup_data) { alertDialog, _ ->
                if (viewModel.mCurShowCVM.value == null) return@setConfirmClickListener
                // Only the backup is requested here; the shutdown is not also triggered from this
                // button.
                viewModel.batchBackup(
                    BaseCVMOperRequest(
                        equipmentIdList = arrayListOf(viewModel.mCurShowCVM.value!!.equipmentId)
                    )
                )
                // Closes the dialog but not the sheet.
                alertDialog.dismissDialog()
            }
        // The primary background is set on the confirm view before the dialog is shown.
        dialog.confirmTextView
            .setBackgroundResource(R.drawable.shape_rect_solid_primary_c46)
        dialog.showDialog()
    }

    /**
     * Called from updateCVMDetailUI after the unauthorized branch, so it can override clVmChange's
     * enabled state but not its visibility.
     */
    private fun initChangeDeviceUI() {
        // Skips all work when the fragment is not attached, since the string and view calls below
        // need it.
        if (!isAdded) {
            return
        }
        val curCvm = viewModel.mCurShowCVM.value
        // The free replacement quota comes from the common config; a missing config or field
        // disables the change button.
        val totalCount = VmosHelper.getCommonConfig()?.replacementFreecount
        if (curCvm == null || totalCount == null) {
            binding.clVmChange.disable()
            return
        }
        // Formats the tip with the used count and the quota.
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

    /**
     * Called for every new mCurShowCVM value and after opInfo arrives. Each call first resets
     * shared views, then lets one status branch add buttons and texts, and ends with the timing
     * reboot rows and the authorized-mode restrictions.
     */
    private fun updateCVMDetailUI(curShowCVM: CloudVM) {
        binding.run {
            this.tvDialogHomeCvmName.text = curShowCVM.padName
            // A null subCode formats as an empty id after the prefix.
            this.tvDialogHomeCvmCode.text =
                ResUtil.getString(R.string.commons_id_prefix, curShowCVM.subCode.orEmpty())
            // The server room row is filled and shown only for a non-blank dcName; this method
            // never hides it.
            val dcName = curShowCVM.dcName
            if (!dcName.isNullOrBlank()) {
                binding.tvServerRoom.text = curShowCVM.dcName
                binding.tvServerRoom.visible()
            }
            // Uptime is the current time minus bootTime in milliseconds. For example a bootTime 90
            // minutes ago gives 5,400,000 ms, formatted with the day, hour and minute patterns.
            this.tvDialogHomeCvmOnlineTime.text =
                ResUtil.getString(
                    R.string.commons_cvm_online_time,
                    FormatterUtils.formatTimeMillisWithDDhhmm(
                        System.currentTimeMillis() - curShowCVM.bootTime,
                        ResUtil.getString(R.string.commons_day_format),
                        ResUtil.getString(R.string.commons_hour_format),
                        ResUtil.getString(R.string.commons_minute_format)
                    )
                )
            // Id, copy and uptime views are shown again here because the shut-down branch hides
            // them; without this reset a previous shut-down drawing would leave them hidden.
            this.tvDialogHomeCvmCode.visibility = View.VISIBLE
            this.copyId.visibility = View.VISIBLE
            this.tvDialogHomeCvmOnlineTime.visibility = View.VISIBLE
            // All three action buttons start hidden; only the status branches below show the ones
            // they give a Runnable to.
            this.tvDialogHomeCvmActionFirst.visibility = View.GONE
            this.tvDialogHomeCvmActionSecond.visibility = View.GONE
            this.tvDialogHomeCvmActionThird.visibility = View.GONE
            // 重命名
            this.renameIcon.tag = curShowCVM
            this.clVmBackup.tag = curShowCVM
            this.ivDelete.tag = curShowCVM
            this.clVmChange.tag = curShowCVM
            this.setTimingContainer.tag = curShowCVM
            // Shutdown and backup start hidden; the 100/101 branch without a backup or restore
            // task shows them again, and the branch above 107 shows shutdown.
            this.shutdown.visibility = View.GONE
            this.clVmBackup.visibility = View.GONE

            val isSupplier2 = curShowCVM.supplierType == "2"
            // The same rule as in the observer in onViewCreated, applied again for each redraw.
            this.setTimingContainer.setVisible(VmosHelper.getCommonConfig()?.appointmentStartupSwitch == true && !isSupplier2)
            // Delete starts hidden and is shown only by the 100/101 branch and the 2, 4, 5 branch.
            this.ivDelete.visibility = View.GONE
            // startupTime is read as epoch milliseconds and formatted as a full date-time; null
            // shows the "not set" text.
            if (curShowCVM.startupTime != null) {
                val time = curShowCVM.startupTime!!
                this.timeText.text = TimeUtils.date2String(Date(time), "yyyy-MM-dd HH:mm:ss")
            } else {
                this.timeText.text = ResUtil.getString(R.string.un_setting)
            }
            // The enter button is shown only while the instance can render a stream.
            this.clVmEnter.visibleOrGone(curShowCVM.canRenderStream())
            // Unauthorized instances get rename, upload and reset, and the conditional transfer,
            // reboot and change buttons. Authorized instances skip this block, and the final
            // restriction hides these views again.
            if (!curShowCVM.isAuthorized) {
                this.renameIcon.visible()
                this.clVmUpload.visible()
                this.clVmReset.visible()
                this.tvHourlyToMonthly.visibleOrGone(
                    curShowCVM.monthTransferSwitch == true
                            && curShowCVM.canRenderStream())
                this.clVmReboot.visibleOrGone(curShowCVM.canRenderStream())
                this.tvRebootTip.visibleOrInvisible(curShowCVM.isByteDancePod)
                // Reset is hidden when the instance cannot render a stream or when its
                // authorizedUserId equals the current user's id.
                if (!curShowCVM.canRenderStream() || curShowCVM.authorizedUserId == UserManager.getCurrentUserInfo()?.userId) {
                    this.clVmReset.visibility = View.GONE
                }
                // Change is offered only for status 1; the 102 and 103 branches later hide it
                // again.
                this.clVmChange.visibleOrGone(curShowCVM.status == 1)
            }
            val replaceUrl =
                "https://api.vendor.example/pages/Device/replace?equipmentId=${curShowCVM.equipmentId}"
            // The equipmentId travels inside the OpType to the started activity; the opInfo lookup
            // in setDynamicBtn uses only the class name.
            val replaceType = OpType.changeConfig(curShowCVM.equipmentId.toString())
            // Same helper for three buttons; each gets its tip, container and icon from the OpType
            // and the matching opInfo entry.
            this@HourlyBottomDialog.setDynamicBtn(
                replaceType,
                this.tvVmReplaceTip,
                this.clVmReplace,
                this.ivVmReplace,
                replaceUrl
            )

            // Passes no url because this type opens ChangeConfigActivity in setDynamicBtn.
            val upOrDownType = OpType.upOrDownConfig(curShowCVM.equipmentId.toString())
            this@HourlyBottomDialog.setDynamicBtn(
                upOrDownType,
                this.tvVmUpOrDownConfigTip,
                this.clVmUpOrDownConfig,
                this.ivVmUpOrDownConfig,
                null
            )

            val videoUrl =
                "https://api.vendor.example/pages/Device/videoChangeOpType?equipmentId=${curShowCVM.equipmentId}"
            // A single object type; its button ends in the web view with the url built just above.
            val videoType = OpType.videoChangeOpType
            this@HourlyBottomDialog.setDynamicBtn(
                videoType,
                this.tvVideoCustomizeTip,
                this.clVideoCustomize,
                this.ivVideoCustomize,
                videoUrl
            )

            // Depends on opInfo, so it changes after the fetch completes.
            setDcUI(curShowCVM)

            // Loads the Android version icon through GlideUtils on each redraw.
            GlideUtils.load(this.androidLogo, curShowCVM.androidVersionAvatar)

            // Runs after the unauthorized block, so for an unauthorized instance the enabled state
            // of clVmChange comes from the replacement quota.
            initChangeDeviceUI()
            // Shown by default; the 106 and 107 branches hide it and the branch above 107 shows it
            // only when canOp is true.
            this.bottomContainer.visible()
            val statusConfig = curShowCVM.statusConfig
            // The status text defaults to the server copywriting; the 100/101 and 2, 4, 5 branches
            // replace it.
            this.tvDialogHomeCvmStatusValue.text = statusConfig?.copywriting
            // Starts an image version request on every redraw of a matching instance.
            this@HourlyBottomDialog.setImageUpdateBtn(curShowCVM)
            // The outer status picks the family: 1 and 3 go through the cvmStatus table, 2, 4 and
            // 5 show the shut-down layout, and other values keep only the base state set above.
            when (curShowCVM.status) {
                1, 3 -> {
                    when (curShowCVM.cvmStatus) {
                        // Only the text color changes; buttons keep the base state.
                        99 -> {
                            this.tvDialogHomeCvmStatusValue.setTextColor(
                                ResUtil.getColor(R.color.primary)
                            )
                        }

                        // Delete shows here in all cases. A backup or restore task shows a task
                        // state with its own buttons and keeps shutdown hidden, while no such task
                        // shows shutdown and backup.
                        100, 101 -> {

                            this.ivDelete.visibility = View.VISIBLE
                            var stateValue = ResUtil.getString(R.string.home_cvm_status_normal)

                            // Defaults to the retry label; only a backup failure caused by low
                            // space changes it.
                            var tvThirdText: String = ResUtil.getString(R.string.commons_retry)
                            val tvThirdBgResId: Int
                            val tvThirdTextColor: Int = ResUtil.getColor(R.color.white)

                            var stateValueColor = ResUtil.getColor(R.color.primary)

                            // Task type 4 is treated as backup and 3 as restore, as isBackup shows
                            // below; other types skip the task UI.
                            if (curShowCVM.taskType == 4 || curShowCVM.taskType == 3) {
                                when (curShowCVM.taskStatus) {
                                    // Failure states 3, 4 and 7 turn the text red and always offer
                                    // cancel as the first button and retry or grow-space as the
                                    // third.
                                    3, 4, 7 -> {
                                        val isBackup = curShowCVM.taskType == 4
                                        var isNeedGrowSpace = false

                                        stateValueColor = ResUtil.getColor(R.color.red_primary)

                                        if (isBackup) {
                                            //备份
                                            if (TextUtils.equals(curShowCVM.taskResult, "云空间不足") || curShowCVM.taskResult?.contains(
                                                    "\"code\":1026"
                                                ) == true
                                            ) {
                                                isNeedGrowSpace = true
                                                stateValue =
                                                    ResUtil.getString(R.string.home_cvm_dialog_backup_failure_by_cloud_space_not_enough)

                                            } else {
                                                stateValue =
                                                    ResUtil.getString(R.string.home_cvm_dialog_backup_failure)
                                            }

                                        } else {
                                            //恢复
                                            stateValue =
                                                ResUtil.getString(R.string.home_cvm_dialog_restore_failure)
                                        }

                                        //取消
                                        this.tvDialogHomeCvmActionFirst.visibility = View.VISIBLE
                                        this.tvDialogHomeCvmActionFirst.setBackgroundResource(R.drawable.shape_rect_solid_red_primary_c46)
                                        this.tvDialogHomeCvmActionFirst.setTextColor(
                                            ResUtil.getColor(
                                                R.color.white
                                            )
                                        )
                                        this.tvDialogHomeCvmActionFirst.text = ResUtil.getString(
                                            R.string.commons_cancel
                                        )
                                        // Cancelling clears the task details for this instance
                                        // through cleanDeviceTaskDetail.
                                        this.tvDialogHomeCvmActionFirst.tag = Runnable {
                                            this@HourlyBottomDialog.viewModel.cleanDeviceTaskDetail(
                                                BaseSingleCVMOperRequest(arrayListOf(curShowCVM.equipmentId))
                                            )
                                        }

                                        //重试
                                        this.tvDialogHomeCvmActionThird.visibility = View.VISIBLE
                                        // A low-space failure gets the primary background, others
                                        // the yellow one.
                                        tvThirdBgResId = if (isNeedGrowSpace) {
                                            R.drawable.shape_rect_solid_primary_c46
                                        } else {
                                            R.drawable.shape_rect_solid_yellow_primary_c46
                                        }
                                        this.tvDialogHomeCvmActionThird.setBackgroundResource(
                                            tvThirdBgResId
                                        )
                                        this.tvDialogHomeCvmActionThird.setTextColor(
                                            tvThirdTextColor
                                        )
                                        // Example: a backup failing for low space shows the
                                        // grow-space label, and its Runnable clears the task and
                                        // opens cloud space; any other backup failure keeps the
                                        // retry label and backs up again.
                                        if (isNeedGrowSpace) {
                                            tvThirdText =
                                                ResUtil.getString(R.string.commons_goto_grow_cloud_space)
                                        }
                                        this.tvDialogHomeCvmActionThird.text = tvThirdText
                                        // The Runnable captures isBackup and isNeedGrowSpace as
                                        // they are now, so it acts on this drawing even if the
                                        // instance changes later.
                                        this.tvDialogHomeCvmActionThird.tag = Runnable {
                                            if (isBackup) {
                                                if (isNeedGrowSpace) {
                                                    //清理
                                                    this@HourlyBottomDialog.viewModel.cleanDeviceTaskDetail(
                                                        BaseSingleCVMOperRequest(arrayListOf(curShowCVM.equipmentId))
                                                    )
                                                    //跳转云空间
                                                    CloudSpaceActivity.startCloudSpaceActivity(
                                                        requireContext()
                                                    )
                                                } else {
                                                    //重试备份
                                                    this@HourlyBottomDialog.viewModel.batchBackup(
                                                        BaseCVMOperRequest(arrayListOf(curShowCVM.equipmentId))
                                                    )
                                                }
                                            } else {
                                                //重试恢复
                                                this@HourlyBottomDialog.viewModel.retryRestoreCVM(
                                                    BaseCVMOperRequest(arrayListOf(curShowCVM.equipmentId))
                                                )
                                            }
                                        }

                                        // Only restore failures offer auto new device as the
                                        // second button. The auto-new-device callback then retries
                                        // the restore for the same equipmentId.
                                        if (!isBackup) {
                                            //自动新机
                                            this.tvDialogHomeCvmActionSecond.visibility =
                                                View.VISIBLE
                                            this.tvDialogHomeCvmActionSecond.text =
                                                ResUtil.getString(R.string.home_cvm_dialog_auto_new_device)
                                            this.tvDialogHomeCvmActionSecond.setTextColor(
                                                ResUtil.getColor(R.color.white)
                                            )
                                            this.tvDialogHomeCvmActionSecond.setBackgroundResource(R.drawable.shape_rect_solid_primary_c46)
                                            this.tvDialogHomeCvmActionSecond.tag = Runnable {
                                                // The confirmation dialog runs the lambda only after
                                                // the user agrees.
                                                showAutoNewDeviceDialog(curShowCVM) {
                                                    this@HourlyBottomDialog.viewModel.autoNewDevice(
                                                        curShowCVM
                                                    ) {
                                                        this@HourlyBottomDialog.viewModel.retryRestoreCVM(
                                                            BaseCVMOperRequest(arrayListOf(curShowCVM.equipmentId))
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                        // Sets the second button's visibility from isBackup once
                                        // more, so a backup failure leaves it hidden.
                                        ViewUtils.setVisible(this.tvDialogHomeCvmActionSecond, !isBackup)
                                    }

                                    // Success (taskStatus 2) turns the text green. A backup shows
                                    // the backup size; a restore shows the restore message.
                                    2 -> {
                                        //成功
                                        stateValueColor = ResUtil.getColor(R.color.green_primary)
                                        if (curShowCVM.taskType == 4) {
                                            //备份
                                            val jo = GsonUtil.jsonToObject(
                                                curShowCVM.taskResult,
                                                JsonObject::class.java
                                            )
                                            // The size comes from the fileSize field of the
                                            // taskResult JSON; if parsing gives null, the size
                                            // string is empty.
                                            val sizeString = if (jo != null) {
                                                FormatterUtils.autoFormatFileSizeEndWith1Suffix(jo["fileSize"].asLong)
                                            } else {
                                                ""
                                            }
                                            stateValue = ResUtil.getString(
                                                R.string.home_cvm_dialog_backup_success,
                                                sizeString
                                            )
                                        } else {
                                            //恢复
                                            stateValue =
                                                ResUtil.getString(R.string.home_cvm_dialog_restore_success)
                                        }

                                        // Only a successful backup offers shutdown as the first
                                        // button, through a warning dialog whose both buttons also
                                        // close the sheet.
                                        if (curShowCVM.taskType == 4) {
                                            //关机
                                            this.tvDialogHomeCvmActionFirst.visibility = View.VISIBLE
                                            this.tvDialogHomeCvmActionFirst.setBackgroundResource(R.drawable.shape_rect_solid_red_primary_c46)
                                            this.tvDialogHomeCvmActionFirst.setTextColor(
                                                ResUtil.getColor(
                                                    R.color.white
                                                )
                                            )
                                            this.tvDialogHomeCvmActionFirst.text =
                                                ResUtil.getString(R.string.commons_shutdown)
                                            // Inside the Runnable the warning passes itself to
                                            // batchShutdown and then closes itself and the sheet.
                                            this.tvDialogHomeCvmActionFirst.tag =
                                                Runnable {
                                                    BaseConfirmWarringDialog(requireContext())
                                                        .setMessage(getString(R.string.shutdown_message))
                                                        .setConfirmClickListener(
                                                            R.string.commons_shutdown
                                                        ) { dialog, _ ->
                                                            this@HourlyBottomDialog.viewModel.batchShutdown(
                                                                dialog,
                                                                BaseCVMOperRequest(arrayListOf(curShowCVM.equipmentId))
                                                            )
                                                            dialog.dismissDialog()
                                                            this@HourlyBottomDialog.dismiss()
                                                        }
                                                        .setCancelClickListener(
                                                            R.string.commons_cancel
                                                        ) { dialog, _ ->
                                                            dialog.dismissDialog()
                                                            this@HourlyBottomDialog.dismiss()
                                                        }
                                                        .setDialogTitle(
                                                            getString(
                                                                R.string.home_cvm_shutdown_title
                                                            )
                                                        )
                                                        .showDialog()
                                                }
                                        }


                                        // The third button always appears on success; its label
                                        // and action differ by task type below.
                                        this.tvDialogHomeCvmActionThird.visibility = View.VISIBLE
                                        this.tvDialogHomeCvmActionThird.setBackgroundResource(R.drawable.shape_rect_solid_primary_c46)
                                        this.tvDialogHomeCvmActionThird.setTextColor(
                                            ResUtil.getColor(
                                                R.color.white
                                            )
                                        )
                                        // After a backup, finish only clears the task details.
                                        // After a restore, reboot opens a confirmation and reboots
                                        // only from the callback of cleanDeviceTaskDetail.
                                        if (curShowCVM.taskType == 4) {
                                            //完成
                                            this.tvDialogHomeCvmActionThird.text =
                                                ResUtil.getString(R.string.commons_finish)
                                            // Finish clears the task through cleanDeviceTaskDetail
                                            // and starts nothing else.
                                            this.tvDialogHomeCvmActionThird.tag = Runnable {
                                                this@HourlyBottomDialog.viewModel.cleanDeviceTaskDetail(
                                                    BaseSingleCVMOperRequest(arrayListOf(curShowCVM.equipmentId))
                                                )
                                            }
                                        } else {
                                            //重启
                                            this.tvDialogHomeCvmActionThird.text =
                                                ResUtil.getString(R.string.commons_reboot)
                                            // The reboot waits for the task cleanup callback, so
                                            // the instance is not rebooted before its task details
                                            // are cleared.
                                            this.tvDialogHomeCvmActionThird.tag = Runnable {
                                                val messageDialog = MessageAlertDialog(requireContext())
                                                messageDialog
                                                    .setMessage(getString(R.string.reboot_message))
                                                    .setDialogTitle(getString(R.string.reboot_title))
                                                    .setCancelClickListener(
                                                        ResUtil.getString(
                                                            R.string.commons_cancel
                                                        )
                                                    ) { dialog, _ ->
                                                        dialog.dismissDialog()
                                                    }
                                                    .setConfirmClickListener(R.string.commons_reboot_cvm) { dialog, _ ->
                                                        this@HourlyBottomDialog.viewModel.cleanDeviceTaskDetail(
                                                            BaseSingleCVMOperRequest(arrayListOf(curShowCVM.equipmentId))
                                                        ) {
                                                            this@HourlyBottomDialog.viewModel.batchReboot(
                                                                arrayListOf(curShowCVM)
                                                            )
                                                        }
                                                        dialog.dismissDialog()
                                                    }
                                                // Red background on the confirm view, as in the
                                                // other reboot dialogs.
                                                messageDialog.confirmTextView.setBackgroundResource(
                                                    R.drawable.shape_rect_solid_red_primary_c46
                                                )
                                                messageDialog.showDialog()
                                            }
                                        }
                                    }

                                    // Pending (0) and running (1) tasks turn the text yellow and
                                    // choose the wait or executing text by task type. Only a
                                    // backup gets buttons: shutdown without backup, and cancel.
                                    0, 1 -> {
                                        stateValueColor = ResUtil.getColor(R.color.yellow_primary)
                                        if (curShowCVM.taskStatus == 0) {
                                            stateValue = if (curShowCVM.taskType == 4) {
                                                //备份
                                                ResUtil.getString(R.string.home_cvm_dialog_backup_wait)
                                            } else {
                                                //恢复
                                                ResUtil.getString(R.string.home_cvm_dialog_restore_wait)
                                            }
                                        } else {
                                            stateValue = if (curShowCVM.taskType == 4) {
                                                //备份
                                                ResUtil.getString(R.string.home_cvm_dialog_backup_executing)
                                            } else {
                                                //恢复
                                                ResUtil.getString(R.string.home_cvm_dialog_restore_executing)
                                            }
                                        }

                                        // A pending or running restore shows the status text with
                                        // no action buttons.
                                        if (curShowCVM.taskType == 4) {
                                            //取消并不备份关机
                                            this.tvDialogHomeCvmActionFirst.visibility = View.VISIBLE
                                            this.tvDialogHomeCvmActionFirst.text =
                                                ResUtil.getString(R.string.home_cvm_shutdown_and_not_backup)
                                            this.tvDialogHomeCvmActionFirst.setTextColor(
                                                ResUtil.getColor(R.color.t4_color)
                                            )
                                            this.tvDialogHomeCvmActionFirst.setBackgroundResource(R.drawable.shape_rect_solid_stroke_line_c46)
                                            this.tvDialogHomeCvmActionFirst.tag =
                                                Runnable {
                                                    // Asks once more before doCancelBackupAndShutdown is
                                                    // called for this instance.
                                                    MessageAlertDialog(requireContext())
                                                        .setMessage(getString(R.string.cancel_backup_alert))
                                                        .setDialogTitle(getString(R.string.shutdown_alert))
                                                        .setCancelClickListener(R.string.commons_cancel, null)
                                                        .setConfirmClickListener(
                                                            R.string.commons_shutdown
                                                        ) { dialog, _ ->
                                                            this@HourlyBottomDialog.viewModel.doCancelBackupAndShutdown(
                                                                curShowCVM
                                                            )
                                                            dialog.dismissDialog()
                                                        }
                                                        .showDialog()
                                                }

                                            this.tvDialogHomeCvmActionThird.visibility = View.VISIBLE
                                            this.tvDialogHomeCvmActionThird.setBackgroundResource(R.drawable.shape_rect_solid_stroke_line_c46)
                                            this.tvDialogHomeCvmActionThird.setTextColor(
                                                ResUtil.getColor(R.color.text_color_secondary)
                                            )
                                            //取消
                                            this.tvDialogHomeCvmActionThird.text =
                                                ResUtil.getString(R.string.commons_cancel)
                                            // The cancel Runnable needs a taskId; with a null
                                            // taskId the tap does nothing but close the sheet.
                                            this.tvDialogHomeCvmActionThird.tag =
                                                Runnable {
                                                    // Read when the button is tapped, from the instance
                                                    // captured at drawing time.
                                                    val taskId = curShowCVM.taskId
                                                    if (taskId != null) {
                                                        this@HourlyBottomDialog.viewModel.interruptTask(
                                                            BaseTaskOperRequest(arrayListOf(taskId))
                                                        )
                                                    }
                                                }
                                        }
                                    }
                                }
                                // Shutdown stays hidden for any backup or restore task, even a
                                // taskStatus outside the listed values, which also keeps the
                                // default normal text and primary color.
                                this.shutdown.gone()
                            } else {
                                // Without such a task, shutdown is shown and backup is shown
                                // unless supplierType is "2".
                                this.shutdown.visibility = View.VISIBLE
                                this.clVmBackup.setVisible(!isSupplier2)
                            }

                            // Color and text are written last, replacing the copywriting set
                            // before the status table.
                            this.tvDialogHomeCvmStatusValue.setTextColor(stateValueColor)
                            this.tvDialogHomeCvmStatusValue.text = stateValue
                        }

                        // Only a yellow text and a hidden change button; no action buttons.
                        102 -> {
                            this.tvDialogHomeCvmStatusValue.setTextColor(
                                ResUtil.getColor(R.color.yellow_primary)
                            )
                            this.clVmChange.visibility = View.GONE
                        }

                        // Handled the same way as 102.
                        103 -> {
                            this.tvDialogHomeCvmStatusValue.setTextColor(
                                ResUtil.getColor(R.color.yellow_primary)
                            )
                            this.clVmChange.visibility = View.GONE
                        }

                        // Red text with retry as the first button and auto new device as the
                        // third.
                        104 -> {
                            this.tvDialogHomeCvmStatusValue.setTextColor(
                                ResUtil.getColor(R.color.red_primary)
                            )
                            this.tvDialogHomeCvmActionFirst.visibility = View.VISIBLE
                            this.tvDialogHomeCvmActionFirst.setBackgroundResource(R.drawable.shape_rect_solid_yellow_primary_c46)
                            this.tvDialogHomeCvmActionFirst.setTextColor(
                                ResUtil.getColor(
                                    R.color.white
                                )
                            )
                            this.tvDialogHomeCvmActionFirst.text =
                                ResUtil.getString(R.string.commons_retry)
                            this.tvDialogHomeCvmActionFirst.tag =
                                Runnable { }

                            this.tvDialogHomeCvmActionThird.visibility = View.VISIBLE
                            this.tvDialogHomeCvmActionThird.setBackgroundResource(R.drawable.shape_rect_solid_primary_c46)
                            this.tvDialogHomeCvmActionThird.setTextColor(
                                ResUtil.getColor(
                                    R.color.white
                                )
                            )
                            this.tvDialogHomeCvmActionThird.text =
                                ResUtil.getString(R.string.commons_auto_new_device)
                            this.tvDialogHomeCvmActionThird.tag =
                                Runnable { }
                        }

                        // Red text with retry as the first button; the third button's label and
                        // action depend on supplierType.
                        105 -> {
                            this.tvDialogHomeCvmStatusValue.setTextColor(
                                ResUtil.getColor(R.color.red_primary)
                            )
                            this.tvDialogHomeCvmActionFirst.visibility = View.VISIBLE
                            this.tvDialogHomeCvmActionFirst.setBackgroundResource(R.drawable.shape_rect_solid_yellow_primary_c46)
                            this.tvDialogHomeCvmActionFirst.setTextColor(
                                ResUtil.getColor(
                                    R.color.white
                                )
                            )
                            this.tvDialogHomeCvmActionFirst.text =
                                ResUtil.getString(R.string.commons_retry)
                            this.tvDialogHomeCvmActionFirst.tag =
                                Runnable { }

                            this.tvDialogHomeCvmActionThird.visibility = View.VISIBLE
                            this.tvDialogHomeCvmActionThird.setBackgroundResource(R.drawable.shape_rect_solid_primary_c46)
                            this.tvDialogHomeCvmActionThird.setTextColor(
                                ResUtil.getColor(
                                    R.color.white
                                )
                            )
                            // Any supplierType other than "2" gets auto new device; "2" gets a
                            // cancel label.
                            this.tvDialogHomeCvmActionThird.text =
                                if (curShowCVM.supplierType != "2") ResUtil.getString(R.string.commons_auto_new_device) else ResUtil.getString(
                                    R.string.commons_cancel
                                )
                            this.tvDialogHomeCvmActionThird.tag =
                                Runnable {
                                    // For "2", the Runnable updates the pod status only when
                                    // padCode is non-empty; otherwise the tap just closes the
                                    // sheet.
                                    if (curShowCVM.supplierType != "2") {
                                        showAutoNewDeviceDialog(curShowCVM) {
                                            this@HourlyBottomDialog.viewModel.autoNewDevice(
                                                curShowCVM
                                            )
                                        }
                                    } else {
                                        if (!curShowCVM.padCode.isNullOrEmpty()) {
                                            this@HourlyBottomDialog.viewModel.updateVolcanoPodStatus(
                                                curShowCVM.padCode!!
                                            )
                                        }
                                    }
                                }
                        }

                        // Hides the whole action container and shows red text.
                        106 -> {
                            this.bottomContainer.gone()
                            this.tvDialogHomeCvmStatusValue.setTextColor(
                                ResUtil.getColor(R.color.red_primary)
                            )
                        }

                        // Same as 106.
                        107 -> {
                            this.bottomContainer.gone()
                            this.tvDialogHomeCvmStatusValue.setTextColor(
                                ResUtil.getColor(R.color.red_primary)
                            )
                        }

                        else -> {
                            // Unlisted values are judged by statusConfig.cvmStatus, not by the
                            // instance's own cvmStatus. Only values above 107 show the container
                            // when canOp is true and show shutdown; a missing config counts as 0,
                            // which leaves the base state.
                            if ((statusConfig?.cvmStatus ?: 0) > 107) {
                                this.bottomContainer.visibleOrGone(statusConfig?.canOp() == true)
                                this.shutdown.visible()
                            }
                        }
                    }
                }

                // Shut-down layout: grey text, with the text depending on whether a backup time
                // exists. Delete and boot are offered, and shutdown, id, copy and uptime are
                // hidden.
                2, 4, 5 -> {
                    this.tvDialogHomeCvmStatusValue.setTextColor(
                        ResUtil.getColor(R.color.text_color_third)
                    )
                    // An empty or null lastBackupTime gives the plain shut-down text.
                    if (TextUtils.isEmpty(curShowCVM.lastBackupTime)) {
                        this.tvDialogHomeCvmStatusValue.text =
                            ResUtil.getString(R.string.commons_shutdown)
                    } else {
                        this.tvDialogHomeCvmStatusValue.text =
                            ResUtil.getString(R.string.home_cvm_status_shutdown_and_backed_up)
                    }
                    this.ivDelete.visibility = View.VISIBLE
                    this.tvDialogHomeCvmActionThird.visibility = View.VISIBLE
                    this.tvDialogHomeCvmActionThird.setBackgroundResource(R.drawable.shape_rect_solid_primary_c46)
                    this.tvDialogHomeCvmActionThird.setTextColor(
                        ResUtil.getColor(
                            R.color.white
                        )
                    )
                    // Hidden again here, since a shut-down instance cannot be shut down.
                    this.shutdown.gone()
                    this.tvDialogHomeCvmActionThird.text = ResUtil.getString(R.string.commons_boot)
                    // The boot Runnable reads imageResp when tapped, so a response that arrives
                    // after the drawing is still taken into account.
                    this.tvDialogHomeCvmActionThird.tag = Runnable {
                        if (imageResp?.hasNewVersion == true) {
                            // Called through the class name here; the other call sites reach the
                            // same helper without a qualifier.
                            BaseBottomDialog.showImageUpdateDialog(
                                requireContext(),
                                this@HourlyBottomDialog,
                                lifecycleScope,
                                viewModel.mCurShowCVM.value,
                                imageResp?.latestImg?.imageId
                            ) {
                                doBoot(curShowCVM)
                            }
                            // Without this return doBoot would also run at once, in addition to
                            // running after the prompt.
                            return@Runnable
                        }
                        doBoot(curShowCVM)
                    }
                    this.tvDialogHomeCvmCode.visibility = View.GONE
                    this.copyId.visibility = View.GONE
                    this.tvDialogHomeCvmOnlineTime.visibility = View.GONE
                }

                else -> {

                }
            }
            // Runs for every status, including those that left the base state untouched.
            updateTimingRebootEntryUI(curShowCVM)
            // Must stay last so its hides win over every show above.
            applyAuthorizeRestrictedUI(curShowCVM)
        }
    }

    // 查询定时重启下次触发时间并刷新状态行
    private fun fetchTimingRebootStatus(equipmentId: Int?) {
        // A null id skips the request and shows the "off" texts.
        val equipmentId = equipmentId ?: return applyTimingRebootStatusUI(null)
        lifecycleScope.launch {
            // A failed request also falls through with null, so it shows the same "off" state as
            // having no task.
            val res = httpCall2(false) { fetchTimingRebootNextFireResponse(equipmentId) }
            // Holds the next fire time despite its name.
            var continueDays: String? = null
            if (res.isOk()) {
                continueDays = res.data?.nextFireTime
            }
            applyTimingRebootStatusUI(continueDays)
        }
    }

    // 刷新定时重启行：根据下次触发时间展示「已开启 + 时间」或「未开启」文案
    private fun applyTimingRebootStatusUI(nextFireTime: String?) {
        // Any non-blank string counts as on; null, empty and blank count as off.
        val enabled = !nextFireTime.isNullOrBlank()
        binding.tvTimingRebootStatus.text = if (enabled) {
            ResUtil.getString(R.string.timing_reboot_status_on)
        } else {
            ResUtil.getString(R.string.timing_reboot_status_off)
        }
        binding.tvNextFireTime.text = if (enabled) {
            // The time string is put into the formatted text as received, without parsing.
            ResUtil.getString(R.string.timing_reboot_next_fire_time, nextFireTime)
        } else {
            ResUtil.getString(R.string.timing_reboot_next_fire_default)
        }
        // Set again on each call, replacing the previous listener; it reads mCurShowCVM at tap
        // time and passes the equipmentId as a Long.
        binding.tvViewTimingRebootTask.setOnClickListener {
            val cvm = viewModel.mCurShowCVM.value ?: return@setOnClickListener
            TimingRebootTaskListActivity.start(requireContext(), cvm.equipmentId.toLong())
        }
    }

    // 根据是否有定时重启任务显示对应行
    private fun updateTimingRebootEntryUI(cvm: CloudVM) {
        // The three rows follow the hasScheduledRebootTask flag; the next fire time is fetched
        // only when a task exists.
        val hasTask = cvm.hasScheduledRebootTask
        binding.tvTimingRebootStatus.visibleOrGone(hasTask)
        binding.tvViewTimingRebootTask.visibleOrGone(hasTask)
        binding.tvNextFireTime.visibleOrGone(hasTask)
        // Each redraw of an instance with a task starts a new request.
        if (hasTask) fetchTimingRebootStatus(cvm.equipmentId)

    }

    /**
     * 授权模式精简 UI
     * 隐藏所有可写按钮，进入按钮按能否渲染画面显示
     */
    private fun applyAuthorizeRestrictedUI(curShowCVM: CloudVM) {
        // Unauthorized instances keep what updateCVMDetailUI chose.
        if (!curShowCVM.isAuthorized) return
        //进入按钮
        binding.clVmEnter.visibleOrGone(curShowCVM.canRenderStream())
        // 显示更新字节版本
        binding.clUpdateImage.visibleOrGone(curShowCVM.isByteDancePod)

        // 隐藏所有可写/高风险按钮
        binding.renameIcon.gone()// 重命名
        // All these are hidden regardless of status, so authorized instances keep only enter, the
        // image update button and the status branches' action buttons.
        binding.ivDelete.gone()// 删除
        binding.setTimingContainer.gone()// 定时开机/重启/关机
        binding.shutdown.gone()// 关机
        binding.clVmBackup.gone()// 备份
        binding.tvRebootTip.gone()//顶部重启警告
        binding.tvHourlyToMonthly.gone()//转monthly
        binding.clVmReboot.gone()//重启  
        binding.clVmUpload.gone()//上传 
        binding.clVmChange.gone()//切换 
        binding.clVmReplace.gone()//替换 
        binding.clVmUpOrDownConfig.gone()//上下调
        binding.clVmReset.gone()//重置
        binding.clVideoCustomize.gone() //定制录屏
    }


    /**
     * Marks the instance locally with status 99 before sending the boot request, so the UI changes
     * without waiting for the server.
     */
    private fun doBoot(curShowCVM: CloudVM) {
        val bootRequest = BootRequest()
        bootRequest.equipmentIdList = arrayListOf(curShowCVM.equipmentId)
        // A positive fileId adds a backup file id to the request; for example fileId 37 sends
        // "37", while 0 or a negative value sends none.
        if (curShowCVM.fileId > 0) {
            bootRequest.backUpFileId = curShowCVM.fileId.toString()
        }
        viewModel.updateVmStatus(curShowCVM.equipmentId, 99)
        viewModel.batchBoot(bootRequest)
    }

    /**
     * The button is shown only for isByteDancePod. Each visible redraw fetches image versions into
     * imageResp and updates the new-version tip.
     */
    private fun setImageUpdateBtn(curShowCVM: CloudVM) {
        binding.clUpdateImage.apply {
            visibleOrGone(curShowCVM.isByteDancePod)
            // isVisible is read right after visibleOrGone, so the request runs only for the
            // instances just shown.
            if (isVisible()) {
                lifecycleScope.launch {
                    val resp = httpCall2(false) { imageVersionListResponse(curShowCVM) }
                    // Stored before checking isOk, so a failed response replaces any earlier
                    // imageResp with its data, which may be null.
                    imageResp = resp.data
                    // The tip is shown only for a successful response that reports a newer
                    // version, and kept in layout space otherwise.
                    if (resp.isOk()) {
                        binding.tvUpdateImageTip.visibleOrInvisible(resp.data?.hasNewVersion == true)
                    }
                }
            }
            // Registered on every call, even when the button is hidden, so the listener always
            // holds the latest instance.
            click {
                this@HourlyBottomDialog.context?.let {
                    val intent = Intent(it, ImageUpdateActivity::class.java)
                    intent.putExtra("_extra_", UpdateInExtra(curShowCVM))
                    // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                    if (it !is Activity) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    it.startActivity(intent)
                }
                dismiss()
            }
        }
    }

    /**
     * Drives one operation button from opInfo: tip text, visibility, icon alpha and the click
     * route, all taken from the entry whose opType equals the OpType's simple class name.
     */
    private fun setDynamicBtn(
        opType: OpType,
        tvTip: TextView,
        cl: ConstraintLayout,
        iv: ImageView,
        url: String? = null
    ) {
        // With opInfo null or no matching entry, info is null, so the tip is null, the container
        // is gone and the icon is dimmed.
        val info = opInfo?.operateInfos?.firstOrNull { it?.opType == opType.javaClass.simpleName }
        // A clickable entry shows opTip; otherwise the tip shows clickToast, the same text the
        // click toast uses.
        tvTip.text = if (info?.canClick == true) {
            info.opTip
        } else {
            info?.clickToast
        }
        cl.visibleOrGone(info?.canShow == true)
        // Example: canClick false gives alpha 0.8, and canClick true gives 1.
        iv.alpha = if (info?.canClick == true) 1F else 0.8F
        cl.click {
            // Only an explicit false blocks the click with the toast; a null canClick passes this
            // check.
            if (info?.canClick == false) {
                ToastUtils.showShort(info.clickToast)
                return@click
            }
            // All three operation buttons report under the same "changeConfig" label.
            Reporter.fire(
                REvent.ON_CLICK_HOME_ITEM_OP(
                    viewModel.mCurShowCVM.value?.padCode,
                    "changeConfig",
                    viewModel.mCurShowCVM.value?.supplierType,
                    viewModel.mCurShowCVM.value?.equipmentId
                )
            )
            // Config up or down goes through the image update check and then ChangeConfigActivity,
            // changeConfig opens ReplaceDeviceActivity, and any other type opens the web view with
            // url.
            if (opType is OpType.upOrDownConfig) {
                if (imageResp?.hasNewVersion == true) {
                    showImageUpdateDialog(
                        requireContext(),
                        this,
                        lifecycleScope,
                        viewModel.mCurShowCVM.value,
                        imageResp?.latestImg?.imageId
                    ) {
                        // The same launch code as the else branch, run only after the prompt calls
                        // back.
                        context?.let {
                            val intent = Intent(it, ChangeConfigActivity::class.java)
                            intent.putExtra("_extra_", ChangeConfigActivity.Extras(opType.equipmentId))
                            if (it !is Activity) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            it.startActivity(intent)
                        }
                        dismiss()
                    }
                } else {
                    context?.let {
                        val intent = Intent(it, ChangeConfigActivity::class.java)
                        intent.putExtra("_extra_", ChangeConfigActivity.Extras(opType.equipmentId))
                        if (it !is Activity) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        it.startActivity(intent)
                    }
                    dismiss()
                }
            } else {
                // Replacement uses the equipmentId carried by the OpType, not the url.
                if (opType is OpType.changeConfig) {
                    context?.let {
                        val intent = Intent(it, ReplaceDeviceActivity::class.java)
                        intent.putExtra("_extra_", ReplaceDeviceActivity.Extras(opType.equipmentId))
                        if (it !is Activity) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        it.startActivity(intent)
                    }
                    dismiss()
                } else {
                    // The video customization type ends here with the url built in
                    // updateCVMDetailUI.
                    WebViewActivity.startWebViewActivity(requireContext(), url = url)
                    dismiss()
                }
            }
        }
    }

    /**
     * The server room row looks like a link only when opInfo allows the zone change to show and
     * the instance has a padCode.
     */
    private fun setDcUI(curShowCVM: CloudVM) {
        val openDc = opInfo?.operateInfos?.firstOrNull { it?.opType == OpType.zoneChangeOpType::class.java.simpleName }
            ?.canShow == true
        val isDcAndroid = openDc && !curShowCVM.padCode.isNullOrEmpty()
        // A resource id of 0 clears the background and the end drawable, so a later redraw can
        // return the row to its plain look.
        binding.tvServerRoom.setBackgroundResource(if (isDcAndroid) R.drawable.home_batch_all_bg else 0)
        // The data-center icon is always the start drawable; only the end arrow depends on
        // isDcAndroid.
        binding.tvServerRoom.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_dc, 0, if (isDcAndroid) R.drawable.ic_going else 0, 0
        )
    }

    /**
     * Shared text for the simple change-device confirmation and the auto-new-device confirmation.
     */
    private fun getChangeDevicesText(): String {
        return getString(R.string.month_o_change_devices_tip)
    }

    /**
     * Cancel only closes the dialog; confirm closes it first and then runs the given action.
     */
    private fun showAutoNewDeviceDialog(mCurShowCVM: CloudVM, confirmAction: Runnable) {
        MessageAlertDialog(requireContext()).setMessage(
            getChangeDevicesText()
        ).setDialogTitle(R.string.home_cvm_auto_new_device_dialog_title)
            .setCancelClickListener(R.string.commons_cancel, null)
            .setConfirmClickListener(R.string.commons_confirm) { dialog, _ ->
                dialog.dismissDialog()
                confirmAction.run()
            }.showDialog()
    }

    // ---- Helpers of the actions wired in initData ----

    private val mActivityInstance: Activity get() = requireActivity()

    /** 在屏幕顶部提示 */
    private fun Activity.topLongToast(text: String, duration: Int) {
        // Shows the toast at the top, 80 dp from the edge; only Toast.LENGTH_LONG makes it long
        // and any other value is short.
        ToastUtils.make().setGravity(Gravity.TOP, 0, SizeUtils.dp2px(80f))
            .setDurationIsLong(duration == Toast.LENGTH_LONG).show(text)
    }

    /**
     * Goes through mActivityInstance, so it needs an attached activity.
     */
    private fun topLongToast(text: String, duration: Int) = mActivityInstance.topLongToast(text, duration)

    /**
     * Short toast with the text as given.
     */
    private fun showToast(text: String) = ToastUtils.showShort(text)

    /**
     * Short toast with the text resolved from the resource id.
     */
    private fun showToast(@StringRes resId: Int) = ToastUtils.showShort(resId)

    /** 结束承载本弹窗的页面 */
    private fun venusFinish() {
        // Does nothing when the sheet is no longer attached to an activity.
        activity?.finish()
    }

    private fun setResult(resultCode: Int, data: Intent?) {
        // Sets the host activity's result if it is still attached, and does nothing otherwise.
        activity?.setResult(resultCode, data)
    }

    /** checkLogin 时仅在已登录时执行 block */
    private fun venusLaunch(checkLogin: Boolean, block: () -> Unit) {
        // With checkLogin false the block always runs; with true it runs only for a logged-in
        // user.
        if (!checkLogin || UserManager.isLogin()) block()
    }

    /** 恢复云机；recover 为 true 时恢复到备份数据 */
    private fun clickVMRestore(cloudVM: CloudVM, recover: Boolean) {
        // The recover flag goes into the request unchanged, and the sheet closes right after the
        // request starts.
        viewModel.retryRestoreCVM(BaseCVMOperRequest(listOf(cloudVM.equipmentId), recover))
        dismiss()
    }

    /** 换 IP 通过重启云机完成 */
    private fun clickVMChangeIp(cloudVM: CloudVM) = showChangeIpDialog(cloudVM)

    /**
     * Reboots without a confirmation dialog, unlike the reboot button in setClick.
     */
    private fun clickVMRestart(cloudVM: CloudVM) {
        viewModel.batchReboot(listOf(cloudVM))
        dismiss()
    }

    /** 开关机，结果（是否成功）由 live 发出；progress 为确认框给出的关机进度，0 为立即 */
    private fun updatePowerState(cloudVM: CloudVM, powerState: Int, progress: Int): HomeViewModel.RequestResult<Boolean> {
        // The progress value appears in this log line.
        Log.i(TAG, "updatePowerState: ${cloudVM.equipmentId} -> $powerState, progress=$progress")
        // Returned before the request finishes; observers receive true on success or false on
        // failure when a callback fires.
        val result = HomeViewModel.RequestResult<Boolean>()
        // Each outcome sets the live value once.
        viewModel.batchSetPowerState(listOf(cloudVM), powerState, { result.live.value = true }, { result.live.value = false })
        return result
    }

    /** 关机后断开该云机的串流 */
    private fun removeConnection(cloudVM: CloudVM) {
        Log.i(TAG, "removeConnection: ${cloudVM.padCode}")
        // Logs the padCode, then stops the GalnoLixEngine.
        GalnoLixEngine.stop()
    }
}
