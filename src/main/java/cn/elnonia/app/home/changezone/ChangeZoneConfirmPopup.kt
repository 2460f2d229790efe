/*
 * Confirms moving one device from its current data center to a chosen node in a centered popup.
 * Confirm sends one zone change request from the activity's lifecycle scope. Only an OK response
 * shows the toast, closes the popup and then calls onTaskSuccess.
 */
package cn.elnonia.app.home.changezone

import android.annotation.SuppressLint
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.databinding.BaseDialogConfirm2Binding
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.AddZoneChangeTaskReq
import cn.elnonia.app.service.vo.CurrZoneResp
import cn.elnonia.app.service.vo.ZoneListResp
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.coroutines.launch

/**
 * 确认更换机房：展示当前机房与目标机房，确认后提交换机房任务；提交成功才回调 onTaskSuccess。
 */
@SuppressLint("ViewConstructor")
class ChangeZoneConfirmPopup(
    private val activity: ComponentActivity,
    private val currZoneResp: CurrZoneResp,
    private val targetNode: ZoneListResp.Node,
    private val onTaskSuccess: () -> Unit
) : CenterPopupView(activity) {

    private lateinit var binding: BaseDialogConfirm2Binding

    override fun getImplLayoutId(): Int = R.layout.base_dialog_confirm2

    override fun onCreate() {
        super.onCreate()
        binding = BaseDialogConfirm2Binding.bind(popupImplView)
        binding.dialogTitle.text = activity.getString(R.string.change_zone)
        // A missing data center name on either side shows as "-".
        binding.tvContent.text = "确认将设备从「${currZoneResp.dcName ?: "-"}」更换至「${targetNode.dcName ?: "-"}」？"
        binding.dialogCancel.text = activity.getString(R.string.commons_cancel)
        binding.dialogCancel.click { dismiss() }
        binding.dialogConfirm.text = activity.getString(R.string.commons_confirm)
        binding.dialogConfirm.click {
            // The request runs in the activity's scope, so dismissing the popup does not cancel
            // it.
            activity.lifecycleScope.launch {
                val resp = httpCall2 {
                    addZoneChangeTask(AddZoneChangeTaskReq(currZoneResp.equipmentId, targetNode.dc))
                }
                // On failure the popup stays open so the user can retry or cancel.
                if (resp.isOk()) {
                    ToastUtils.showLong("申请成功，请稍后刷新查看")
                    dismiss()
                    // onTaskSuccess runs only on this OK path, after dismiss has been called.
                    onTaskSuccess()
                }
            }
        }
    }
}
