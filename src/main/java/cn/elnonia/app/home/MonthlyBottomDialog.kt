/*
 * Shows a bottom sheet for one monthly cloud machine: its version badge, grant state, remaining
 * time, status text and a set of action buttons. The machine comes from the shared viewModel's
 * mCurShowCVM LiveData. Each emission is copied into mCurShowCVM and repaints the sheet through
 * updateCVMDetailUI. Two network results arrive later: opInfo gates the server-driven buttons and
 * the zone entry, and imageResp decides whether an image-update prompt comes first. fetchOpInfo
 * repaints once opInfo lands. Many actions report a click event, then call the viewModel or start
 * another screen, then dismiss the sheet.
 */
package cn.elnonia.app.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.cloudspace.CloudSpaceActivity
import cn.elnonia.app.databinding.LayoutDialogMothlySubscriptBinding
import cn.elnonia.app.dialog.DialogPacks
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.home.changeconfig.ChangeConfigActivity
import cn.elnonia.app.home.changezone.ChangeDcZoneActivity
import cn.elnonia.app.home.changezone.ZoneExtras
import cn.elnonia.app.home.repalcedevice.ReplaceDeviceActivity
import cn.elnonia.app.home.rom.ImageUpdateActivity
import cn.elnonia.app.home.rom.UpdateInExtra
import cn.elnonia.app.home.timingreboot.TimingRebootTaskListActivity
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.BaseSingleCVMOperRequest
import cn.elnonia.app.service.vo.EquipmentOperateInfo
import cn.elnonia.app.service.vo.ImageVersionListResp
import cn.elnonia.app.service.vo.OpType
import cn.elnonia.app.webview.WebViewActivity
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.disable
import com.lxj.androidktx.core.enable
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.isVisible
import com.lxj.androidktx.core.visible
import com.lxj.androidktx.core.visibleOrGone
import com.lxj.androidktx.core.visibleOrInvisible
import com.lxj.xpopup.XPopup
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CloudVM
import com.galtator.user.UserManager
import com.galtator.utils.ExpiredTimerUtils
import com.galtator.utils.FormatterUtils
import com.galtator.utils.GlideUtils
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.MessageAlertDialog
import kotlinx.coroutines.launch

/**
 * 月包云机 底部详情弹窗
 */
