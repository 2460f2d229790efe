/*
 * Shows a bottom popup with three ways to share the given ShareVo: copy its link to the clipboard,
 * prefill an SMS, or send plain text through the system share chooser. The base view inflates the
 * layout id from getImplLayoutId. onCreate then binds that inflated view and wires every row's
 * click handler, so the handlers only exist after the popup has been created.
 */
package cn.elnonia.app.mine.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.visible
import com.britenia.baseview.InsetAwareBottomPopupView
import cn.elnonia.app.R
import cn.elnonia.app.databinding.DialogShareInvitationBinding

class SharePopup(context: Context, private val shareVo: ShareVo) : InsetAwareBottomPopupView(context) {

    /**
     * Assigned in onCreate. Because it is lateinit, reading it before then throws.
     */
    lateinit var binding: DialogShareInvitationBinding

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_share_invitation
    }

    override fun onCreate() {
        super.onCreate()
        binding = DialogShareInvitationBinding.bind(popupImplView)
        // 在创建时初始化其他选项
        binding.llOther.visible()
        binding.tvCancel.click {
            dismiss()
        }

        binding.llLink.click {
            // The link and SMS rows do nothing when shareUrl is null or blank.
            if (shareVo.shareUrl.isNullOrBlank()) return@click
            ClipboardUtils.copyText(shareVo.shareUrl)
            ToastUtils.showShort(R.string.copy_success)
        }
        binding.llSms.click {
            if (shareVo.shareUrl.isNullOrBlank()) return@click
            // The smsto: URI has no number, so the SMS app opens with no recipient, and sms_body
            // fills the message with the full share text.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"))
            intent.putExtra("sms_body", shareVo.fullText)
            ActivityUtils.startActivity(intent)
        }

        binding.llOther.click {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, shareVo.fullText)
            // The chooser makes the system list the apps that accept text/plain instead of sending
            // to a default app.
            val shareIntent = Intent.createChooser(intent, "分享到")
            ActivityUtils.startActivity(shareIntent)
        }
    }
}
