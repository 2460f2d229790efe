package cn.elnonia.app.home

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.databinding.DialogHomeCvmDetailBinding
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.home.changeconfig.ChangeConfigActivity
import cn.elnonia.app.home.repalcedevice.ReplaceDeviceActivity
import cn.elnonia.app.home.rom.ImageUpdateActivity
import cn.elnonia.app.home.rom.UpdateInExtra
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.EquipmentOperateInfo
import cn.elnonia.app.service.vo.ImageVersionListResp
import cn.elnonia.app.service.vo.OpType
import cn.elnonia.app.webview.WebViewActivity
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.isVisible
import com.lxj.androidktx.core.visibleOrGone
import com.lxj.androidktx.core.visibleOrInvisible
import com.galtator.bean.cvm.CloudVM
import com.britenia.baseview.MessageAlertDialog
import kotlinx.coroutines.launch

class HourlyBottomDialog : BaseBottomDialog() {

    private lateinit var binding: DialogHomeCvmDetailBinding

    private var imageResp: ImageVersionListResp? = null
    private var opInfo: EquipmentOperateInfo? = null

    private fun setImageUpdateBtn(curShowCVM: CloudVM) {
        binding.clUpdateImage.apply {
            visibleOrGone(curShowCVM.isByteDancePod())
            // The version request is made only when the button is visible, which is only for pods
            // passing isByteDancePod.
            if (isVisible()) {
                lifecycleScope.launch {
                    val resp = httpCall2(false) { curShowCVM.requestImageVersions() }
                    // This is stored before the status check. setDynamicBtn reads it later to
                    // decide whether to offer an image update first.
                    imageResp = resp.data
                    if (resp.isOk()) {
                        binding.tvUpdateImageTip.visibleOrInvisible(resp.data?.hasNewVersion == true)
                    }
                }
            }
            click {
                this@HourlyBottomDialog.context?.let {
                    val intent = Intent(it, ImageUpdateActivity::class.java)
                    intent.putExtra("_extra_", UpdateInExtra(curShowCVM))
                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK, or Android throws.
                    if (it !is Activity) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    it.startActivity(intent)
                }
                dismiss()
            }
        }
    }

    private fun setDynamicBtn(
        opType: OpType,
        tvTip: TextView,
        cl: ConstraintLayout,
        iv: ImageView,
        url: String? = null
    ) {
        // Entries are matched by the simple class name of the OpType subclass, so
        // OpType.upOrDownConfig matches opType "upOrDownConfig". If opInfo is not loaded yet or no
        // entry matches, info is null: the button is gone and the tip is null.
        val info = opInfo?.operateInfos?.firstOrNull { it?.opType == opType.javaClass.simpleName }
        tvTip.text = if (info?.canClick == true) {
            info.opTip
        } else {
            info?.clickToast
        }
        cl.visibleOrGone(info?.canShow == true)
        // Disabled buttons are dimmed but stay clickable, so the toast can explain why.
        iv.alpha = if (info?.canClick == true) 1F else 0.8F
        cl.click {
            // Only an explicit false blocks the click. When canClick is null, the action still
            // runs.
            if (info?.canClick == false) {
                ToastUtils.showShort(info.clickToast)
                return@click
            }
            Reporter.fire(
                REvent.ON_CLICK_HOME_ITEM_OP(
                    viewModel.mCurShowCVM.value?.padCode,
                    "changeConfig",
                    viewModel.mCurShowCVM.value?.supplierType,
                    viewModel.mCurShowCVM.value?.equipmentId
                )
            )
            if (opType is OpType.upOrDownConfig) {
                // imageResp is filled by the request in setImageUpdateBtn. Until that request
                // returns, or if it gave no data, the config screen opens directly with no
                // image-update prompt.
                if (imageResp?.hasNewVersion == true) {
                    showImageUpdateDialog(
                        requireContext(),
                        this,
                        lifecycleScope,
                        viewModel.mCurShowCVM.value,
                        imageResp?.latestImg?.imageId
                    ) {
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
                    WebViewActivity.startWebViewActivity(requireContext(), url = url)
                    dismiss()
                }
            }
        }
    }

    private fun setDcUI(curShowCVM: CloudVM) {
        val openDc = opInfo?.operateInfos?.firstOrNull { it?.opType == OpType.zoneChangeOpType::class.java.simpleName }
            ?.canShow == true
        // The server room label looks tappable only when the zone-change entry may be shown and
        // the device has a padCode.
        val isDcAndroid = openDc && !curShowCVM.padCode.isNullOrEmpty()
        // Resource id 0 clears the background. In the compound drawables call, 0 means no drawable
        // on that side.
        binding.tvServerRoom.setBackgroundResource(if (isDcAndroid) R.drawable.home_batch_all_bg else 0)
        binding.tvServerRoom.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_dc, 0, if (isDcAndroid) R.drawable.ic_going else 0, 0
        )
    }

    private fun getChangeDevicesText(): String {
        return getString(R.string.month_o_change_devices_tip)
    }

    private fun showAutoNewDeviceDialog(mCurShowCVM: CloudVM, confirmAction: Runnable) {
        MessageAlertDialog(requireContext()).setMessage(
            getChangeDevicesText()
        ).setDialogTitle(R.string.home_cvm_auto_new_device_dialog_title)
            .setCancelClickListener(R.string.commons_cancel, null)
            .setConfirmClickListener(R.string.commons_confirm) { dialog, _ ->
                dialog.dismissDialog()
                // The dialog is dismissed before the action runs.
                confirmAction.run()
            }.showDialog()
    }

    companion object {

    }

}
