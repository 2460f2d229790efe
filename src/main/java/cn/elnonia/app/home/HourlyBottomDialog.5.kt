package cn.elnonia.app.home

import android.text.TextUtils
import android.view.View
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.cloudspace.CloudSpaceActivity
import cn.elnonia.app.databinding.DialogHomeCvmDetailBinding
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.service.vo.BaseCVMOperRequest
import cn.elnonia.app.service.vo.BaseSingleCVMOperRequest
import cn.elnonia.app.service.vo.BaseTaskOperRequest
import cn.elnonia.app.service.vo.ImageVersionListResp
import cn.elnonia.app.service.vo.OpType
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.JsonObject
import com.lxj.androidktx.core.visible
import com.lxj.androidktx.core.visibleOrGone
import com.lxj.androidktx.core.visibleOrInvisible
import com.galtator.bean.cvm.CloudVM
import com.galtator.user.UserManager
import com.galtator.utils.FormatterUtils
import com.galtator.utils.GlideUtils
import com.galtator.utils.gone
import com.galtator.utils.setVisible
import com.britenia.ability.utils.ResUtil
import com.britenia.ability.utils.ViewUtils
import com.britenia.baseview.BaseConfirmWarringDialog
import com.britenia.baseview.MessageAlertDialog
import java.util.Date
import pers.pslilysm.sdk_library.util.GsonUtil

class HourlyBottomDialog : BaseBottomDialog() {

    private lateinit var binding: DialogHomeCvmDetailBinding
    /**
     * Stays null until image version info is known. The boot action treats null as "no newer
     * image" and boots directly.
     */
    private var imageResp: ImageVersionListResp? = null

