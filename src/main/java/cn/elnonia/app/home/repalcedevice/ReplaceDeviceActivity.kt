/*
 * Loads the replacement configurations for one equipment item when the screen is set up, and lets
 * the user pick one that differs from its current configuration. After a confirm dialog, it
 * submits a replacement task and closes the screen. setUp binds the header, then runs the list
 * request in lifecycleScope. Only when that request returns data with an equipmentId does it fill
 * the adapter and attach the item and confirm click handlers. The confirm handler shares the
 * adapter's isSelected flags with the item handler.
 */
package cn.elnonia.app.home.repalcedevice

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.databinding.ActivityReplaceDeviceBinding
import cn.elnonia.app.databinding.CommonEmptyViewBinding
import cn.elnonia.app.dialog.DialogPacks
import cn.elnonia.app.helper.getExtra
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.AddReplacementEquipmentTaskReq
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.enable
import com.britenia.baseview.BaseCompatActivity
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize

class ReplaceDeviceActivity : BaseCompatActivity<ActivityReplaceDeviceBinding>() {

    @Parcelize
    data class Extras(val equipmentId: String? = null) : Parcelable

    /**
     * equipmentId may be null and is passed unchanged to the list request.
     */
    val extras: Extras? by lazy { getExtra() }

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityReplaceDeviceBinding {
        return ActivityReplaceDeviceBinding.inflate(layoutInflater)
    }

    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.appbar.iconBackIcon.click {
            finish()
        }
        mBinding.appbar.titleText.text = "更换设备"
        val adapter = ReplaceAdapter()
        mBinding.rv.adapter = adapter
        // The empty view is attached before loading, so it shows whenever the list ends up empty.
        adapter.setEmptyView(CommonEmptyViewBinding.inflate(LayoutInflater.from(this)).root)
        lifecycleScope.launch {
            httpCall2 { getReplacementEquipmentList(extras?.equipmentId) }.let { r ->
                if (r.isOk()) {
                    // If data or its equipmentId is missing, neither click handler is bound, so
                    // tapping a row or confirm does nothing.
                    val data = r.data ?: return@launch
                    val equipmentId = data.equipmentId ?: return@launch
                    mBinding.tvDeviceModel.text = data.goodMonthName
                    adapter.setCurrVersion(data)
                    adapter.setList(data.replacementConfigVos)
                    adapter.setItemListener { vh, vo ->
                        vh.binding_2.root.click(0L) {
                            // Tapping the current configuration only shows a toast; the selection
                            // stays as it was.
                            if (vo.configId == data.configId) {
                                ToastUtils.showShort("请选择其他云机版本")
                                return@click
                            }
                            if (vo.isSelected.not()) {
                                // Sets each item's flag to whether it equals the tapped one, e.g.
                                // with B selected, tapping C leaves A and B false and C true.
                                adapter.data.forEach {
                                    it.isSelected = it == vo
                                }
                                mBinding.btnConfirmChange.enable()
                                // Two rows can change, so the whole list is redrawn.
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }

                    mBinding.btnConfirmChange.click {
                        val selected = adapter.data.firstOrNull { it.isSelected } ?: return@click
                        // Repeats the row guard so the current configuration is never submitted.
                        if (selected.configId == data.configId) {
                            ToastUtils.showShort("请选择其他云机版本")
                            return@click
                        }
                        // The first message is chosen only when both types are 1; e.g. current 1
                        // and selected 2 picks the second.
                        val message = if (data.serviceProviderType == 1 && selected.serviceProviderType == 1) {
                            "更换设备后，有一定概率更换ip地址，数据将会全部保留，确认更换吗？"
                        } else {
                            "更换设备后，将清除全部数据并更换ip地址，确认更换吗？"
                        }
                        DialogPacks.showConfirm(this@ReplaceDeviceActivity, content = message) {
                            binding.dialogConfirm.click {
                                // Runs in the activity's scope, so the dialog is dismissed right
                                // away and the request continues without it.
                                this@ReplaceDeviceActivity.lifecycleScope.launch {
                                    httpCall2 {
                                        // Sends the equipmentId from the list response, not the
                                        // extra, as a one-element list.
                                        addReplacementEquipmentTask(AddReplacementEquipmentTaskReq(listOf(equipmentId), selected.configId))
                                    }.let { r1 ->
                                        if (r1.isOk()) {
                                            ToastUtils.showShort("更换成功")
                                            // The screen closes only on success; on failure it
                                            // stays open with the selection kept.
                                            finish()
                                        }
                                    }
                                }
                                dismiss()
                            }
                        }
                    }

                }
            }
        }
    }
}
