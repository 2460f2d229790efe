/*
 * Shows a bottom sheet for sharing an invitation link, which is loaded from the server when the
 * popup is created. fetchShareInfo runs in the caller-supplied scope and stores the response in
 * shareInfo. Every share button reads invitationShareUrl from that response and does nothing while
 * it is missing or blank, so taps made before the request completes are ignored. A failed or null
 * response shows an invalid-data toast and closes the popup.
 */
package cn.elnonia.app.mine.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LifecycleCoroutineScope
import cn.elnonia.app.R
import cn.elnonia.app.databinding.DialogShareInvitationBinding
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.InvitationShareInfoResponse
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.britenia.baseview.InsetAwareBottomPopupView
import kotlinx.coroutines.launch

/**
 * The scope comes from the caller, so the request is cancelled with the caller's lifecycle rather
 * than with the popup's.
 */
class ShareInvitationPopup(context: Context, val lifecycleScope: LifecycleCoroutineScope) :
    InsetAwareBottomPopupView(context) {

    lateinit var binding: DialogShareInvitationBinding

    /**
     * Stays null until the request returns a value; only fetchShareInfo writes it.
     */
    private var shareInfo: InvitationShareInfoResponse? = null

    override fun getImplLayoutId() = R.layout.dialog_share_invitation

    override fun onCreate() {
        super.onCreate()
        binding = DialogShareInvitationBinding.bind(popupImplView)
        binding.tvCancel.click {
            dismiss()
        }
        fetchShareInfo()
        binding.llQq.click {
            if (shareInfo?.data?.invitationShareUrl.isNullOrBlank()) return@click
            if (AppUtils.isAppInstalled("com.tencent.mobileqq")) {
                val intent = Intent()
                intent.setAction(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_TEXT, shareInfo?.data?.invitationShareUrl)
                intent.setType("text/plain")
                intent.setPackage("com.tencent.mobileqq")
                // The text is sent straight to that package as plain text, with no chooser shown.
                ActivityUtils.startActivity(intent)
            } else ToastUtils.showShort(R.string.please_install_qq)
        }
        binding.llLink.click {
            if (shareInfo?.data?.invitationShareUrl.isNullOrBlank()) return@click
            ClipboardUtils.copyText(shareInfo?.data?.invitationShareUrl)
            ToastUtils.showShort(R.string.copy_success)
        }
        binding.llSms.click {
            if (shareInfo?.data?.invitationShareUrl.isNullOrBlank()) return@click
            val smsIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).apply {
                putExtra(
                    "sms_body",
                    context.getString(R.string.share_invite_sms, shareInfo?.data?.invitationShareUrl)
                )
            }
            ActivityUtils.startActivity(smsIntent)
        }
    }

    private fun fetchShareInfo() {
        lifecycleScope.launch {
            // errorHandler covers request failures, and the null check below covers a call that
            // finishes without a response; both show the toast and dismiss the popup.
            shareInfo = vmosHttpRequest {
                apiServer = { ServiceManager.retrofit.getInvitationShareInfo() }
                errorHandler = {
                    ToastUtils.showShort(R.string.invalid_invite_data)
                    dismiss()
                }
            }
            // Here also runs on the coroutine scope, and only when shareInfo is null, because ?:
            // skips it otherwise.
            shareInfo ?: also {
                ToastUtils.showShort(R.string.invalid_invite_data)
                dismiss()
            }
        }
    }

}