    /**
     * Rebuilds the whole detail panel from one CloudVM. Fields are first reset to a known state,
     * then the status branches override them. Because the same views are reused for each device,
     * every view a branch can show must be reset here first.
     */
    private fun updateCVMDetailUI(curShowCVM: CloudVM) {
        binding.run {
            this.tvDialogHomeCvmName.text = curShowCVM.padName
            this.tvDialogHomeCvmCode.text =
                ResUtil.getString(R.string.commons_id_prefix, curShowCVM.subCode.orEmpty())
            // The server room label is only made visible when dcName has text; it is not hidden
            // again here.
            val dcName = curShowCVM.dcName
            if (!dcName.isNullOrBlank()) {
                binding.tvServerRoom.text = curShowCVM.dcName
                binding.tvServerRoom.visible()
            }
            // Online time is the milliseconds since bootTime. For example, a bootTime 90 minutes
            // ago passes 5,400,000 to the formatter along with the day, hour and minute formats.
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
            // Code, copy button and online time are shown by default; the 2, 4, 5 status branch
            // hides them again.
            this.tvDialogHomeCvmCode.visibility = View.VISIBLE
            this.copyId.visibility = View.VISIBLE
            this.tvDialogHomeCvmOnlineTime.visibility = View.VISIBLE
            // All three action buttons start hidden, so only the branch matching the current state
            // turns the right ones on.
            this.tvDialogHomeCvmActionFirst.visibility = View.GONE
            this.tvDialogHomeCvmActionSecond.visibility = View.GONE
            this.tvDialogHomeCvmActionThird.visibility = View.GONE
            // 重命名
            this.renameIcon.tag = curShowCVM
            this.clVmBackup.tag = curShowCVM
            this.ivDelete.tag = curShowCVM
            this.clVmChange.tag = curShowCVM
            this.setTimingContainer.tag = curShowCVM
            // Shutdown and backup start hidden; the cvmStatus 100/101 branch and the cvmStatus
            // above 107 branch may show them again.
            this.shutdown.visibility = View.GONE
            this.clVmBackup.visibility = View.GONE

            // Supplier type "2" hides scheduled startup and backup. It also turns the cvmStatus
            // 105 auto-new-device action into a cancel that updates pod status.
            val isSupplier2 = curShowCVM.supplierType == "2"
            this.setTimingContainer.setVisible(VmosHelper.commonConfig?.appointmentStartupSwitch == true && !isSupplier2)
            this.ivDelete.visibility = View.GONE
            // startupTime is read as epoch milliseconds; when absent, the "not set" string is
            // shown instead.
            if (curShowCVM.startupTime != null) {
                val time = curShowCVM.startupTime!!
                this.timeText.text = TimeUtils.date2String(Date(time), "yyyy-MM-dd HH:mm:ss")
            } else {
                this.timeText.text = ResUtil.getString(R.string.un_setting)
            }
            this.clVmEnter.visibleOrGone(curShowCVM.canRenderStream())
            // Reboot, reset and change restrictions apply only to a device that is not authorized.
            if (!curShowCVM.isAuthorized) {
                this.clVmReboot.visibleOrGone(curShowCVM.canRenderStream())
                this.tvRebootTip.visibleOrInvisible(curShowCVM.isByteDancePod)
                // Reset is hidden when the stream cannot render, or when the authorized user id
                // equals the current user's id.
                if (!curShowCVM.canRenderStream() || curShowCVM.authorizedUserId == UserManager.getCurrentUserInfo()?.userId) {
                    this.clVmReset.visibility = View.GONE
                }
                this.clVmChange.visibleOrGone(curShowCVM.status == 1)
            }
            // setDynamicBtn gets the op type, the tip, container and icon views, and an optional
            // page URL; up/down config passes no URL.
            val replaceUrl =
                "https://api.vendor.example/pages/Device/replace?equipmentId=${curShowCVM.equipmentId}"
            val replaceType = OpType.changeConfig(curShowCVM.equipmentId.toString())
            this@HourlyBottomDialog.setDynamicBtn(
                replaceType,
                this.tvVmReplaceTip,
                this.clVmReplace,
                this.ivVmReplace,
                replaceUrl
            )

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
            val videoType = OpType.videoChangeOpType
            this@HourlyBottomDialog.setDynamicBtn(
                videoType,
                this.tvVideoCustomizeTip,
                this.clVideoCustomize,
                this.ivVideoCustomize,
                videoUrl
            )

            setDcUI(curShowCVM)

            GlideUtils.load(this.androidLogo, curShowCVM.androidVersionAvatar)

            // Runs before the status branches, because cvmStatus 106/107 (and above 107 when
            // statusConfig.canOp() is false) hide bottomContainer again after it is made visible
            // here.
            initChangeDeviceUI()
            this.bottomContainer.visible()
            val statusConfig = curShowCVM.statusConfig
            // Default status text comes from statusConfig; the cvmStatus 100/101 branch replaces
            // it with its own text.
            this.tvDialogHomeCvmStatusValue.text = statusConfig?.copywriting
            this@HourlyBottomDialog.setImageUpdateBtn(curShowCVM)
            // Status 1 and 3 take the cvmStatus branches below; status 2, 4 and 5 show the
            // shutdown-state panel with a boot action.
            when (curShowCVM.status) {
                1, 3 -> {
                    when (curShowCVM.cvmStatus) {
                        99 -> {
                            this.tvDialogHomeCvmStatusValue.setTextColor(
                                ResUtil.getColor(R.color.primary)
                            )
                        }

                        // taskType 4 is a backup and 3 is a restore. taskStatus 3, 4 and 7 are
                        // failures, 2 is success, 0 is waiting and 1 is executing. Any other
                        // taskType shows the normal state with shutdown and backup entries.
                        100, 101 -> {

                            this.ivDelete.visibility = View.VISIBLE
                            // Stays the "normal" text unless a task status below replaces it; it
                            // is written to the status view once, after the task branches.
                            var stateValue = ResUtil.getString(R.string.home_cvm_status_normal)

                            var tvThirdText: String = ResUtil.getString(R.string.commons_retry)
                            val tvThirdBgResId: Int
                            val tvThirdTextColor: Int = ResUtil.getColor(R.color.white)

                            var stateValueColor = ResUtil.getColor(R.color.primary)

                            if (curShowCVM.taskType == 4 || curShowCVM.taskType == 3) {
                                when (curShowCVM.taskStatus) {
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
                                        this.tvDialogHomeCvmActionFirst.tag = Runnable {
                                            this@HourlyBottomDialog.viewModel.cleanDeviceTaskDetail(
                                                BaseSingleCVMOperRequest(arrayListOf(curShowCVM.equipmentId))
                                            )
                                        }

                                        //重试
                                        this.tvDialogHomeCvmActionThird.visibility = View.VISIBLE
                                        // Retry uses the yellow background, and the grow-space
                                        // action uses the primary background.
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
                                        if (isNeedGrowSpace) {
                                            tvThirdText =
                                                ResUtil.getString(R.string.commons_goto_grow_cloud_space)
                                        }
                                        this.tvDialogHomeCvmActionThird.text = tvThirdText
                                        // Each variable is captured as it stands here. Backup with
                                        // too little space clears the task detail and then opens
                                        // cloud space; otherwise the backup or restore is retried.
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

                                        // The auto-new-device button exists only for a failed
                                        // restore.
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
                                                // Confirming runs autoNewDevice, and its callback
                                                // retries the restore, so the restore is retried
                                                // only after autoNewDevice calls back.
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
                                        // Applies visibility for both failure kinds, so a failed
                                        // backup leaves the second button hidden.
                                        ViewUtils.setVisible(this.tvDialogHomeCvmActionSecond, !isBackup)
                                    }

                                    2 -> {
                                        //成功
                                        stateValueColor = ResUtil.getColor(R.color.green_primary)
                                        if (curShowCVM.taskType == 4) {
                                            //备份
                                            val jo = GsonUtil.jsonToObject(
                                                curShowCVM.taskResult,
                                                JsonObject::class.java
                                            )
                                            // fileSize is read from the taskResult JSON; when
                                            // taskResult does not parse, the success text gets an
                                            // empty size.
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

                                        // Only a successful backup offers shutdown; a successful
                                        // restore gets no first button.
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
                                                            // Both confirm and cancel close the warning and this
                                                            // bottom dialog as well.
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


                                        this.tvDialogHomeCvmActionThird.visibility = View.VISIBLE
                                        this.tvDialogHomeCvmActionThird.setBackgroundResource(R.drawable.shape_rect_solid_primary_c46)
                                        this.tvDialogHomeCvmActionThird.setTextColor(
                                            ResUtil.getColor(
                                                R.color.white
                                            )
                                        )
                                        // After a backup, "finish" only clears the task detail.
                                        // After a restore, the third button becomes reboot.
                                        if (curShowCVM.taskType == 4) {
                                            //完成
                                            this.tvDialogHomeCvmActionThird.text =
                                                ResUtil.getString(R.string.commons_finish)
                                            this.tvDialogHomeCvmActionThird.tag = Runnable {
                                                this@HourlyBottomDialog.viewModel.cleanDeviceTaskDetail(
                                                    BaseSingleCVMOperRequest(arrayListOf(curShowCVM.equipmentId))
                                                )
                                            }
                                        } else {
                                            //重启
                                            this.tvDialogHomeCvmActionThird.text =
                                                ResUtil.getString(R.string.commons_reboot)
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
                                                            // Reboot runs in the callback of
                                                            // cleanDeviceTaskDetail, so the task detail is
                                                            // cleared before the reboot is sent.
                                                            this@HourlyBottomDialog.viewModel.batchReboot(
                                                                arrayListOf(curShowCVM)
                                                            )
                                                        }
                                                        dialog.dismissDialog()
                                                    }
                                                // The confirm button gets the red background before
                                                // the dialog is shown.
                                                messageDialog.getConfirmTextView().setBackgroundResource(
                                                    R.drawable.shape_rect_solid_red_primary_c46
                                                )
                                                messageDialog.showDialog()
                                            }
                                        }
                                    }

                                    0, 1 -> {
                                        stateValueColor = ResUtil.getColor(R.color.yellow_primary)
                                        // taskStatus 0 picks the waiting text and 1 picks the
                                        // executing text, for backup or restore.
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

                                        // Only an in-progress backup offers actions; a waiting or
                                        // running restore shows no buttons.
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
                                            this.tvDialogHomeCvmActionThird.tag =
                                                Runnable {
                                                    val taskId = curShowCVM.taskId
                                                    // Without a taskId there is nothing to interrupt, so
                                                    // the tap does nothing.
                                                    if (taskId != null) {
                                                        this@HourlyBottomDialog.viewModel.interruptTask(
                                                            BaseTaskOperRequest(arrayListOf(taskId))
                                                        )
                                                    }
                                                }
                                        }
                                    }
                                }
                                // While a backup or restore task is shown, the shutdown entry
                                // stays hidden. Otherwise shutdown is shown, and backup is shown
                                // unless the supplier type is "2".
                                this.shutdown.gone()
                            } else {
                                this.shutdown.visibility = View.VISIBLE
                                this.clVmBackup.setVisible(!isSupplier2)
                            }

                            // Color and text are applied once, after the task branch has picked
                            // them.
                            this.tvDialogHomeCvmStatusValue.setTextColor(stateValueColor)
                            this.tvDialogHomeCvmStatusValue.text = stateValue
                        }

                        102 -> {
                            this.tvDialogHomeCvmStatusValue.setTextColor(
                                ResUtil.getColor(R.color.yellow_primary)
                            )
                            // Change is hidden in cvmStatus 102 and 103 even if the unauthorized
                            // check showed it.
                            this.clVmChange.visibility = View.GONE
                        }

                        103 -> {
                            this.tvDialogHomeCvmStatusValue.setTextColor(
                                ResUtil.getColor(R.color.yellow_primary)
                            )
                            this.clVmChange.visibility = View.GONE
                        }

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
                            // For supplier type "2" the third button reads cancel instead of auto
                            // new device.
                            this.tvDialogHomeCvmActionThird.text =
                                if (curShowCVM.supplierType != "2") ResUtil.getString(R.string.commons_auto_new_device) else ResUtil.getString(
                                    R.string.commons_cancel
                                )
                            this.tvDialogHomeCvmActionThird.tag =
                                Runnable {
                                    if (curShowCVM.supplierType != "2") {
                                        showAutoNewDeviceDialog(curShowCVM) {
                                            this@HourlyBottomDialog.viewModel.autoNewDevice(
                                                curShowCVM
                                            )
                                        }
                                    } else {
                                        // With a null or empty padCode the cancel tap sends
                                        // nothing.
                                        if (!curShowCVM.padCode.isNullOrEmpty()) {
                                            this@HourlyBottomDialog.viewModel.updateVolcanoPodStatus(
                                                curShowCVM.padCode!!
                                            )
                                        }
                                    }
                                }
                        }

