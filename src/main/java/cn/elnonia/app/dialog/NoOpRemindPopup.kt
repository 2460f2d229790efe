/*
 * Shows a centered reminder popup with two buttons, and each button passes the popup itself to a
 * lambda supplied by the caller. The popup never dismisses itself, so closing it is up to those
 * lambdas. The companion show builds the popup and returns the shown view.
 */
package cn.elnonia.app.dialog

import android.content.Context
import cn.elnonia.app.R
import cn.elnonia.app.databinding.PopupNoOpRemindBinding
import com.lxj.androidktx.core.click
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView

class NoOpRemindPopup(
    context: Context, val onLeftClick: (NoOpRemindPopup) -> Unit, val onRightClick: (NoOpRemindPopup) -> Unit
) : CenterPopupView(context) {
    lateinit var binding: PopupNoOpRemindBinding

    override fun getImplLayoutId(): Int {
        return R.layout.popup_no_op_remind
    }

    override fun onCreate() {
        super.onCreate()
        binding = PopupNoOpRemindBinding.bind(popupImplView)
        // Handing over this lets each callback dismiss the popup or read its binding.
        binding.tvDialogCancel.click { onLeftClick(this) }
        binding.tvDialogConfirm.click { onRightClick(this) }
    }

    companion object {
        fun show(
            context: Context, onLeftClick: (NoOpRemindPopup) -> Unit, onRightClick: (NoOpRemindPopup) -> Unit
        ): BasePopupView {
            // Tapping outside does not close it, so the callers or the returned view must dismiss
            // it.
            return XPopup.Builder(context).dismissOnTouchOutside(false)
                .asCustom(
                    NoOpRemindPopup(
                        context, onLeftClick = onLeftClick, onRightClick = onRightClick
                    )
                )
                .show()
        }
    }
}
