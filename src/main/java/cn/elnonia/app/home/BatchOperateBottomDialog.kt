/*
 * Shows a bottom sheet of batch actions for the cloud VMs the user has selected on the home
 * screen. Each tapped entry reads the host fragment's `mAdapterData` and keeps the selected
 * `CloudVM`s that pass that action's status rules. If none pass, it shows a toast and stops.
 * Otherwise it confirms through a dialog and then calls the shared `HomeViewModel`, posts bus
 * events, or opens another activity. Most completed paths dismiss this sheet and call
 * `homeFragment.toggleBatchOperateMode(false)` to leave selection mode.
 */
package cn.elnonia.app.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.activity.GroupManageActivity
import cn.elnonia.app.batch.BatchActionActivity
import cn.elnonia.app.cloudspace.CloudSpaceActivity
import cn.elnonia.app.databinding.DialogHomeBatchOperateBinding
import cn.elnonia.app.dialog.DialogPacks
import cn.elnonia.app.dialog.TitleContentCheckboxPopup
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.home.timingreboot.TimingRebootSettingActivity
import cn.elnonia.app.home.viewmodel.HomeViewModel
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.BaseCVMOperRequest
import cn.elnonia.app.service.vo.BaseSingleCVMOperRequest
import cn.elnonia.app.service.vo.BootRequest
import cn.elnonia.app.service.vo.OperateBean
import cn.elnonia.app.upload.UploadActivity
import cn.elnonia.app.upload.UploadExtras
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.galtator.bean.cvm.CloudVM
import com.galtator.func.CVMStatusTester
import com.galtator.utils.ex.requestManageExternalStoragePermissionAndDo
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.utils.ResUtil
import com.britenia.ability.utils.TraversalManager
import com.britenia.baseview.BaseConfirmWarringDialog
import com.britenia.baseview.InsetAwareBottomSheetDialogFragment
import com.britenia.baseview.MessageAlertDialog
import kotlinx.coroutines.launch

/**
 * Holds a direct reference to the home fragment, whose adapter data is the only source of the
 * selection. It also implements the list click listener so one `onItemClick` handles every menu
 * row.
 */