                        106 -> {
                            // cvmStatus 106 and 107 hide every bottom action.
                            this.bottomContainer.gone()
                            this.tvDialogHomeCvmStatusValue.setTextColor(
                                ResUtil.getColor(R.color.red_primary)
                            )
                        }

                        107 -> {
                            this.bottomContainer.gone()
                            this.tvDialogHomeCvmStatusValue.setTextColor(
                                ResUtil.getColor(R.color.red_primary)
                            )
                        }

                        else -> {
                            // Reads cvmStatus from statusConfig, not from the device. A null
                            // statusConfig counts as 0, which leaves the panel as already set.
                            if ((statusConfig?.cvmStatus ?: 0) > 107) {
                                // Above 107, the bottom actions follow statusConfig.canOp() and
                                // shutdown is always shown.
                                this.bottomContainer.visibleOrGone(statusConfig?.canOp() == true)
                                this.shutdown.visible()
                            }
                        }
                    }
                }

                2, 4, 5 -> {
                    this.tvDialogHomeCvmStatusValue.setTextColor(
                        ResUtil.getColor(R.color.text_color_third)
                    )
                    // An empty lastBackupTime shows plain "shut down"; otherwise the text says the
                    // device is shut down and backed up.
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
                    this.shutdown.gone()
                    this.tvDialogHomeCvmActionThird.text = ResUtil.getString(R.string.commons_boot)
                    this.tvDialogHomeCvmActionThird.tag = Runnable {
                        // When a newer image exists, the update dialog's callback boots. The
                        // return stops a second doBoot from running right after the dialog opens.
                        if (imageResp?.hasNewVersion == true) {
                            BaseBottomDialog.showImageUpdateDialog(
                                requireContext(),
                                this@HourlyBottomDialog,
                                lifecycleScope,
                                viewModel.mCurShowCVM.value,
                                imageResp?.latestImg?.imageId
                            ) {
                                doBoot(curShowCVM)
                            }
                            return@Runnable
                        }
                        doBoot(curShowCVM)
                    }
                    // A shut-down device hides its code, copy button and online time that were
                    // shown by default above.
                    this.tvDialogHomeCvmCode.visibility = View.GONE
                    this.copyId.visibility = View.GONE
                    this.tvDialogHomeCvmOnlineTime.visibility = View.GONE
                }

                else -> {

                }
            }
            // These two run last, so their visibility choices override everything set above.
            updateTimingRebootEntryUI(curShowCVM)
            applyAuthorizeRestrictedUI(curShowCVM)
        }
    }

    companion object {
    }
}
