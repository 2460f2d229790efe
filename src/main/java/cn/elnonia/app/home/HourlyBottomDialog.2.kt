package cn.elnonia.app.home

import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.cloudspace.CloudSpaceActivity
import cn.elnonia.app.databinding.DialogHomeCvmDetailBinding
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.home.changezone.ChangeDcZoneActivity
import cn.elnonia.app.home.changezone.ZoneExtras
import cn.elnonia.app.home.h2m.H2mActivity
import cn.elnonia.app.service.vo.BaseCVMOperRequest
import cn.elnonia.app.service.vo.EquipmentOperateInfo
import cn.elnonia.app.service.vo.ImageVersionListResp
import cn.elnonia.app.service.vo.OpType
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.tencent.mmkv.MMKV
import com.galtator.bean.cvm.CloudVM
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.BaseConfirmTipsDialog
import com.britenia.baseview.BaseConfirmWarringDialog
import com.britenia.baseview.MessageAlertDialog

/**
 * 时计费 VM 操作弹窗
 */
class HourlyBottomDialog(private val onEnterVmCallback: (() -> Unit)? = null) : BaseBottomDialog() {

    private lateinit var binding: DialogHomeCvmDetailBinding
    /**
     * Stays null until assigned. While it is null, the zone-change click finds no entry and does
     * nothing.
     */
    private var opInfo: EquipmentOperateInfo? = null
    /**
     * While this is null, hasNewVersion reads false and no image update prompt is shown.
     */
    private var imageResp: ImageVersionListResp? = null

    companion object

