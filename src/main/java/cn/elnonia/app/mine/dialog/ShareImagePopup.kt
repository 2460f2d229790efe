/*
 * Shows a bottom sheet of share targets for one ShareVo and, in the background, saves the
 * ShareVo's icon image to the gallery so that its URI can be attached to image shares. A coroutine
 * started in onCreate runs the save and writes shareVo.imageUri. The buttons for the messaging-app
 * package and for other apps read that field when tapped, so a tap made before the save finishes
 * sends whatever imageUri held at that moment. The link and SMS buttons use shareUrl and fullText
 * instead and need no image.
 */
package cn.elnonia.app.mine.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.databinding.DialogShareInvitationBinding
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.visible
import com.galtator.pro.view.util.ImageSaver
import com.britenia.baseview.InsetAwareBottomPopupView
import kotlinx.coroutines.launch

class ShareImagePopup(context: Context, private val shareVo: ShareVo) :
    InsetAwareBottomPopupView(context) {

    /**
     * Assigned in onCreate from the inflated popup view, so reading it before onCreate throws.
     */
    lateinit var binding: DialogShareInvitationBinding


    override fun getImplLayoutId() = R.layout.dialog_share_invitation

    override fun onCreate() {
        super.onCreate()
        binding = DialogShareInvitationBinding.bind(popupImplView)
        binding.llOther.visible()
        binding.tvCancel.click {
            dismiss()
        }
        // The save is skipped when iconUrl is null or blank, which leaves imageUri unchanged.
        // Otherwise the saved URI is written back into the ShareVo that the buttons below read.
        lifecycleScope.launch {
            val iconUrl = shareVo.iconUrl
            if (!iconUrl.isNullOrBlank()) {
                val uri = ImageSaver.saveImageToGallery(
                    this@ShareImagePopup.activity.applicationContext,
                    iconUrl,
                    this@ShareImagePopup.activity,
                    false
                )
                shareVo.imageUri = uri
            }
        }
        binding.llQq.click {
            // A blank shareUrl disables this button, even though the intent carries only the
            // image.
            if (shareVo.shareUrl.isNullOrBlank()) return@click
            if (AppUtils.isAppInstalled("com.tencent.mobileqq")) {
                val intent = Intent()
                intent.setAction(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_STREAM, shareVo.imageUri)
                // Lets the receiving app read the content URI in EXTRA_STREAM without holding its
                // own storage permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setType("image/*")
                intent.setPackage("com.tencent.mobileqq")
                ActivityUtils.startActivity(Intent.createChooser(intent, ""))
            } else ToastUtils.showShort(R.string.please_install_qq)
        }
        binding.llLink.click {
            if (shareVo.shareUrl.isNullOrBlank()) return@click
            ClipboardUtils.copyText(shareVo.shareUrl)
            ToastUtils.showShort(R.string.copy_success)
        }
        binding.llSms.click {
            if (shareVo.shareUrl.isNullOrBlank()) return@click
            val smsIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).apply {
                putExtra("sms_body", shareVo.fullText)
            }
            ActivityUtils.startActivity(smsIntent)
        }

        // Unlike the other buttons, this one has no shareUrl check, and it lets the user pick any
        // app that accepts images.
        binding.llOther.click {
            val intent = Intent()
            intent.setAction(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_STREAM, shareVo.imageUri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setType("image/*")
            ActivityUtils.startActivity(Intent.createChooser(intent, "分享到"))
        }
    }

}
