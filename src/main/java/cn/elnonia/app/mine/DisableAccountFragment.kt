/*
 * Lets the signed-in user disable their account after confirming with an SMS code. It shows the
 * masked phone number and enables the disable button only while the code field has text. The
 * send-SMS action requests a code for the current user's phone and starts the field's countdown on
 * success. Confirming the countdown dialog cancels the push registration and posts the phone and
 * typed code. The user is logged out only when that request returns a non-null response.
 */
package cn.elnonia.app.mine

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope

import cn.elnonia.app.R
import cn.elnonia.app.databinding.FragmentDisableAccountBinding
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.RegisterRequest
import cn.elnonia.app.service.vo.SendSmsRequest

import com.blankj.utilcode.util.ToastUtils
import com.galtator.user.UserManager
import com.galtator.utils.function.SafeClickListener
import com.galtator.utils.text.TextUtil
import com.britenia.baseview.BaseCompatFragment
import com.britenia.baseview.CountdownMessageAlertDialog

import kotlinx.coroutines.launch

class DisableAccountFragment : BaseCompatFragment<FragmentDisableAccountBinding>() {
    override fun inflateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentDisableAccountBinding {
        return FragmentDisableAccountBinding.inflate(inflater)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mBinding.toolbar.setBackClickListener { requireActivity().finish() }
        // Only the masked form is displayed; the raw number is read again from UserManager
        // whenever a request is built.
        mBinding.currentPhoneNumber.text = TextUtil.phoneHide(UserManager.currentUserInfo?.mobilePhone)
        mBinding.verifyCode.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Any character, spaces included, enables the button: typing "1" enables it and
                // clearing the field disables it again.
                mBinding.disableAccount.isEnabled = s.toString().isNotEmpty()
            }
        })

        // Launched in the view lifecycle scope, so the request is tied to the fragment's view
        // rather than the fragment itself.
        mBinding.verifyCode.setOnSendSmsClickListener(viewLifecycleOwner.lifecycleScope) {
            showCommonLoading()
            val res = vmosHttpRequest<BaseResponse> {
                apiServer = {
                    ServiceManager.retrofit.smsSend(
                        SendSmsRequest().apply {
                            mobilePhone = UserManager.currentUserInfo?.mobilePhone
                            smsType = 3
                        }
                    )
                }
                // On failure the send control is reset so the user can retry, and the null result
                // ends the block before the countdown starts.
                errorHandler = {
                    dismissLoading()
                    mBinding.verifyCode.resetSendStatus()
                    ToastUtils.showShort(it.message)
                }
            } ?: return@setOnSendSmsClickListener
            // A non-blank message other than "success" is only toasted; the countdown still starts
            // because the request itself did not fail.
            if (res.msg.isNotBlank() && res.msg != "success") {
                ToastUtils.showShort(res.msg)
            }
            dismissLoading()
            mBinding.verifyCode.startCountdown()
        }
        mBinding.disableAccount.setOnClickListener(object : SafeClickListener {
            override fun onClick(v: View) {
                super.onClick(v)
            }

            override fun onSafeClick(v: View) {
                // The confirm action is reached only through this dialog, configured with a
                // countdown time of 5.
                CountdownMessageAlertDialog(requireContext())
                    .setCountdownTime(5)
                    .setMessage(getString(R.string.logout_message))
                    .setDialogTitle(getString(R.string.logout_alert))
                    .setConfirmClickListener(getString(R.string.count_down_confirm_btn)) { alertDialog, _ ->
                        viewLifecycleOwner.lifecycleScope.launch {
                            // This runs before the disable request, so the push registration is
                            // cancelled even if disabling then fails.
                            VmosHelper.cancelJPushRid()
                            // The code is read from the field at confirm time, not when the dialog
                            // was opened.
                            this@DisableAccountFragment.doLogout(this@DisableAccountFragment.mBinding.verifyCode.editText.text.toString())
                            // doLogout only launches its own coroutine and returns at once, so the
                            // dialog closes before the disable request finishes.
                            alertDialog.dismissDialog()
                        }
                    }.showDialog()
            }
        })
    }

    private fun doLogout(verifyCode: String) {
        viewLifecycleOwner.lifecycleScope.launch {
            vmosHttpRequest<BaseResponse> {
                apiServer = {
                    ServiceManager.retrofit.disableAccount(RegisterRequest().apply {
                        this.mobilePhone = UserManager.currentUserInfo?.mobilePhone
                        this.verifyCode = verifyCode
                    })
                }
                // A failed request shows its message, and the null result skips the logout below.
                errorHandler = {
                    dismissLoading()
                    ToastUtils.showShort(it.message)
                }
            } ?: return@launch
            // 注销成功
            UserManager.getUserAction()?.logout()
        }
    }
}
