package cn.elnonia.app.mine.dialog

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.databinding.DialogMyInviteCodeBinding
import cn.elnonia.app.service.vo.InvitationRecordResponse
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

/**
 * Shows the user's own invitation code with copy and share actions. The data may be null while the
 * invitation record is still loading; the code then shows empty and copying does nothing.
 */
class MyInviteCodePopup(
    context: Context,
    private val data: InvitationRecordResponse.DataBean?
) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.dialog_my_invite_code

    override fun onCreate() {
        super.onCreate()
        val binding = DialogMyInviteCodeBinding.bind(popupImplView)
        val code = data?.invitationCode.orEmpty()
        binding.inviteCode.text = code
        binding.ivClose.click { dismiss() }
        binding.copyInviteCode.click {
            if (code.isNotEmpty()) {
                ClipboardUtils.copyText(code)
                ToastUtils.showShort(R.string.copy_success)
            }
        }
        binding.tvShareInvite.click {
            val owner = context as? LifecycleOwner ?: return@click
            dismissWith {
                XPopup.Builder(context)
                    .asCustom(ShareInvitationPopup(context, owner.lifecycleScope))
                    .show()
            }
        }
    }
}
