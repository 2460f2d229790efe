/*
 * Shows a centered popup that asks which device change method to use, with the yes option checked
 * when the popup is created. Cancel only dismisses the popup. Confirm maps the checked radio
 * button id to block(true) or block(false), shows a toast when nothing is checked (id -1), and
 * then dismisses in every case.
 */
package cn.elnonia.app.home

import android.content.Context
import android.widget.TextView

import cn.elnonia.app.R
import cn.elnonia.app.databinding.LayoutChangeDeviceNoticeBinding

import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.xpopup.core.CenterPopupView

/** 换机方式选择弹窗，确认时回调是否选中「是」 */
class ChangeDeviceNoticeDialog(
    context: Context,
    val block: (radioYes: Boolean) -> Unit
) : CenterPopupView(context) {

    private lateinit var binding: LayoutChangeDeviceNoticeBinding
    override fun getImplLayoutId(): Int = R.layout.layout_change_device_notice

    override fun onCreate() {
        super.onCreate()
        binding = LayoutChangeDeviceNoticeBinding.bind(popupImplView)
        binding.radioYes.isChecked = true

        binding.dialogCancel.click { dismiss() }

        binding.dialogConfirm.click {
            when (binding.radioGroup.checkedRadioButtonId) {
                R.id.radio_yes -> block(true)
                R.id.radio_no -> block(false)
                -1 -> {
                    ToastUtils.showShort("请选择换机方式")
                }
            }
            dismiss()
        }

    }

}
