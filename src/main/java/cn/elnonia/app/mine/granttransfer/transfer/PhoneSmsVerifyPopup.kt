/*
 * Shows a bottom popup that asks for a password and an SMS code sent to the current user's masked
 * phone number, then hands both to the caller's callback. onCreate binds the views and hooks both
 * inputs to updateConfirmState, so the confirm button stays dimmed and disabled until each input
 * is ready. The send button requests an SMS with type 7. The confirm tap passes the trimmed
 * password and the code parsed as an Int, then dismisses the popup.
 */
package cn.elnonia.app.mine.granttransfer.transfer

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.databinding.PopupPhoneSmsVerifyBinding
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.SendSmsRequest
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.galtator.user.UserManager
import com.galtator.utils.text.TextUtil
import com.britenia.baseview.InsetAwareBottomPopupView

/** 密码 + 短信验证码（SmsType=7）。 */
class PhoneSmsVerifyPopup(
    context: Context,
    private val onConfirmClick: (popup: PhoneSmsVerifyPopup, password: String, verifyCode: Int?) -> Unit
) : InsetAwareBottomPopupView(context) {

    /**
     * Assigned in onCreate before any text watcher is attached, so updateConfirmState never reads
     * it uninitialised.
     */
    lateinit var binding: PopupPhoneSmsVerifyBinding

    override fun getImplLayoutId(): Int = R.layout.popup_phone_sms_verify

    override fun onCreate() {
        super.onCreate()
        binding = PopupPhoneSmsVerifyBinding.bind(popupImplView)

        binding.tvPhone.text = TextUtil.phoneHide(UserManager.currentUserInfo?.mobilePhone)
        binding.ivClose.click { dismiss() }

        binding.password.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = updateConfirmState()
        })
        binding.verifyCode.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = updateConfirmState()
        })
        // Sets the starting state, so confirm begins disabled while both inputs are empty.
        updateConfirmState()

        // The send button is disabled at once to block repeat taps. The error handler re-enables
        // it and shows the error, and a null result returns before the countdown starts.
        binding.verifyCode.setOnSendSmsClickListener(lifecycleScope) { sendButton ->
            sendButton.isEnabled = false
            val data = vmosHttpRequest<BaseResponseV2<Unit>> {
                apiServer = {
                    ServiceManager.retrofit.smsSend(
                        SendSmsRequest().apply {
                            mobilePhone = UserManager.currentUserInfo?.mobilePhone
                            smsType = 7
                        }
                    )
                }
                errorHandler = { error ->
                    sendButton.isEnabled = true
                    ToastUtils.showShort(error.message)
                }
            } ?: return@setOnSendSmsClickListener

            // Shows the server message unless it is blank or exactly "success".
            if (data.msg.isNotBlank() && data.msg != "success") ToastUtils.showShort(data.msg)
            binding.verifyCode.startCountdown()
        }

        binding.tvConfirm.click {
            // A code that is not all digits, such as "12a4", reaches the callback as null.
            onConfirmClick(
                this@PhoneSmsVerifyPopup,
                binding.password.inputText.trim().toString(),
                binding.verifyCode.inputText.trim().toString().toIntOrNull()
            )
            dismiss()
        }
    }

    private fun updateConfirmState() {
        // The password length counts untrimmed text while the code is trimmed first. So "   1"
        // passes as a password, but " 12 " as a code counts as 2 and fails.
        val passwordReady = (binding.password.editText.text?.length ?: 0) >= 4
        val codeReady = binding.verifyCode.inputText.trim().length >= 4
        val enabled = passwordReady && codeReady
        binding.tvConfirm.isEnabled = enabled
        binding.tvConfirm.alpha = if (enabled) 1f else 0.45f
    }
}
