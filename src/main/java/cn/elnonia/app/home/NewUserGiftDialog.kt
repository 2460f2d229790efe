/*
 * A centered popup built from layout_new_user_welfare, showing config's image. A tap on the
 * receive button sends one receive request in the host's lifecycle scope. Only on success does it
 * post createCvmSuccess, run the callback from setReceivedSuccess and dismiss itself.
 */
package cn.elnonia.app.home

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.MainViewModel
import cn.elnonia.app.R
import cn.elnonia.app.databinding.LayoutNewUserWelfareBinding
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.NewUserPopupResp
import com.blankj.utilcode.util.ToastUtils
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.galtator.utils.GlideUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.coroutines.launch

/**
 * 新用户福利弹窗：展示赠送云机的图片；领取成功后首页刷新云机列表、回调 receivedSuccess 并关闭。
 * 领取失败时提示并可重试。
 */
@SuppressLint("ViewConstructor")
class NewUserGiftDialog(
    context: Context,
    private val config: NewUserPopupResp,
    @Suppress("UNUSED_PARAMETER") mainViewModel: MainViewModel,
) : CenterPopupView(context) {

    /**
     * Null until setReceivedSuccess is called; a success before then still closes the popup.
     */
    private var receivedSuccess: (() -> Unit)? = null

    fun setReceivedSuccess(block: () -> Unit) {
        receivedSuccess = block
    }

    override fun getImplLayoutId(): Int = R.layout.layout_new_user_welfare

    override fun onCreate() {
        super.onCreate()
        val binding = LayoutNewUserWelfareBinding.bind(popupImplView)
        GlideUtils.load(binding.ivEquipment, config.iconUrl)
        binding.pbReceive.gone()
        binding.closeDialog.click { dismiss() }
        binding.btnReceive.click {
            // Without a guide id, or when the context is not a LifecycleOwner, the tap does
            // nothing and the button stays enabled.
            val guideId = config.guideId ?: return@click
            val owner = context as? LifecycleOwner ?: return@click
            // Disabling the button until the response arrives stops a second tap from sending a
            // duplicate request.
            binding.btnReceive.isEnabled = false
            binding.pbReceive.visible()
            // Launched in the host's lifecycleScope, so the request is cancelled if the host is
            // destroyed.
            owner.lifecycleScope.launch {
                val resp = vmosHttpRequest<BaseResponse> {
                    apiServer = { ServiceManager.retrofit.receiveEquipment(guideId) }
                    // A blank error message falls back to the receive_failed string.
                    errorHandler = { ToastUtils.showLong(it.message.ifBlank { context.getString(R.string.receive_failed) }) }
                }
                // Button and progress are reset before the result is checked, so after a failure
                // the user can tap again.
                binding.pbReceive.gone()
                binding.btnReceive.isEnabled = true
                // A null response stops here and leaves the popup open.
                resp ?: return@launch
                GlobalEventBus.getInstance().publisher.post(EventMessage("createCvmSuccess"))
                receivedSuccess?.invoke()
                dismiss()
            }
        }
    }
}