class MonthlyBottomDialog(
    private val onEnterVmCallback: (() -> Unit)? = null,
) : BaseBottomDialog() {

    /**
     * Log tag used by the change-device click handler when it logs the pod-type flags.
     */
    companion object {
        const val TAG = "MonthlyBottomDialog"
    }

    /**
     * Inflated in onCreateView. Every other method reaches the views through it, so none of them
     * may run before onCreateView.
     */
    private lateinit var binding: LayoutDialogMothlySubscriptBinding

    /**
     * Set by the LiveData observer in onViewCreated and read by the click handlers when they fire.
     * Because it is lateinit, onViewCreated checks isInitialized before it repaints from the
     * time-sync coroutine.
     */
    lateinit var mCurShowCVM: CloudVM

    /**
     * Per-machine operation switches filled by fetchOpInfo. It stays null until that request
     * succeeds. While it is null, setDynamicBtn hides its buttons and setDcUI shows no zone-change
     * background or arrow.
     */
    private var opInfo: EquipmentOperateInfo? = null
    /**
     * Image version list filled by setImageUpdateBtn, and only while the update-image entry is
     * visible. Reboot, reset and up/down-config read hasNewVersion to decide whether to show the
     * image-update prompt first. A null value skips that prompt.
     */
    private var imageResp: ImageVersionListResp? = null

    /**
     * Keeps the binding so that later callbacks can reach the views.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LayoutDialogMothlySubscriptBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The server time is synced first so the remaining-time math in updateCVMDetailUI uses the
        // corrected clock. The repaint here only happens if the observer has already delivered a
        // machine; otherwise the first emission paints it.
        lifecycleScope.launch {
            ExpiredTimerUtils.syncServerTime(false)
            if (::mCurShowCVM.isInitialized) {
                updateCVMDetailUI(mCurShowCVM)
            }
        }
        // fetchOpInfo and setClick do not wait for the time sync. setClick runs once, while
        // updateCVMDetailUI attaches its own handlers again on every repaint.
        fetchOpInfo()
        setClick()
        (binding.root.parent as FrameLayout).setBackgroundColor(ResUtil.getColor(R.color.transparent_color))

        // Each emission replaces mCurShowCVM, repaints, and then applies the button enable rules
        // again. A null value hits the !! and throws.
        viewModel.mCurShowCVM.observe(viewLifecycleOwner) {
            mCurShowCVM = it!!
            updateCVMDetailUI(it)
            binding.tvDialogHomeCvmName.text = mCurShowCVM.padName
            // The time left is expiry minus server-synced now. Example: expiry 10,000 ms ahead
            // gives 10,000, so the buttons are enabled. An expiry already passed gives a negative
            // value, which disables reboot, reset and change. The remaining-time text uses
            // authorizedExpirationTimeTampRaw instead.
            setBottomButtonEnable(mCurShowCVM.authorizedExpirationTimeTamp - ExpiredTimerUtils.currentTimeMillis())
        }
    }

    /**
     * Repaints every machine-dependent view from cloudVm, and the order of steps decides what
     * stays visible. setDynamicBtn sets the visibility of the replace and video-customize entries,
     * but the lines right after it hide both again. tvServerRoom is hidden and then shown again
     * only when there is a dc name. applyAuthorizeRestrictedUI runs last and hides most actions
     * for authorized machines.
     */
    private fun updateCVMDetailUI(cloudVm: CloudVM) {
        // A blank avatar URL counts as missing. In that case the logo is hidden and the text badge
        // is shown instead, so exactly one of the two is visible.
        val logoUrl = cloudVm.androidVersionAvatar?.takeIf { it.isNotBlank() }
        binding.androidLogo.visibleOrGone(logoUrl != null)
        logoUrl?.let {
            GlideUtils.load(binding.androidLogo, it)
        }
        // Builds the badge text. A version of "Android 12" becomes "云Android 12", and a value that
        // already starts with 云 is kept as it is. A null or blank value falls back to "云机", which
        // already has the prefix.
        val rawVersion = cloudVm.androidVersion?.trim()?.takeIf { it.isNotEmpty() } ?: "云机"
        val finalVersion = if (rawVersion.startsWith("云")) rawVersion else "云$rawVersion"
        binding.tvPlatformTag.text = finalVersion
        binding.tvPlatformTag.visibleOrGone(logoUrl == null)
        // Raw expiry minus server-synced now. The formatter turns it into day, hour and minute
        // text using the localized unit strings.
        val millis = cloudVm.authorizedExpirationTimeTampRaw - ExpiredTimerUtils.currentTimeMillis()
        val remainDuration = FormatterUtils.formatTimeMillisWithDDhhmm(
            millis,
            ResUtil.getString(R.string.commons_day_format),
            ResUtil.getString(R.string.commons_hour_format),
            ResUtil.getString(R.string.commons_minute_format)
        )
        binding.tvGrantRemain.text = getString(R.string.grant_remain_duration, remainDuration)
        // The tag reads watch_only for an authorized machine and granted_to_me otherwise. It is
        // only visible when isGrantedToMe is set.
        binding.tvGrantedTag.text = getString(
            if (cloudVm.isAuthorized) R.string.watch_only else R.string.granted_to_me
        )
        binding.tvGrantedTag.visibleOrGone(cloudVm.isGrantedToMe)
        binding.tvGrantRemain.visibleOrGone(cloudVm.isGrantedToOther || cloudVm.isGrantedToMe)
        binding.clVmEnter.visibleOrGone(cloudVm.canRenderStream())
        // For authorized machines, reboot and change keep their previous visibility here.
        // applyAuthorizeRestrictedUI hides both later in the same pass.
        if (!cloudVm.isAuthorized) {
            binding.clVmReboot.visibleOrGone(cloudVm.canRenderStream())
            binding.clVmChange.visibleOrGone(cloudVm.status == 1 && !cloudVm.isKyyPod)
        }
        // Three server-driven entries share setDynamicBtn. changeConfig opens
        // ReplaceDeviceActivity, upOrDownConfig opens ChangeConfigActivity, and the video type
        // opens a web page. The url argument is only used by the web branch.
        setDynamicBtn(
            OpType.changeConfig(cloudVm.equipmentId.toString()),
            binding.tvVmReplaceTip,
            binding.clVmReplace,
            binding.ivVmReplace,
            "https://api.cloudphone.example/pages/Device/replace?equipmentId=" + mCurShowCVM.equipmentId
        )
        setDynamicBtn(
            OpType.upOrDownConfig(cloudVm.equipmentId.toString()),
            binding.tvVmUpOrDownConfigTip,
            binding.clVmUpOrDownConfig,
            binding.ivVmUpOrDownConfig
        )
        setDynamicBtn(
            OpType.videoChangeOpType,
            binding.tvVideoCustomizeTip,
            binding.clVideoCustomize,
            binding.ivVideoCustomize,
            "https://api.cloudphone.example/pages/Device/videoChangeOpType?equipmentId=" + mCurShowCVM.equipmentId
        )
        // These run after setDynamicBtn, so replace and video-customize end up hidden whatever
        // opInfo says. The timing-reboot views are reset here and shown again by
        // updateTimingRebootEntryUI.
        binding.clVmReplace.gone()
        binding.clVideoCustomize.gone()
        binding.clVmClear.gone()
        binding.tvTimingRebootStatus.gone()
        binding.tvViewTimingRebootTask.gone()
        binding.tvNextFireTime.gone()
        binding.tvServerRoom.gone()
        // setDcUI reads opInfo, so before fetchOpInfo returns, the server room has no background
        // and no trailing arrow.
        setDcUI()
        setImageUpdateBtn(cloudVm)
        // Cancel-grant shows for both grant directions. Renew shows only for a machine granted to
        // someone else.
        binding.tvCancelGrant.visibleOrGone(cloudVm.isGrantedToOther || cloudVm.isGrantedToMe)
        binding.tvRenewGrant.visibleOrGone(cloudVm.isGrantedToOther)
        // visibleOrInvisible keeps the tip's space reserved for pods that are not ByteDance pods.
        binding.tvRebootTip.visibleOrInvisible(cloudVm.isByteDancePod)
        // These handlers are attached again on every repaint, so they use the cloudVm of the
        // latest pass.
        binding.tvRenewGrant.click {
            lifecycleScope.launch {
                renewGrant(this@MonthlyBottomDialog)
            }
        }
        binding.tvCancelGrant.click {
            // Confirm cancels the grant through the viewModel and closes both the alert and the
            // sheet. Cancel only closes the alert.
            MessageAlertDialog(requireContext()).apply {
                setMessage("确定取消授权")
                setDialogTitle("确定取消授权")
                setCancelClickListener(R.string.commons_cancel) { dialog, _ ->
                    dialog.dismissDialog()
                }
                setConfirmClickListener(R.string.commons_confirm) { dialog, _ ->
                    viewModel.cancelGrant(cloudVm)
                    dialog.dismissDialog()
                    this@MonthlyBottomDialog.dismiss()
                }
            }.showDialog()
        }
        binding.tvDialogHomeCvmCode.text =
            ResUtil.getString(R.string.commons_id_prefix, mCurShowCVM.subCode)
        if (!mCurShowCVM.dcName.isNullOrBlank()) {
            binding.tvServerRoom.text = mCurShowCVM.dcName
            binding.tvServerRoom.visible()
        }
        // Change is enabled only while used replacements are below the free allowance. Example:
        // replacementCount 2 with freeCount 3 shows both counts and enables it. 3 and 3 disables
        // it. With no common config it is disabled and the tip is left unchanged.
        VmosHelper.getCommonConfig()?.replacementFreecount?.let { freeCount ->
            binding.tvVmChangeTip.text = ResUtil.getString(
                R.string.count_des,
                cloudVm.replacementCount,
                freeCount
            )
            if (cloudVm.replacementCount >= freeCount) {
                binding.clVmChange.disable()
            } else {
                binding.clVmChange.enable()
            }
        } ?: binding.clVmChange.disable()
        // Upload is hidden for Kyy pods, but the granted-to-me branch below shows it again.
        binding.clVmUpload.visibleOrGone(!cloudVm.isKyyPod)
        // A machine granted to me hides renewal, the expiry status and change, and shows the
        // granting text as its status. Otherwise ExpiredTimerUtils writes the sign-expiry
        // description into vmStatus using the two colors.
        if (cloudVm.isGrantedToMe) {
            binding.renewBtn.gone()
            binding.vmStatus.gone()
            binding.clVmChange.gone()
            binding.tvDialogHomeCvmStatusValue.text = getString(R.string.granting)
            binding.clVmUpload.visible()
        } else {
            ExpiredTimerUtils.setExpiredDes(
                mCurShowCVM.signExpirationTimeTamp,
                binding.vmStatus,
                ResUtil.getColor(R.color.t4_color),
                ResUtil.getColor(R.color.text_color_secondary)
            )
        }
        binding.clVmClear.gone()
        // For status 1 or 3, the status line takes the server copywriting, which overwrites the
        // granting text set above. The whole option bar hides when cvmStatus is above 107 and
        // statusConfig explicitly forbids ops; a null statusConfig keeps the bar. For the listed
        // cvmStatus values the enable rules are applied again.
        when (mCurShowCVM.status) {
            1, 3 -> {
                binding.tvDialogHomeCvmStatusValue.text = mCurShowCVM.statusConfig?.copywriting
                if (mCurShowCVM.cvmStatus > 107 && mCurShowCVM.statusConfig?.canOp() == false) {
                    binding.llBottomOptions.gone()
                }
                when (mCurShowCVM.cvmStatus) {
                    100, 101,
                    102, 103,
                    106, 107 -> {
                        setBottomButtonEnable(mCurShowCVM.authorizedExpirationTimeTamp - ExpiredTimerUtils.currentTimeMillis())
                    }
                }
            }
        }
        // Timing reboot is handled before the authorization pass, and that pass does not touch the
        // timing-reboot views.
        updateTimingRebootEntryUI(cloudVm)
        applyAuthorizeRestrictedUI(cloudVm)
    }

    /** 定时重启入口：仅在 hasScheduledRebootTask 时展示 */
    private fun updateTimingRebootEntryUI(cloudVm: CloudVM) {
        // All three views follow hasTask. The status request only goes out when there is a task,
        // and its texts arrive later through applyTimingRebootStatusUI.
        val hasTask = cloudVm.hasScheduledRebootTask
        binding.tvTimingRebootStatus.visibleOrGone(hasTask)
        binding.tvViewTimingRebootTask.visibleOrGone(hasTask)
        binding.tvNextFireTime.visibleOrGone(hasTask)
        if (hasTask) {
            fetchTimingRebootStatus(cloudVm.equipmentId)
        }
    }

    /**
     * Looks up the next fire time for the machine. A null id skips the network call and shows the
     * off and default texts. A failed response or missing data also becomes null and shows the
     * same texts.
     */
    private fun fetchTimingRebootStatus(equipmentId: Int?) {
        if (equipmentId == null) {
            applyTimingRebootStatusUI(null)
            return
        }
        lifecycleScope.launch {
            val resp = httpCall2(false) { fetchTimingRebootNextFireResponse(equipmentId) }
            val nextFireTime = resp.takeIf { it.isOk() }?.data?.nextFireTime
            applyTimingRebootStatusUI(nextFireTime)
        }
    }

    /**
     * A null or blank time counts as no schedule. Example: "08:00" gives status on and a next-fire
     * text containing that value. null gives status off and the default next-fire text. The
     * view-task link is bound only here, after a status result.
     */
    private fun applyTimingRebootStatusUI(nextFireTime: String?) {
        val hasNext = !nextFireTime.isNullOrBlank()
        binding.tvTimingRebootStatus.text = if (hasNext) {
            ResUtil.getString(R.string.timing_reboot_status_on)
        } else {
            ResUtil.getString(R.string.timing_reboot_status_off)
        }
        binding.tvNextFireTime.text = if (hasNext) {
            ResUtil.getString(R.string.timing_reboot_next_fire_time, nextFireTime)
        } else {
            ResUtil.getString(R.string.timing_reboot_next_fire_default)
        }
        binding.tvViewTimingRebootTask.setOnClickListener {
            // Reads the machine id at click time, so it targets the machine shown at that moment.
            TimingRebootTaskListActivity.start(requireContext(), mCurShowCVM.equipmentId.toLong())
        }
    }

    /**
     * Last step of each repaint. For authorized machines it recomputes enter and image-update
     * visibility with the same rules used earlier. It then hides renewal, rename, the server room
     * and every management action. Machines that are not authorized return untouched.
     */
    private fun applyAuthorizeRestrictedUI(cloudVm: CloudVM) {
        if (!cloudVm.isAuthorized) return
        binding.clVmEnter.visibleOrGone(cloudVm.canRenderStream())
        val showUpdateImage = (cloudVm.isByteDancePod || cloudVm.isLocalStorage) &&
            cloudVm.status == 1
        binding.clUpdateImage.visibleOrGone(showUpdateImage)
        binding.renewBtn.gone()
        binding.renameIcon.gone()
        binding.tvRenewGrant.gone()
        binding.clVmReboot.gone()
        binding.clVmUpload.gone()
        binding.clVmChange.gone()
        binding.clVmReplace.gone()
        binding.clVmUpOrDownConfig.gone()
        binding.clVmReset.gone()
        binding.clVideoCustomize.gone()
        binding.clVmClear.gone()
        binding.tvServerRoom.gone()
    }

    /**
     * Sets the enable state of reboot, reset and change from run state and time left. Reset is
     * hidden when the authorized user is the current user; its enable state below still changes.
     * cvmStatus 106 disables reboot and reset and leaves change as it was. leftTime of 0 or less
     * disables all three. Otherwise reboot and reset are enabled, and change only while
     * replacementCount is below the free count.
     */
    private fun setBottomButtonEnable(leftTime: Long) {
        if (mCurShowCVM.authorizedUserId == UserManager.currentUserInfo?.userId) {
            binding.clVmReset.visibility = View.GONE
        }
        when {
            mCurShowCVM.cvmStatus == 106 -> {
                binding.clVmReboot.isEnabled = false
                binding.clVmReset.isEnabled = false
            }
            leftTime <= 0 -> {
                binding.clVmReboot.isEnabled = false
                binding.clVmReset.isEnabled = false
                binding.clVmChange.isEnabled = false
            }
            else -> {
                binding.clVmReboot.isEnabled = true
                binding.clVmReset.isEnabled = true
                binding.clVmChange.isEnabled = VmosHelper.getCommonConfig()?.replacementFreecount
                    ?.let { mCurShowCVM.replacementCount < it } == true
            }
        }
    }

    /**
     * Reads the machine from the LiveData once, when the coroutine starts. If there is none yet,
     * it returns and nothing retries. An ok response stores opInfo and repaints so the
     * server-driven buttons and the zone UI appear. Other responses leave opInfo null.
     */
    private fun fetchOpInfo() {
        lifecycleScope.launch {
            val cvm = viewModel.mCurShowCVM.value ?: return@launch
            val resp = httpCall2(false) { fetchOpInfoResponse(cvm) }
            if (resp.isOk()) {
                opInfo = resp.data
                updateCVMDetailUI(cvm)
            }
        }
    }

    /**
     * Called once from onViewCreated. These handlers read mCurShowCVM when clicked, so they see
     * the latest emission.
     */
    private fun setClick() {
        binding.renameIcon.click {
            showUpdatePadNameDialog(mCurShowCVM)
            Reporter.fire(
                REvent.ON_CLICK_HOME_ITEM_OP(
                    viewModel.mCurShowCVM.value?.padCode,
                    "rename", viewModel.mCurShowCVM.value?.supplierType,
                    viewModel.mCurShowCVM.value?.equipmentId
                )
            )
            dismiss()
        }
        // Passes the machine's ids, name, code, expiry and the machine itself to the renewal
        // screen. The report and dismiss follow the start.
        binding.renewBtn.click {
            val renewParameters = RenewParameters(
                mCurShowCVM.goodId,
                mCurShowCVM.configId,
                mCurShowCVM.equipmentId.toString(),
                mCurShowCVM.padName,
                mCurShowCVM.subCode,
                mCurShowCVM.authorizedExpirationTimeTamp,
                mCurShowCVM,
            )
            RenewDeviceActivity.start(requireContext(), renewParameters)
            Reporter.fire(
                REvent.ON_CLICK_HOME_ITEM_OP(
                    viewModel.mCurShowCVM.value?.padCode,
                    "renew", viewModel.mCurShowCVM.value?.supplierType,
                    viewModel.mCurShowCVM.value?.equipmentId
                )
            )
            dismiss()
        }
        // Copies subCode, the same code shown in the id text. The sheet stays open.
        binding.copyId.click {
            ClipboardUtils.copyText(mCurShowCVM.subCode)
            ToastUtils.showShort(R.string.copy_to_clipboard_success)
        }
        // Acts only when opInfo has a zone-change entry with canClick true; otherwise the click
        // does nothing. Entries are matched by class simple name, as in setDynamicBtn.
        binding.tvServerRoom.click {
            opInfo?.operateInfos?.find {
                it?.opType == OpType.zoneChangeOpType::class.java.simpleName
            }?.takeIf { it.canClick == true }?.let {
                Reporter.fire(
                    REvent.ON_CLICK_HOME_ITEM_OP(
                        viewModel.mCurShowCVM.value?.padCode,
                        "changeZone", viewModel.mCurShowCVM.value?.supplierType,
                        viewModel.mCurShowCVM.value?.equipmentId
                    )
                )
                ChangeDcZoneActivity.startSelf(requireContext(), ZoneExtras(mCurShowCVM.equipmentId))
                dismiss()
            }
        }
        // Entering the machine is left to the host through onEnterVmCallback. With no callback,
        // only the report and dismiss run.
        binding.clVmEnter.click {
            onEnterVmCallback?.invoke()
            Reporter.fire(
                REvent.ON_CLICK_HOME_ITEM_OP(
                    viewModel.mCurShowCVM.value?.padCode,
                    "enter", viewModel.mCurShowCVM.value?.supplierType,
                    viewModel.mCurShowCVM.value?.equipmentId
                )
            )
            dismiss()
        }
        // Reboot flow after confirm. Kyy pods reboot directly. Other pods first clear task
        // details. In that callback, pods that are neither ByteDance nor local-storage report and
        // batch reboot at once. ByteDance and local-storage pods may first see the image-update
        // prompt, then reboot through showChangeIpDialog.
        binding.clVmReboot.click {
            MessageAlertDialog(requireContext()).apply {
                setMessage(getString(R.string.reboot_message))
                    .setDialogTitle(getString(R.string.reboot_title))
                    .setCancelClickListener(ResUtil.getString(R.string.commons_cancel)) { dialog, _ ->
                        dialog.dismissDialog()
                    }.setConfirmClickListener(R.string.commons_reboot_cvm) { dialog, _ ->
                        if (mCurShowCVM.isKyyPod) {
                            // The Kyy path sends no click report and leaves the sheet open.
                            viewModel.kyyReboot(mCurShowCVM)
                        } else {
                            // 先清理，清理完成后检查更新
                            viewModel.cleanDeviceTaskDetail(BaseSingleCVMOperRequest(arrayListOf(mCurShowCVM.equipmentId))) {
                                // Only ByteDance and local-storage pods go past this branch. These
                                // are the pod types for which setImageUpdateBtn can fetch
                                // imageResp.
                                if (!mCurShowCVM.isByteDancePod && !mCurShowCVM.isLocalStorage) {
                                    Reporter.fire(
                                        REvent.ON_CLICK_HOME_ITEM_OP(
                                            viewModel.mCurShowCVM.value?.padCode,
                                            "reboot", viewModel.mCurShowCVM.value?.supplierType,
                                            viewModel.mCurShowCVM.value?.equipmentId
                                        )
                                    )
                                    viewModel.batchReboot(arrayListOf(mCurShowCVM))
                                    this@MonthlyBottomDialog.dismiss()
                                    return@cleanDeviceTaskDetail
                                }
                                // Captures the machine now, so the reboot after the update prompt
                                // targets this machine even if a new emission replaces mCurShowCVM
                                // meanwhile.
                                val cvm = mCurShowCVM
                                if (imageResp?.hasNewVersion == true) {
                                    showImageUpdateDialog(
                                        requireContext(),
                                        this@MonthlyBottomDialog,
                                        this@MonthlyBottomDialog.lifecycleScope,
                                        mCurShowCVM,
                                        imageResp?.latestImg?.imageId
                                    ) {
                                        showChangeIpDialog(cvm)
                                    }
                                    return@cleanDeviceTaskDetail
                                }
                                showChangeIpDialog(cvm)
                            }
                        }
                        dialog.dismissDialog()
                    }.apply {
                        // Gives the confirm button the red background.
                        confirmTextView.setBackgroundResource(R.drawable.shape_rect_solid_red_primary_c46)
                    }
            }.showDialog()
        }
        binding.clVmUpload.click {
            Reporter.fire(
                REvent.ON_CLICK_HOME_ITEM_OP(
                    viewModel.mCurShowCVM.value?.padCode,
                    "upload", viewModel.mCurShowCVM.value?.supplierType,
                    viewModel.mCurShowCVM.value?.equipmentId
                )
            )
            // Opens cloud space with a one-element list holding the LiveData's current machine.
            // The !! throws if nothing has been emitted.
            CloudSpaceActivity.startCloudSpaceActivity(
                requireActivity(), 0, arrayListOf(viewModel.mCurShowCVM.value!!), true
            )
            dismiss()
        }
        binding.clVmChange.click {
            Reporter.fire(
                REvent.ON_CLICK_HOME_ITEM_OP(
                    viewModel.mCurShowCVM.value?.padCode,
                    "change", viewModel.mCurShowCVM.value?.supplierType,
                    viewModel.mCurShowCVM.value?.equipmentId
                )
            )
            // Logs the pod-type flags at error level before branching.
            Log.e(
                TAG,
                "isLingYiPod:${mCurShowCVM.isLingYiPod} isBaiduPod:${mCurShowCVM.isBaiduPod} isByteDancePod:${mCurShowCVM.isByteDancePod} isLocalStorage:${mCurShowCVM.isLocalStorage} isTencentPod:${mCurShowCVM.isTencentPod}"
            )
            // LingYi and Baidu pods get the advanced dialog only for whitelisted users. ByteDance
            // always gets it. Local-storage, Tencent and GalnoLix pods never do. Other types do
            // nothing on click.
            if (mCurShowCVM.isLingYiPod || mCurShowCVM.isBaiduPod) {
                // Being whitelisted for either replacement list grants the advanced dialog. A null
                // user counts as not whitelisted.
                val currentUserInfo = UserManager.currentUserInfo
                showChangeDeviceDialog(
                    currentUserInfo?.replacementWhiteUser == true
                            || currentUserInfo?.baiduReplacementWhiteUser == true
                )
            } else if (mCurShowCVM.isByteDancePod) {
                showChangeDeviceDialog(true)
            } else if (mCurShowCVM.isLocalStorage ||
                mCurShowCVM.isTencentPod ||
                mCurShowCVM.isGalnoLix
            ) {
                showChangeDeviceDialog(false)
            }
        }
        // Reports first. If a newer image is known, the update prompt comes first and
        // showResetDialog runs as its continuation; otherwise the reset dialog opens directly.
        // This passes the LiveData value rather than mCurShowCVM.
        binding.clVmReset.click {
            Reporter.fire(
                REvent.ON_CLICK_HOME_ITEM_OP(
                    viewModel.mCurShowCVM.value?.padCode,
                    "reset", viewModel.mCurShowCVM.value?.supplierType,
                    viewModel.mCurShowCVM.value?.equipmentId
                )
            )
            if (imageResp?.hasNewVersion == true) {
                showImageUpdateDialog(
                    requireContext(),
                    this@MonthlyBottomDialog,
                    lifecycleScope,
                    viewModel.mCurShowCVM.value,
                    imageResp?.latestImg?.imageId
                ) {
                    showResetDialog()
                }
                return@click
            }
            showResetDialog()
        }

        // Replaces the confirm button's click. It dismisses the popup, then runs
        // cleanMemoryAndDismiss in the sheet's lifecycleScope. Every repaint hides clVmClear.
        binding.clVmClear.click {
            DialogPacks.showConfirm(
                requireContext(), null, getString(R.string.vm_clear_confirm)
            ) { val popup = this
                popup.binding.dialogConfirm.click {
                    popup.dismiss()
                    lifecycleScope.launch { cleanMemoryAndDismiss() }
                }
            }
        }
    }

    /**
     * The advanced path shows ChangeDeviceNoticeDialog via XPopup and passes its saveConfigNeedPay
     * result to autoNewDevice; without a context nothing is shown. The plain path's confirm closes
     * the alert and calls autoNewDevice with only the machine. Both paths then close the sheet,
     * and cancel has no listener.
     */
    private fun showChangeDeviceDialog(showAdvanced: Boolean) {
        if (showAdvanced) {
            context?.let { ctx ->
                val changeDeviceNoticeDialog = ChangeDeviceNoticeDialog(ctx) { saveConfigNeedPay ->
                    viewModel.autoNewDevice(mCurShowCVM, saveConfigNeedPay)
                    dismiss()
                }
                XPopup.Builder(ctx).asCustom(changeDeviceNoticeDialog).show()
            }
        } else {
            MessageAlertDialog(requireContext()).setMessage(getChangeDevicesText())
                .setDialogTitle(ResUtil.getString(R.string.change_device_title))
                .setCancelClickListener(R.string.commons_cancel, null)
                .setConfirmClickListener(ResUtil.getString(R.string.agree_change_device)) { dialog, _ ->
                    dialog.dismissDialog()
                    viewModel.autoNewDevice(mCurShowCVM)
                    dismiss()
                }.showDialog()
        }
    }

    /**
     * Reports a reboot click, batch reboots cvm and closes the sheet. This is the final step of
     * both reboot paths for ByteDance and local-storage pods.
     */
    private fun showChangeIpDialog(cvm: CloudVM) {
        Reporter.fire(
            REvent.ON_CLICK_HOME_ITEM_OP(
                viewModel.mCurShowCVM.value?.padCode,
                "reboot", viewModel.mCurShowCVM.value?.supplierType,
                viewModel.mCurShowCVM.value?.equipmentId
            )
        )
        viewModel.batchReboot(arrayListOf(cvm))
        dismiss()
    }

    /**
     * The entry is shown only for ByteDance or local-storage pods with status 1, and only then is
     * the version list fetched. imageResp takes the response data even when the response is not
     * ok. The tip only changes on an ok response and stays invisible without a newer version.
     */
    private fun setImageUpdateBtn(curShowCVM: CloudVM) {
        val showUpdateImage = (curShowCVM.isByteDancePod || curShowCVM.isLocalStorage) &&
            curShowCVM.status == 1
        binding.clUpdateImage.visibleOrGone(showUpdateImage)
        if (binding.clUpdateImage.isVisible) {
            lifecycleScope.launch {
                val listResp = httpCall2(false) { imageVersionListResponse(curShowCVM) }
                imageResp = listResp.data
                if (listResp.isOk()) {
                    binding.tvUpdateImageTip.visibleOrInvisible(listResp.data?.hasNewVersion == true)
                }
            }
        }
        // Bound on every repaint, capturing that pass's curShowCVM for the update screen's extra.
        binding.clUpdateImage.click {
            Reporter.fire(
                REvent.ON_CLICK_HOME_IMAGE_VERSION(
                    viewModel.mCurShowCVM.value?.padCode,
                    viewModel.mCurShowCVM.value?.supplierType,
                    viewModel.mCurShowCVM.value?.equipmentId
                )
            )
            context?.let { ctx ->
                val intent = Intent(ctx, ImageUpdateActivity::class.java)
                intent.putExtra("_extra_", UpdateInExtra(curShowCVM))
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                if (ctx !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                ctx.startActivity(intent)
            }
            dismiss()
        }
    }

    /**
     * Drives one server-controlled button from the opInfo entry whose opType string equals the
     * class simple name of opType. The tip shows opTip when canClick is true and clickToast
     * otherwise, or null without an entry. The button is visible only when canShow is true, and
     * the icon dims to 0.8 alpha when it is not clickable.
     */
    private fun setDynamicBtn(opType: OpType, tvTip: TextView, cl: ConstraintLayout, iv: ImageView, url: String? = null) {
        val info = opInfo?.operateInfos?.find { it?.opType == opType::class.java.simpleName }
        tvTip.text = (if (info?.canClick == true) {
            info.opTip
        } else {
            info?.clickToast
        })
        cl.visibleOrGone(info?.canShow == true)
        iv.alpha = if (info?.canClick == true) 1f else 0.8f
        // canClick false shows the toast and stops, while a null canClick goes on. Every type
        // reports as "changeConfig".
        cl.click {
            if (info?.canClick == false) {
                ToastUtils.showShort(info.clickToast)
                return@click
            }
            Reporter.fire(
                REvent.ON_CLICK_HOME_ITEM_OP(
                    viewModel.mCurShowCVM.value?.padCode,
                    "changeConfig", viewModel.mCurShowCVM.value?.supplierType,
                    viewModel.mCurShowCVM.value?.equipmentId
                )
            )
            // The smart cast exposes equipmentId for the Extras. When a newer image is known, the
            // config screen opens only after the update prompt finishes.
            if (opType is OpType.upOrDownConfig) {
                if (imageResp?.hasNewVersion == true) {
                    showImageUpdateDialog(
                        requireContext(),
                        this@MonthlyBottomDialog,
                        lifecycleScope,
                        mCurShowCVM,
                        imageResp?.latestImg?.imageId
                    ) {
                        context?.let { ctx ->
                            val intent = Intent(ctx, ChangeConfigActivity::class.java)
                            intent.putExtra("_extra_", ChangeConfigActivity.Extras(opType.equipmentId))
                            if (ctx !is Activity) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            ctx.startActivity(intent)
                        }
                        dismiss()
                    }
                } else {
                    context?.let { ctx ->
                        val intent = Intent(ctx, ChangeConfigActivity::class.java)
                        intent.putExtra("_extra_", ChangeConfigActivity.Extras(opType.equipmentId))
                        if (ctx !is Activity) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        ctx.startActivity(intent)
                    }
                    dismiss()
                }
            } else if (opType is OpType.changeConfig) {
                context?.let { ctx ->
                    val intent = Intent(ctx, ReplaceDeviceActivity::class.java)
                    intent.putExtra("_extra_", ReplaceDeviceActivity.Extras(opType.equipmentId))
                    if (ctx !is Activity) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    ctx.startActivity(intent)
                }
                dismiss()
            } else {
                WebViewActivity.startWebViewActivity(
                    requireContext(),
                    url = url
                )
                dismiss()
            }
        }
    }

    /**
     * The server room gets a background only when opInfo allows the zone entry and the pod is not
     * a Kyy pod; 0 removes the background. The leading dc icon is always set, and the trailing
     * arrow only when canShow is true. Whether a click acts is checked in its own click handler.
     */
    private fun setDcUI() {
        val info = opInfo?.operateInfos?.find { it?.opType == OpType.zoneChangeOpType::class.java.simpleName }
        binding.tvServerRoom.setBackgroundResource(
            if (info?.canShow != true) 0 else if (!mCurShowCVM.isKyyPod) {
                R.drawable.home_batch_all_bg
            } else 0
        )
        binding.tvServerRoom.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_dc, 0, if (info?.canShow == true) R.drawable.ic_going else 0, 0
        )
    }

    /**
     * Text for the plain change-device alert.
     */
    private fun getChangeDevicesText(): String {
        return getString(R.string.month_o_change_devices_tip)
    }
}
