package cn.elnonia.app.mine.dialog

import android.content.Context
import android.text.Spannable
import android.text.method.LinkMovementMethod
import cn.elnonia.app.R
import cn.elnonia.app.databinding.PopupConfirmSpannableBinding
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visibleOrGone
import com.lxj.xpopup.core.CenterPopupView

/**
 * Tip popup whose content is rich text with clickable spans, and a single confirm button that
 * closes it before calling [onConfirm].
 */
class ConfirmPopupSpannable(
    context: Context,
    val title: String?,
    val spannable: Spannable,
    val confirm: String?,
    val onConfirm: ((ConfirmPopupSpannable) -> Unit)? = null
) : CenterPopupView(context) {
    lateinit var binding: PopupConfirmSpannableBinding

    override fun getImplLayoutId(): Int = R.layout.popup_confirm_spannable

    override fun onCreate() {
        super.onCreate()
        binding = PopupConfirmSpannableBinding.bind(popupImplView)
        binding.tvTitle.visibleOrGone(!title.isNullOrBlank())
        binding.tvTitle.text = title
        binding.tvContent.text = spannable
        // Clickable spans get no touches without a link movement method.
        binding.tvContent.movementMethod = LinkMovementMethod.getInstance()
        binding.tvCancel.gone()
        // A null confirm text keeps the layout's own label, since this is the only way out.
        confirm?.let { binding.tvConfirm.text = it }
        binding.tvConfirm.click {
            dismiss()
            onConfirm?.invoke(this)
        }
    }
}