    /**
     * 设置按钮点击事件
     */
    private fun setClick() {
        //重命名
        binding.renameIcon.click {
            // The view tag must hold a CloudVM. The cast throws if the tag is missing or has
            // another type.
            val curCVM = it.tag as CloudVM
            showUpdatePadNameDialog(curCVM)
            Reporter.fire(REvent.ON_CLICK_HOME_ITEM_OP(viewModel.mCurShowCVM.value?.padCode, "rename", viewModel.mCurShowCVM.value?.supplierType, viewModel.mCurShowCVM.value?.equipmentId))
            dismiss()
        }
        //删除
        binding.ivDelete.click {
            val cvmData = it.tag as CloudVM
            BaseConfirmWarringDialog(requireContext())
                .setMessage(
                    if (!cvmData.lastBackupTime.isNullOrEmpty()) R.string.delete_device_on_contains_backup_package_tips else R.string.home_cvm_delete_alert_message
                )
                .setDialogTitle(R.string.delete_alert)
                .setCancelClickListener(R.string.commons_cancel, null)
                .setConfirmClickListener(R.string.delete) { baseCommonDialog, _ ->
                    val eventMessage = EventMessage("delete_cvm_action")
                    // Deletion is not done here. It is posted on the global event bus as
                    // "delete_cvm_action" with the VM under "cvm_data_extra", and the receiver
                    // must use the same keys.
                    val bundle = eventMessage.bundle
                    bundle.putParcelable("cvm_data_extra", cvmData)
                    GlobalEventBus.getInstance().publisher.post(eventMessage)
                    // Both the confirm dialog and this bottom sheet are closed.
                    baseCommonDialog.dismissDialog()
                    this@HourlyBottomDialog.dismiss()
                }
                .showDialog()
            Reporter.fire(REvent.ON_CLICK_HOME_ITEM_OP(viewModel.mCurShowCVM.value?.padCode, "delete", viewModel.mCurShowCVM.value?.supplierType, viewModel.mCurShowCVM.value?.equipmentId))
        }
        //复制Pad编号
        binding.copyId.click {
            // If subCode is null, toString() gives the text "null", and that text is copied.
            ClipboardUtils.copyText(viewModel.mCurShowCVM.value?.subCode.toString())
            ToastUtils.showShort(R.string.copy_to_clipboard_success)
        }

        //变更机房
        binding.tvServerRoom.click {
            val canChangeZoneInfo = opInfo?.operateInfos?.firstOrNull {
                // The zone-change entry is found by comparing opType to the simple class name of
                // OpType.zoneChangeOpType, so renaming that class changes the string matched. If
                // nothing matches or canClick is not true, the click does nothing.
                it?.opType == OpType.zoneChangeOpType::class.java.simpleName
            }
            if (canChangeZoneInfo?.canClick == true) {
                // A null or empty padCode makes the click do nothing, and the sheet stays open.
                if (viewModel.mCurShowCVM.value?.padCode?.isNotEmpty() == true) {
                    // While the VM can render a stream, the user is asked to shut it down first,
                    // and the zone change is not started.
                    if (viewModel.mCurShowCVM.value?.canRenderStream() == true) {
                        ToastUtils.showShort(R.string.shutdown_before_change_zone)
                    } else {
                        Reporter.fire(REvent.ON_CLICK_HOME_ITEM_OP(viewModel.mCurShowCVM.value?.padCode, "changeZone", viewModel.mCurShowCVM.value?.supplierType, viewModel.mCurShowCVM.value?.equipmentId))
                        ChangeDcZoneActivity.startSelf(requireContext(),
                            ZoneExtras(viewModel.mCurShowCVM.value?.equipmentId))
                        dismiss()
                    }
                }
            }
        }

        //转包月
        binding.tvHourlyToMonthly.click {
            H2mActivity.startSelf(requireContext(),
                viewModel.mCurShowCVM.value)
            dismiss()
        }
        //关机
        binding.shutdown.click {
            // Only a supplierType of exactly "2" takes the showByteDanceDialog path. Any other
            // value, including null, goes to showBaiduDialog.
            if (viewModel.mCurShowCVM.value?.supplierType == "2") {
                // When a newer image exists, the image update dialog opens first and the shutdown
                // dialog is passed as the trailing lambda. Otherwise the shutdown dialog opens
                // directly.
                var hasNewVersion = imageResp?.hasNewVersion == true
                if (hasNewVersion) {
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
            Reporter.fire(REvent.ON_CLICK_HOME_ITEM_OP(viewModel.mCurShowCVM.value?.padCode, "shutdown", viewModel.mCurShowCVM.value?.supplierType, viewModel.mCurShowCVM.value?.equipmentId))
            Reporter.fire(REvent.ON_CLICK_HOME_ITEM_OP(viewModel.mCurShowCVM.value?.padCode, "shutdown", viewModel.mCurShowCVM.value?.supplierType, viewModel.mCurShowCVM.value?.equipmentId))
        }
        //第一个按钮点击
        binding.tvDialogHomeCvmActionFirst.click {
            (it.tag as Runnable).run()
            dismiss()
        }
        binding.tvDialogHomeCvmActionSecond.click {
            (it.tag as Runnable).run()
            dismiss()
        }
        binding.tvDialogHomeCvmActionThird.click {
            (it.tag as Runnable).run()
            dismiss()
        }
        binding.setTimingContainer.click {
            viewModel.setCVMBootTime(it.tag as CloudVM)
        }
        //进入云机
        binding.clVmEnter.click {
            onEnterVmCallback?.invoke()
            Reporter.fire(REvent.ON_CLICK_HOME_ITEM_OP(viewModel.mCurShowCVM.value?.padCode, "enter", viewModel.mCurShowCVM.value?.supplierType, viewModel.mCurShowCVM.value?.equipmentId))
            Reporter.fire(REvent.ON_CLICK_HOME_ITEM_OP(viewModel.mCurShowCVM.value?.padCode, "enter", viewModel.mCurShowCVM.value?.supplierType, viewModel.mCurShowCVM.value?.equipmentId))
            dismiss()
        }
        //重启
        binding.clVmReboot.click {
            val padCode = viewModel.mCurShowCVM.value?.padCode
            val messageAlertDialog = MessageAlertDialog(requireContext())
            messageAlertDialog.setMessage(getString(R.string.reboot_message))
                .setDialogTitle(getString(R.string.reboot_title))
                .setCancelClickListener(
                    ResUtil.getString(R.string.commons_cancel),
                    callback = { dialog, view ->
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
                                // The !! throws if the current VM has become null by the time
                                // reboot is confirmed.
                                showChangeIpDialog(viewModel.mCurShowCVM.value!!)
                            }
                        } else {
                            showChangeIpDialog(viewModel.mCurShowCVM.value!!)
                        }
                    } else {
                        // batchReboot takes a list, so the single current VM is wrapped in one.
                        viewModel.batchReboot(arrayListOf(viewModel.mCurShowCVM.value!!))
                        Reporter.fire(REvent.ON_CLICK_HOME_ITEM_OP(viewModel.mCurShowCVM.value?.padCode, "reboot", viewModel.mCurShowCVM.value?.supplierType, viewModel.mCurShowCVM.value?.equipmentId))
                        Reporter.fire(REvent.ON_CLICK_HOME_ITEM_OP(viewModel.mCurShowCVM.value?.padCode, "reboot", viewModel.mCurShowCVM.value?.supplierType, viewModel.mCurShowCVM.value?.equipmentId))
                    }
                    dialog.dismissDialog()
                }
            messageAlertDialog.getConfirmTextView().setBackgroundResource(R.drawable.shape_rect_solid_red_primary_c46)
            messageAlertDialog.showDialog()
        }
        //上传文件
        binding.clVmUpload.click {
            // With no current VM, nothing happens and the sheet stays open.
            if (viewModel.mCurShowCVM.value != null) {
                Reporter.fire(REvent.ON_CLICK_HOME_ITEM_OP(viewModel.mCurShowCVM.value?.padCode, "upload", viewModel.mCurShowCVM.value?.supplierType, viewModel.mCurShowCVM.value?.equipmentId))
                Reporter.fire(REvent.ON_CLICK_HOME_ITEM_OP(viewModel.mCurShowCVM.value?.padCode, "upload", viewModel.mCurShowCVM.value?.supplierType, viewModel.mCurShowCVM.value?.equipmentId))
                CloudSpaceActivity.startCloudSpaceActivity(requireActivity(),
                    0,
                    arrayListOf(viewModel.mCurShowCVM.value!!),
                    true)
                dismiss()
            }
        }
        //更换云机
        binding.clVmChange.click {
            // The tag must be a CloudVM. The cast throws otherwise.
            val padCode = (it.tag as CloudVM)
            clickVMChange(padCode)
        }
        //重置云机
        binding.clVmReset.click {
            // Reset offers the image update for every supplier, not only one, as shutdown and
            // reboot do.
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
            val mmkv = MMKV.defaultMMKV()
            // The default of true means the tips dialog shows until the user ticks "don't hint
            // next time". The flag lives in the default MMKV instance under "SHOW_BACK_UP_DIALOG",
            // so it lasts across launches.
            if (!mmkv.getBoolean("SHOW_BACK_UP_DIALOG", true)) {
                // The backup request takes a list of equipment ids, and only this VM's id is sent.
                viewModel.batchBackup(BaseCVMOperRequest(arrayListOf(((it.tag as CloudVM)).equipmentId)))
                dismiss()
                return@click
            }
            BaseConfirmTipsDialog(requireContext())
                .setCheckBoxText(R.string.commons_dont_hint_next_time)
                .setMessage(getString(R.string.shutdown_message))
                .setConfirmClickListener(
                    R.string.commons_confirm, callback = { dialog, view, isNotingHint ->
                        if (isNotingHint) {
                            // This is written only when the checkbox is ticked, so later backup
                            // clicks skip the dialog and back up straight away.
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
}
