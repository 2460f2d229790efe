/*
 * Centered confirmation popup with a title, a message, an optional warning line, a close icon and
 * cancel and confirm buttons. Each of the title, warning and two buttons is hidden when its text
 * is null. Cancel and the close icon dismiss directly. Confirm may take two taps when a
 * first-click tip is given. onConfirm receives the popup and must dismiss it itself.
 */
package cn.elnonia.app.dialog

import android.content.Context
import com.blankj.utilcode.util.StringUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.visibleOrGone
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import cn.elnonia.app.R
import cn.elnonia.app.databinding.PopupTitleContentWarningCloseBinding

class TitleContentWarningWithClosePopup(
    context: Context,
    val titleText: String? = null,
    val contentText: String? = null,
    val warningText: String? = null,
    val cancelText: String? = StringUtils.getString(R.string.commons_cancel),
    val confirmText: String? = StringUtils.getString(R.string.commons_confirm),
    val firstClickConfirmTips: String? = null,
    val onConfirm: (TitleContentWarningWithClosePopup) -> Unit
) : CenterPopupView(context) {
    lateinit var binding: PopupTitleContentWarningCloseBinding

    /**
     * Per-instance flag, false until the tip bubble has been shown once; after that, each confirm
     * tap goes straight to onConfirm.
     */
    private var isFirstConfirmClicked = false

    override fun getImplLayoutId(): Int = R.layout.popup_title_content_warning_close

    override fun onCreate() {
        super.onCreate()
        binding = PopupTitleContentWarningCloseBinding.bind(popupImplView)
        binding.tvTitle.visibleOrGone(titleText != null)
        binding.tvTitle.text = titleText
        binding.tvMessage.text = contentText
        binding.tvWarning.visibleOrGone(warningText != null)
        binding.tvWarning.text = warningText
        binding.tvDialogCancel.visibleOrGone(cancelText != null)
        binding.tvDialogCancel.text = cancelText
        binding.tvDialogConfirm.visibleOrGone(confirmText != null)
        binding.tvDialogConfirm.text = confirmText

        binding.tvDialogCancel.click { dismiss() }
        binding.ivClose.click { dismiss() }
        binding.tvDialogConfirm.click {
            // With a tip set, the first tap only shows a red bubble anchored to the confirm button
            // and sets the flag, and the second tap calls onConfirm. Without a tip, every tap
            // calls onConfirm.
            if (firstClickConfirmTips != null && !isFirstConfirmClicked) {
                XPopup.Builder(context)
                    .atView(binding.tvDialogConfirm)
                    .isDestroyOnDismiss(true)
                    .asCustom(RedBubbleTipPopup(context, firstClickConfirmTips))
                    .show()
                isFirstConfirmClicked = true
            } else {
                onConfirm(this)
            }
        }
    }
}
