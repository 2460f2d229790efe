/*
 * Shows a centered confirm popup with an optional title, a content line and optional cancel and
 * confirm buttons. Each optional view is hidden when its text is null or blank. Both buttons only
 * dismiss the popup.
 */
package cn.elnonia.app.dialog

import android.content.Context

import cn.elnonia.app.R
import cn.elnonia.app.databinding.BaseDialogConfirm2Binding

import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.visibleOrGone
import com.lxj.xpopup.core.CenterPopupView

class ConfirmPopup(
    context: Context,
    val title: String?,
    val content: String,
    val cancel: String?,
    val confirm: String?
) :
    CenterPopupView(context) {
    /**
     * Public and set in onCreate, so callers can reach the views only after the popup is created.
     */
    lateinit var binding: BaseDialogConfirm2Binding
    override fun getImplLayoutId(): Int = R.layout.base_dialog_confirm2
    override fun onCreate() {
        super.onCreate()
        binding = BaseDialogConfirm2Binding.bind(popupImplView)
        // visibleOrGone hides the title when it is null or blank, for example "" or " ".
        binding.dialogTitle.visibleOrGone(!title.isNullOrBlank())
        binding.dialogTitle.text = title
        binding.tvContent.text = content
        binding.dialogCancel.text = cancel
        binding.dialogCancel.visibleOrGone(!cancel.isNullOrBlank())
        binding.dialogCancel.click {
            dismiss()
        }
        binding.dialogConfirm.text = confirm
        binding.dialogConfirm.visibleOrGone(!confirm.isNullOrBlank())
        // Confirm also only dismisses, the same as cancel.
        binding.dialogConfirm.click {
            dismiss()
        }
    }
}