class BatchOperateBottomDialog(private val homeFragment: HomeFragment) : InsetAwareBottomSheetDialogFragment(),
    OnItemClickListener {

    companion object {
        const val TAG = "BatchOperateBottomDialog"
    }

    /**
     * Assigned in `onCreateView`. Reading it before the view is created throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var binding: DialogHomeBatchOperateBinding
    /**
     * Lazily resolves the `HomeViewModel` stored on the parent fragment rather than on this
     * dialog, so batch calls reach the parent's instance. `requireParentFragment()` throws if the
     * sheet was not added as a child fragment.
     */
    private val homeViewModel: HomeViewModel by viewModels(ownerProducer = { requireParentFragment() })
    /**
     * Built when the dialog object is constructed. Its click listener and data are attached later
     * in `initView`.
     */
    private val operateAdapter = OperateAdapter(R.layout.item_operate)

    /**
     * The third argument is the `itemId` that `onItemClick` switches on, and the list order is the
     * display order. The ids here are 1, 2 and 8–12, so only those branches can be picked from
     * this menu.
     */
    private fun getOperateList(): List<OperateBean> {
        val list = arrayListOf<OperateBean>()
        list.add(OperateBean(ResUtil.getString(R.string.commons_reboot), R.drawable.ic_batch_popup_reboot, 1))
        list.add(OperateBean(ResUtil.getString(R.string.commons_reset_cvm), R.drawable.ic_batch_popup_reset, 2))
        list.add(OperateBean(ResUtil.getString(R.string.commons_upload), R.drawable.ic_batch_popup_upload, 8))
        list.add(OperateBean(ResUtil.getString(R.string.timing_reboot), R.drawable.ic_batch_popup_timing_reboot, 9))
        list.add(OperateBean(ResUtil.getString(R.string.batch_start_app), R.drawable.ic_batch_popup_start_app, 10))
        list.add(OperateBean(ResUtil.getString(R.string.batch_stop_app), R.drawable.ic_batch_popup_stop_app, 11))
        list.add(OperateBean(ResUtil.getString(R.string.batch_uninstall_app), R.drawable.ic_batch_popup_uninstall_app, 12))
        return list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // `setStyle` must run before the dialog is built, which is why it sits in `onCreate` and
        // not in `onCreateView`.
        setStyle(STYLE_NORMAL, R.style.Theme_CloudVMOS_Dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // `attachToParent` is false because the fragment framework adds the returned root to the
        // container itself.
        binding = DialogHomeBatchOperateBinding.inflate(inflater, container, false)
        initView()
        return binding.root
    }

    private fun initView() {
        // Wires the listener before the data and the `RecyclerView` adapter are set, so every row
        // is clickable as soon as it is shown.
        operateAdapter.setOnItemClickListener(this)
        operateAdapter.setNewInstance(getOperateList().toMutableList())
        binding.batchOperateList.adapter = operateAdapter
    }

    /**
     * Dispatches on the row's `itemId`, not its position, so reordering `getOperateList` does not
     * change which action runs. The report event fires after the action method returns, even when
     * that method only showed the "please wait" toast.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (operateAdapter.getItem(position).itemId) {
            1 -> {
                doOperateReboot()
                Reporter.fire(REvent.ON_CLICK_HOME_BATCH_OP("REBOOT"))
            }
            2 -> {
                doOperateReset()
                Reporter.fire(REvent.ON_CLICK_HOME_BATCH_OP("RESET"))
            }
            3 -> {
                doOperateBoot()
                Reporter.fire(REvent.ON_CLICK_HOME_BATCH_OP("BOOT"))
            }
            4 -> {
                doOperateShutdown()
                Reporter.fire(REvent.ON_CLICK_HOME_BATCH_OP("SHUTDOWN"))
            }
            5 -> {
                doOperateRoot()
                Reporter.fire(REvent.ON_CLICK_HOME_BATCH_OP("ROOT"))
            }
            6 -> {
                doOperateUnRoot()
                Reporter.fire(REvent.ON_CLICK_HOME_BATCH_OP("UNROOT"))
            }
            7 -> {
                doOperateDelete()
                Reporter.fire(REvent.ON_CLICK_HOME_BATCH_OP("DELETE"))
            }
            8 -> {
                doOperateBatchUpload()
                Reporter.fire(REvent.ON_CLICK_HOME_BATCH_OP("UPLOAD"))
            }

            9 -> {
                doOperateTimingReboot()
                Reporter.fire(REvent.ON_CLICK_HOME_BATCH_OP("TIMING_REBOOT"))
            }

            10 -> {
                doOperateBatchAction(10)
                Reporter.fire(REvent.ON_CLICK_HOME_BATCH_OP("START_APP"))
            }

            11 -> {
                doOperateBatchAction(11)
                Reporter.fire(REvent.ON_CLICK_HOME_BATCH_OP("STOP_APP"))
            }

            12 -> {
                doOperateBatchAction(12)
                Reporter.fire(REvent.ON_CLICK_HOME_BATCH_OP("UNINSTALL_APP"))
            }

        }
    }

    /**
     * `type` is passed through unchanged (10, 11 or 12) to `BatchActionActivity`. Only selected
     * VMs for which `canRenderStream()` is true are sent, copied into an `ArrayList` for the
     * launch call.
     */
    private fun doOperateBatchAction(type: Int) {
        val list = homeFragment.mAdapterData.filterIsInstance<CloudVM>().filter { it.isSelected && it.canRenderStream() }
        if (list.isEmpty()) {
            ToastUtils.showShort(getString(R.string.device_error_please_wait))
            return
        }

        BatchActionActivity.startSelf(requireContext(), type, ArrayList(list))
        this.dismiss()
        homeFragment.toggleBatchOperateMode(false)
    }

    /**
     * Keeps selected VMs with a non-blank `padCode` that `canOperateCloudVm(it, false)` accepts.
     * For example, three selected VMs where one has a blank `padCode` yield at most two. The list
     * is captured when the dialog opens, so selection changes made afterwards are not seen on
     * confirm.
     */
    private fun doOperateReboot() {
        val canOperateVm = homeFragment.mAdapterData.filterIsInstance<CloudVM>().filter { it.isSelected }
            .filter { !it.padCode.isNullOrBlank() }.filter { CVMStatusTester.canOperateCloudVm(it, false) }
        if (canOperateVm.isEmpty()) {
            ToastUtils.showShort(getString(R.string.device_error_please_wait))
            return
        }
        val alertDialog = MessageAlertDialog(requireContext())
        alertDialog.setMessage(getString(R.string.reboot_message)).setDialogTitle(getString(R.string.reboot_title))
            .setCancelClickListener(
                ResUtil.getString(R.string.commons_cancel)
            ) { dialog, _ ->
                dialog.dismissDialog()
            }.setConfirmClickListener(R.string.commons_reboot_cvm) { dialog, _ ->
                val ids = canOperateVm.map { it.equipmentId }
                // The VM list goes to `batchReboot`, while `cleanDeviceTaskDetail` gets only the
                // same VMs' `equipmentId`s wrapped in a mutable list.
                homeViewModel.batchReboot(canOperateVm)
                homeViewModel.cleanDeviceTaskDetail(BaseSingleCVMOperRequest(ids.toMutableList()))
                dialog.dismissDialog()
                dismiss()
                homeFragment.toggleBatchOperateMode(false)
            }
        // The confirm button gets a red background, as the reset dialog's does.
        alertDialog.getConfirmTextView().setBackgroundResource(R.drawable.shape_rect_solid_red_primary_c46)
        alertDialog.showDialog()
    }

    /**
     * Unlike reboot, this filter has no `padCode` check; only selection and `canOperateCloudVm(it,
     * false)` decide.
     */
    private fun doOperateReset() {
        val canOperateVm = homeFragment.mAdapterData.filterIsInstance<CloudVM>().filter { it.isSelected }
            .filter { CVMStatusTester.canOperateCloudVm(it, false) }
        if (canOperateVm.isEmpty()) {
            ToastUtils.showShort(getString(R.string.device_error_please_wait))
            return
        }
        val alertDialog = MessageAlertDialog(requireContext())
        alertDialog.setMessage(getString(R.string.reset_message))
            .setDialogTitle(getString(R.string.reset_title)).setCancelClickListener(
                ResUtil.getString(R.string.commons_cancel)
            ) { dialog, _ -> dialog.dismissDialog() }.setConfirmClickListener(
                R.string.commons_reset_cvm2
            ) { dialog, _ ->
                homeViewModel.batchReset(canOperateVm.toMutableList())
                dialog.dismissDialog()
                dismiss()
                homeFragment.toggleBatchOperateMode(false)
            }
        alertDialog.getConfirmTextView().setBackgroundResource(R.drawable.shape_rect_solid_red_primary_c46)
        alertDialog.showDialog()
    }

    /**
     * Requires `status == 2` and `cvmStatus != 103` before `getBatchStatus` is called with its
     * first flag true. The filtered list then goes to `gotoGroupManageByBoot`.
     */
    private fun doOperateBoot() {
        val canOperateVm = homeFragment.mAdapterData.filterIsInstance<CloudVM>()
            .filter { it.isSelected && it.status == 2 && it.cvmStatus != 103 }
            .filter { CVMStatusTester.getBatchStatus(it, true, false) }
        if (canOperateVm.isEmpty()) {
            ToastUtils.showShort(getString(R.string.device_error_please_wait))
            return
        }
        gotoGroupManageByBoot(canOperateVm)
    }

    /**
     * The dialog is built on the current top activity from `TraversalManager`, not on this
     * fragment's context.
     */
    private fun gotoGroupManageByBoot(canOperateVm: List<CloudVM>) {
        MessageAlertDialog(TraversalManager.getInstance().topActivity)
            .setMessage(getString(R.string.batch_boot_tips))
            .setDialogTitle(getString(R.string.batch_boot_title))
            .setCancelClickListener(R.string.commons_cancel) { v, _ -> v.dismissDialog() }
            .setConfirmClickListener(R.string.commons_confirm) { v, _ ->
                TraversalManager.getInstance().finishActivity(GroupManageActivity::class.java.name)
                // The request carries `equipmentId`s only, with `restoreIfNeed` set to false.
                val bootRequest = BootRequest()
                val ids = canOperateVm.map { it.equipmentId }
                bootRequest.equipmentIdList = ids
                bootRequest.restoreIfNeed = false
                // Each VM is set to status 99 in the home fragment before `batchBoot` is called,
                // so the list changes before any response arrives.
                for (id in ids) {
                    homeFragment.updateVmStatus(id, 99)
                }
                homeViewModel.batchBoot(bootRequest)
                v.dismissDialog();
                dismiss()
                homeFragment.toggleBatchOperateMode(false)
            }.showDialog()
    }

    /**
     * Requires `status == 1` and a `cvmStatus` that is neither 103 nor 102. There is no
     * `CVMStatusTester` check here; the callbacks in `showShutdownDialog` apply one later.
     */
    private fun doOperateShutdown() {
        val cvmList = homeFragment.mAdapterData.filterIsInstance<CloudVM>()
            .filter { it.isSelected && it.status == 1 && it.cvmStatus != 103 && it.cvmStatus != 102 }
        if (cvmList.isEmpty()) {
            ToastUtils.showShort(getString(R.string.device_error_please_wait))
            return
        }
        showShutdownDialog(cvmList.toMutableList())
    }

    private fun showShutdownDialog(cvmList: List<CloudVM>) {
        val padIdList = cvmList.map { it.equipmentId }
        // The space check runs in this fragment's `lifecycleScope`. If the sheet is destroyed
        // before `httpCall2` returns, the coroutine is cancelled and no dialog is shown.
        lifecycleScope.launch {
            val baseCVMOperRequest = BaseCVMOperRequest(padIdList)
            // `hideSpace` can be null, and both callbacks and the message text treat null the same
            // as a response whose `isOk()` is false.
            val hideSpace = httpCall2 { batchPadTurnOffCheck(baseCVMOperRequest) }
            // Re-checks each VM with `getBatchStatus(vm, false, false)` at click time. If none
            // pass, it shows a toast and returns with both the popup and the sheet still open.
            // When at least one passes, `batchDeletePad` receives the whole `cvmList`.
            val deletePadAction: (TitleContentCheckboxPopup) -> Unit = deletePad@{
                val canOperateVm = cvmList.filter { vm ->
                    CVMStatusTester.getBatchStatus(vm, false, false)
                }
                if (canOperateVm.isEmpty()) {
                    ToastUtils.showShort(getString(R.string.device_error_please_wait))
                    return@deletePad
                }
                TraversalManager.getInstance()
                    .finishActivity(GroupManageActivity::class.java.name)

                homeViewModel.batchDeletePad(cvmList)
                homeFragment.toggleBatchOperateMode(false)
                it.dismiss()
                dismissAllowingStateLoss()
            }
            // Does nothing but a long toast while the warning checkbox is unchecked, so both
            // dialogs stay open until the user ticks it.
            val pauseCallback: (TitleContentCheckboxPopup) -> Unit = shutdown@{
                if (!it.binding.cbWarning.isChecked) {
                    ToastUtils.showLong(R.string.checkbox_notice)
                } else {
                    // A null or failed space check opens the cloud space screen instead of
                    // shutting down. That path then closes both dialogs without leaving batch
                    // mode.
                    if (hideSpace?.isOk() != true) {
                        CloudSpaceActivity.startCloudSpaceActivity(requireContext())
                    } else {
                        val canOperateVm = cvmList.filter { vm ->
                            CVMStatusTester.getBatchStatus(vm, false, false)
                        }
                        if (canOperateVm.isEmpty()) {
                            ToastUtils.showShort(R.string.device_error_please_wait)
                            return@shutdown
                        }
                        TraversalManager.getInstance().finishActivity(
                            GroupManageActivity::class.java.name
                        )
                        // Uses every id in `padIdList` with the second flag true, after
                        // `canOperateVm` only confirmed that at least one VM is in a usable state.
                        val request = BaseCVMOperRequest(padIdList, true)
                        homeViewModel.batchShutdown(null, request)
                        homeFragment.toggleBatchOperateMode(false)
                    }
                    it.dismiss()
                    dismissAllowingStateLoss()
                }
            }

            // The used-space figure falls back to "-" when `data` or `dataSizeUsed` is null. For
            // example, an ok response with `dataSizeUsed` of 12 fills "12" into the backup
            // reminder text. The multi-device warning is appended after a newline in both cases.
            val message = (if (hideSpace?.isOk() == true) {
                val usedSpace = hideSpace.data?.dataSizeUsed?.toString() ?: "-"
                StringUtils.getString(
                    R.string.data_backup_reminder_message,
                    usedSpace
                )

            } else {
                val usedSpace = hideSpace?.data?.dataSizeUsed?.toString() ?: "-"
                StringUtils.getString(
                    R.string.stop_billing_insufficient_space_message,
                    usedSpace
                )
            }).plus("\n").plus(StringUtils.getString(R.string.multi_device_data_backup_warning))
            // The button label follows the same ok test as the message, so the text and label
            // always describe the same case.
            val buttonText = StringUtils.getString(
                if (hideSpace?.isOk() == true) R.string.keep_cloud_phone else R.string.add_storage
            )

            // The popup receives both callbacks; each one decides for itself whether to close the
            // popup and this sheet.
            DialogPacks.shutdownConfirmDialog(
                requireContext(), message, buttonText,
                deletePadAction, pauseCallback
            )
        }
    }

    /**
     * The selection is filtered with `getBatchStatus(it, false, false)`, the same test
     * `doOperateUnRoot` uses; only the mode string passed to `batchRoot` differs.
     */
    private fun doOperateRoot() {
        val cvmList = homeFragment.mAdapterData.filterIsInstance<CloudVM>()
            .filter { it.isSelected }
            .filter { CVMStatusTester.getBatchStatus(it, false, false) }
        if (cvmList.isEmpty()) {
            ToastUtils.showShort(getString(R.string.device_error_please_wait))
            return
        }
        batchRoot(ArrayList(cvmList), "ROOT")
    }

    /**
     * VMs whose `padCode` is null or empty are dropped from `cloudIds`, so the request can be
     * shorter than the list that passed the status filter. Any `rootPermission` other than "ROOT"
     * gets the close-root title and message, and the string is forwarded unchanged to the
     * ViewModel.
     */
    private fun batchRoot(cloudVMList: ArrayList<CloudVM>, rootPermission: String) {
        val cloudIds = cloudVMList.mapNotNull { it.padCode }.filter { it.isNotEmpty() }
        val message = if (rootPermission == "ROOT") getString(R.string.root_open_message)
        else getString(R.string.close_root_message)
        val dialogTitle = if (rootPermission == "ROOT") getString(R.string.batch_root_title)
        else getString(R.string.close_root_title)

        MessageAlertDialog(requireContext()).setMessage(message).setDialogTitle(dialogTitle)
            .setCancelClickListener(R.string.commons_cancel) { dialog, _ ->
                dialog.dismissDialog()
            }
            .setConfirmClickListener(R.string.commons_confirm) { dialog, _ ->
                homeViewModel.batchRoot(cloudIds, rootPermission)
                dialog.dismissDialog()
                dismiss()
                homeFragment.toggleBatchOperateMode(false)
            }.showDialog()
    }

    private fun doOperateUnRoot() {
        val cvmList = homeFragment.mAdapterData.filterIsInstance<CloudVM>()
            .filter { it.isSelected }
            .filter { CVMStatusTester.getBatchStatus(it, false, false) }
        if (cvmList.isEmpty()) {
            ToastUtils.showShort(getString(R.string.device_error_please_wait))
            return
        }
        batchRoot(ArrayList(cvmList), "UNROOT")
    }

    /**
     * Accepts selected VMs whose `status` is 1 or 2 and whose `cvmStatus` is neither 103 nor 102.
     */
    private fun doOperateDelete() {
        val cvmList = homeFragment.mAdapterData.filterIsInstance<CloudVM>()
            .filter {
                it.isSelected && it.cvmStatus != 103
                        && it.cvmStatus != 102
                        && (it.status == 2 || it.status == 1)
            }

        if (cvmList.isEmpty()) {
            ToastUtils.showShort(getString(R.string.device_error_please_wait))
            return
        }

        // A null cancel listener is passed, so cancel relies on whatever default behaviour
        // `BaseConfirmWarringDialog` applies.
        BaseConfirmWarringDialog(requireContext()).setMessage(R.string.home_cvm_delete_alert_message)
            .setDialogTitle(R.string.delete_alert).setCancelClickListener(
                R.string.commons_cancel, null
            ).setConfirmClickListener(R.string.delete) { v, _ ->
                for (cvm in cvmList) {
                    // No ViewModel call happens here: one "delete_cvm_action" event per VM is
                    // posted on the global bus, each carrying that VM as a `Parcelable`. Whoever
                    // subscribes does the deletion.
                    val message = EventMessage("delete_cvm_action")
                    message.bundle.putParcelable("cvm_data_extra", cvm)
                    GlobalEventBus.getInstance().publisher.post(message)
                }
                v.dismissDialog()
                dismiss()
                homeFragment.toggleBatchOperateMode(false)
            }.showDialog()
    }

    /**
     * Only the selection is checked, with no status filter. The `equipmentId`s are converted to
     * `Long` for the settings screen.
     */
    private fun doOperateTimingReboot() {
        val cvmList = homeFragment.mAdapterData.filterIsInstance<CloudVM>().filter { it.isSelected }
        if (cvmList.isEmpty()) {
            ToastUtils.showShort(getString(R.string.device_error_please_wait))
            return
        }
        val equipmentIds = cvmList.map { it.equipmentId.toLong() }
        TimingRebootSettingActivity.start(requireContext(), equipmentIds)
        dismiss()
        homeFragment.toggleBatchOperateMode(false)
    }

    /**
     * Needs `canRenderStream()`, like the start, stop and uninstall actions.
     */
    private fun doOperateBatchUpload() {
        val canOperateVm = homeFragment.mAdapterData.filterIsInstance<CloudVM>()
            .filter { it.isSelected && it.canRenderStream() }
        if (canOperateVm.isEmpty()) {
            ToastUtils.showShort(getString(R.string.device_error_please_wait))
            return
        }
        // The safe call skips the whole request when the fragment has no context. Closing the
        // sheet, leaving batch mode and starting the upload screen all happen inside the lambda
        // handed to the permission helper.
        context?.requestManageExternalStoragePermissionAndDo({
            dismiss()
            homeFragment.toggleBatchOperateMode(false)
            // The eligible VMs are copied into an `ArrayList` before being put into
            // `UploadExtras`.
            val data = UploadExtras(extraUploadVmList = ArrayList(canOperateVm))
            UploadActivity.startSelf(requireContext(), data)
        })

    }
}
