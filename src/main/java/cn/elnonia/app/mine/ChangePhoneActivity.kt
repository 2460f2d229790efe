/*
 * Binds a new phone number to the account. The send button checks the number and requests a code,
 * and the confirm button checks the number and code and calls the change API. After that it
 * updates the locally stored user and account, asks for a fresh profile and closes. Both requests
 * show the common loading view while they run.
 */
package cn.elnonia.app.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.databinding.ActivityChangePhoneConfirmBinding
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.ChangeBindingMobileReq
import cn.elnonia.app.service.vo.SendSmsRequest
import com.blankj.utilcode.util.ToastUtils
import com.galtator.user.UserManager
import com.galtator.utils.text.TextUtil
import com.britenia.baseview.BaseCompatActivity
import kotlinx.coroutines.launch

/**
 * 更换绑定手机号：输入新手机号 → 短信验证码 → changeBindingMobile。
 * 30 天内仅可更换一次，由入口（设置页、个人信息页）先行判断。
 */
class ChangePhoneActivity : BaseCompatActivity<ActivityChangePhoneConfirmBinding>() {

    companion object {
        /**
         * Takes no extras; the screen reads the current user from UserManager.
         */
        fun startSelf(context: Context) {
            context.startActivity(Intent(context, ChangePhoneActivity::class.java))
        }
    }

    override fun inflateViewBinding(inflater: LayoutInflater) =
        ActivityChangePhoneConfirmBinding.inflate(inflater)

    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.toolbar.setBackClickListener { finish() }
        mBinding.tvNewPhoneTitle.text = "新手机号"
        // The current number comes from the cached user info and is shown masked through
        // TextUtil.phoneHide.
        mBinding.tvTip2.text = "当前绑定手机号：${TextUtil.phoneHide(UserManager.currentUserInfo?.mobilePhone)}"
        mBinding.svCode.setOnSendSmsClickListener(lifecycleScope) {
            val phone = mBinding.evPhone.getEditText().text.toString()
            // Only the length is checked, so any 11-character input is sent; other lengths reset
            // the send button without a request.
            if (phone.length != 11) {
                ToastUtils.showShort("请输入正确的手机号")
                mBinding.svCode.resetSendStatus()
                return@setOnSendSmsClickListener
            }
            showCommonLoading()
            // A failed send leaves the button ready for another try; the countdown starts only
            // after the server accepted the request.
            val res = vmosHttpRequest<BaseResponse> {
                apiServer = {
                    ServiceManager.retrofit.smsSend(SendSmsRequest(mobilePhone = phone, smsType = 17))
                }
                errorHandler = {
                    dismissLoading()
                    mBinding.svCode.resetSendStatus()
                    ToastUtils.showShort(it.message)
                }
            } ?: return@setOnSendSmsClickListener
            dismissLoading()
            // A non-blank server message other than "success" is shown, and the countdown still
            // starts because a response came back.
            if (res.msg.isNotBlank() && res.msg != "success") ToastUtils.showShort(res.msg)
            mBinding.svCode.startCountdown()
        }
        mBinding.tvConfirm.text = "确认更换"
        mBinding.tvConfirm.setOnClickListener { changePhone() }
    }

    private fun changePhone() {
        val phone = mBinding.evPhone.getEditText().text.toString()
        val code = mBinding.svCode.getEditText().text.toString()
        // Only an 11-character number and a non-empty code are required before calling the server.
        if (phone.length != 11 || code.isEmpty()) {
            ToastUtils.showShort("请输入新手机号和验证码")
            return
        }
        showCommonLoading()
        lifecycleScope.launch {
            vmosHttpRequest<BaseResponse> {
                apiServer = {
                    ServiceManager.retrofit.changeBindingMobile(ChangeBindingMobileReq(phone, code))
                }
                errorHandler = {
                    dismissLoading()
                    ToastUtils.showShort(it.message)
                }
            } ?: return@launch
            dismissLoading()
            ToastUtils.showShort("手机号更换成功")
            // The stored profile gets the new phone first, because the user info refresh looks the
            // user up by the stored phone.
            UserManager.currentUserInfo?.clone()?.let {
                it.mobilePhone = phone
                UserManager.setCurrentUserInfo(it)
                VMOSMMKV.addAccount(it)
            }
            // The refresh callback is empty and finish runs right away, so the screen does not
            // wait for the refresh.
            UserManager.getUserAction().updateUserInfo { }
            finish()
        }
    }
}
