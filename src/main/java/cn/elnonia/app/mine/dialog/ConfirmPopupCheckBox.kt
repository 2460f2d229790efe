package cn.elnonia.app.mine.dialog

import android.content.Context
import cn.elnonia.app.R
import cn.elnonia.app.databinding.PopupConfirmCheckboxBinding
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.visibleOrGone
import com.lxj.xpopup.core.CenterPopupView

/**
 * Confirm popup with a "don't remind again" box; both buttons report the box's state. A button
 * without a callback just closes the popup; a callback closes it itself.
 *
 * @param hintText the box's label; the layout's text when null
 */
class ConfirmPopupCheckBox(
    context: Context,
    val title: String?,
    val content: String,
    val cancel: String?,
    val confirm: String?,
    val onCancel: (ConfirmPopupCheckBox.(isCheck: Boolean) -> Unit)? = null,
    val onConfirm: (ConfirmPopupCheckBox.(isCheck: Boolean) -> Unit)? = null,
    val hintText: String? = null
) : CenterPopupView(context) {
    lateinit var binding: PopupConfirmCheckboxBinding

    override fun getImplLayoutId(): Int = R.layout.popup_confirm_checkbox

    override fun onCreate() {
        super.onCreate()
        binding = PopupConfirmCheckboxBinding.bind(popupImplView)
        binding.tvTitle.visibleOrGone(!title.isNullOrBlank())
        binding.tvTitle.text = title
        binding.tvContent.text = content
        hintText?.let { binding.cbNoRemind.text = it }
        binding.tvCancel.visibleOrGone(!cancel.isNullOrBlank())
        binding.tvCancel.text = cancel
        binding.tvCancel.click {
            onCancel?.invoke(this, binding.cbNoRemind.isChecked) ?: dismiss()
        }
        binding.tvConfirm.visibleOrGone(!confirm.isNullOrBlank())
        binding.tvConfirm.text = confirm
        binding.tvConfirm.click {
            onConfirm?.invoke(this, binding.cbNoRemind.isChecked) ?: dismiss()
        }
    }
}
