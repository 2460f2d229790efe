/*
 * Fills the message and both button labels from the constructor, looking each view up by id, so a
 * missing id fails at creation. Each button closes the popup before its callback runs. Confirm
 * also passes whether the no-remind box is checked.
 */
package cn.elnonia.app.mine.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.widget.CheckBox
import android.widget.TextView
import cn.elnonia.app.R
import com.lxj.androidktx.core.click
import com.lxj.xpopup.core.CenterPopupView

/**
 * 选择设备超过激活码可用数量时的确认：确认后只选中可用数量的设备，可勾选「不再提醒」。
 */
@SuppressLint("ViewConstructor")
class SelectExceedLimitConfirmPopup(
    context: Context,
    private val content: String,
    private val cancelText: String,
    private val confirmText: String,
    private val onCancel: () -> Unit,
    private val onConfirm: (noRemind: Boolean) -> Unit
) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_select_exceed_limit_confirm

    override fun onCreate() {
        super.onCreate()
        requireViewById<TextView>(R.id.tv_message).text = content
        // Held outside the click handler, so its checked state is read at the moment confirm is
        // tapped.
        val noRemind = requireViewById<CheckBox>(R.id.cb_no_remind)
        requireViewById<TextView>(R.id.tv_dialog_cancel).apply {
            text = cancelText
            click {
                dismiss()
                onCancel()
            }
        }
        requireViewById<TextView>(R.id.tv_dialog_confirm).apply {
            text = confirmText
            click {
                dismiss()
                // The box state is the only value passed on; cancel reports nothing about it.
                onConfirm(noRemind.isChecked)
            }
        }
    }
}
