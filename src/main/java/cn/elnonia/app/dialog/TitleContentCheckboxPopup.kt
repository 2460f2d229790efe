/*
 * Centered confirmation popup with an optional title, a message, an optional warning checkbox and
 * two buttons. Each optional view is shown only when its text is non-null. The cancel and confirm
 * lambdas run with the popup as receiver. They can read binding.cbWarning.isChecked and decide
 * whether to dismiss, because the popup never dismisses itself.
 */
package cn.elnonia.app.dialog

import android.content.Context
import com.blankj.utilcode.util.StringUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.visibleOrGone
import com.lxj.xpopup.core.CenterPopupView
import cn.elnonia.app.R
import cn.elnonia.app.databinding.PopupTitleContentCheckboxBinding

class TitleContentCheckboxPopup(
    context: Context,
    val titleText: String? = null,
    val contentText: String? = null,
    val warningText: String? = null,
    val warningChecked: Boolean = false,
    val cancelText: String? = StringUtils.getString(R.string.commons_cancel),
    val confirmText: String? = StringUtils.getString(R.string.commons_confirm),
    val onCancel: TitleContentCheckboxPopup.() -> Unit,
    val onConfirm: TitleContentCheckboxPopup.() -> Unit,
) : CenterPopupView(context) {

    /**
     * Bound in onCreate; reading it before then throws because it is lateinit.
     */
    lateinit var binding: PopupTitleContentCheckboxBinding

    override fun getImplLayoutId(): Int = R.layout.popup_title_content_checkbox

    override fun onCreate() {
        super.onCreate()
        binding = PopupTitleContentCheckboxBinding.bind(popupImplView)
        binding.tvTitle.visibleOrGone(titleText != null)
        binding.tvTitle.text = titleText
        binding.tvMessage.text = contentText
        binding.cbWarning.visibleOrGone(warningText != null)
        binding.cbWarning.text = warningText
        binding.cbWarning.isChecked = warningChecked
        // Passing null for cancelText or confirmText hides that button; by default both use the
        // shared cancel and confirm strings.
        binding.tvDialogCancel.visibleOrGone(cancelText != null)
        binding.tvDialogCancel.text = cancelText
        binding.tvDialogConfirm.visibleOrGone(confirmText != null)
        binding.tvDialogConfirm.text = confirmText

        binding.tvDialogCancel.click { onCancel(this) }
        binding.tvDialogConfirm.click { onConfirm(this) }
    }
}
