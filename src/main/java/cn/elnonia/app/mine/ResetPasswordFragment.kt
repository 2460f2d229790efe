/*
 * Resets the current user's password using an SMS code. Both buttons run validateInputs first, and
 * it shows a toast for the first rule that fails. The get-code button asks for an SMS for the
 * user's stored phone and, on code 200, starts a 60-second countdown. The save button also needs
 * the code; it sends a digest of the password with the phone, code and device id, then shows a
 * success dialog. The countdown job is the only shared state: it is cancelled before each restart
 * and when the view is destroyed.
 */
package cn.elnonia.app.mine

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spanned
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

import androidx.lifecycle.lifecycleScope

import cn.elnonia.app.R
import cn.elnonia.app.databinding.FragmentResetPasswordBinding
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.ResetPwdRequest
import cn.elnonia.app.service.vo.SendSmsRequest

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.galtator.user.UserManager
import com.galtator.utils.finish
import com.britenia.ability.base.SafeClickListener
import com.britenia.ability.utils.MD5
import com.britenia.baseview.BaseCompatFragment
import com.britenia.baseview.BasePromptDialog

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ResetPasswordFragment : BaseCompatFragment<FragmentResetPasswordBinding>() {

    /**
     * Holds the running countdown so a new SMS request or onDestroyView can cancel it; it is null
     * before the first countdown and after the view is destroyed.
     */
    private var countDownJob: Job? = null

    override fun inflateViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentResetPasswordBinding {
        return FragmentResetPasswordBinding.inflate(inflater)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mBinding.iconBackIcon.setOnClickListener { finish() }
        setupPasswordRules()
        bindPasswordToggle(mBinding.newPassword, mBinding.ivNewPwdEye)
        bindPasswordToggle(mBinding.confirmPassword, mBinding.ivConfirmPwdEye)

        mBinding.tvGetCode.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch {
                // Passing false checks the two passwords but not the code, so valid matching
                // passwords are needed before a code can even be requested.
                if (!validateInputs(false)) return@launch
                // If the request yields null, the coroutine stops here and no countdown starts.
                val res = vmosHttpRequest<BaseResponse> {
                    setApiServer {
                        ServiceManager.retrofit.smsSend(SendSmsRequest().apply {
                            mobilePhone = UserManager.getCurrentUserInfo()?.mobilePhone
                            smsType = 6
                        })
                    }
                    setErrorHandler { ToastUtils.showLong(it.toString()) }
                } ?: return@launch

                // The countdown depends only on code 200, while the message below is shown for any
                // response whose msg is not blank or "success", whatever the code.
                if (res.code == 200) {
                    startCountdown()
                }
                if (res.msg.isNotBlank() && res.msg != "success") {
                    ToastUtils.showShort(res.msg)
                }
            }
        }

        mBinding.saveBtn.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) {
                // This runs the full validation, including the code, and that validation shows its
                // own toast, so returning here needs no extra message.
                if (!getButtonEnable()) return
                showCommonLoading()
                viewLifecycleOwner.lifecycleScope.launch {
                    vmosHttpRequest<BaseResponse> {
                        setApiServer {
                            ServiceManager.retrofit.resetPwd(
                                ResetPwdRequest().apply {
                                    // Only the confirm field is hashed; validation has already
                                    // required it to match the new password.
                                    newPassword = MD5.getMessageDigest(mBinding.confirmPassword.text.toString().toByteArray(Charsets.UTF_8))
                                    mobilePhone = UserManager.getCurrentUserInfo()?.mobilePhone
                                    verifyCode = mBinding.etVerifyCode.text.toString()
                                    deviceId = DeviceUtils.getUniqueDeviceId()
                                }
                            )
                        }
                        setErrorHandler {
                            dismissLoading()
                            ToastUtils.showShort(it.message)
                        }
                    } ?: return@launch
                    dismissLoading()
                    BasePromptDialog(requireActivity()).showSuccess(R.string.change_password_success).showDialog()
                    finish()
                }
            }
        })
    }

    /**
     * eye.isSelected records whether the text is shown in plain form. It starts false (masked),
     * and each click switches the method first and flips the flag after.
     */
    private fun bindPasswordToggle(editText: EditText, eye: ImageView) {
        eye.isSelected = false
        eye.setOnClickListener {
            // Changing the transformation method resets the cursor, so the selection is saved here
            // and restored after the change.
            val selStart = editText.selectionStart
            val selEnd = editText.selectionEnd
            editText.transformationMethod = if (eye.isSelected) {
                PasswordTransformationMethod.getInstance()
            } else {
                HideReturnsTransformationMethod.getInstance()
            }
            editText.setSelection(selStart, selEnd)
            eye.isSelected = !eye.isSelected
        }
    }

    /**
     * Colours and bolds every place each highlight segment occurs in the tip text. A segment that
     * never occurs makes indexOf return -1, so it adds no span.
     */
    private fun setupPasswordRules() {
        val text = getString(R.string.set_pwd_rules_tips)
        // These strings must match the resource text exactly; the last one uses full-width
        // symbols.
        val highlight = listOf("8~20", "A~Z", "a~z", "0~9", "！@#￥%&*？")
        val color = ColorUtils.getColor(R.color.change_config_btn_gradient_end)
        val spannable = SpannableString(text)
        highlight.forEach { segment ->
            var idx = text.indexOf(segment, 0)
            while (idx >= 0) {
                spannable.setSpan(
                    ForegroundColorSpan(color),
                    idx, idx + segment.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    idx, idx + segment.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // The next search starts past the end of the current match. For example, a match
                // at index 5 of "8~20" spans 5..9, so the search resumes at 9 and overlapping
                // matches are skipped.
                idx = text.indexOf(segment, idx + segment.length)
            }
        }
        mBinding.tvPasswordRules.text = spannable
    }

    private fun getButtonEnable(): Boolean = validateInputs(true)

    /**
     * Checks run in order: fields not empty, fields equal, password rule, then the code if
     * required. For example, "Abc1234!" in both fields with an empty code passes when
     * requireVerifyCode is false and fails only at the last check when it is true.
     */
    private fun validateInputs(requireVerifyCode: Boolean): Boolean {
        val confirmPassword = mBinding.confirmPassword.text.toString().trim()
        val newPassword = mBinding.newPassword.text.toString().trim()
        val verifyCode = mBinding.etVerifyCode.text.toString().trim()

        if (confirmPassword.isEmpty() || newPassword.isEmpty()) {
            ToastUtils.showLong(getString(R.string.password_cannot_empty))
            return false
        }
        if (!StringUtils.equals(confirmPassword, newPassword)) {
            ToastUtils.showLong(getString(R.string.password_not_match))
            return false
        }
        if (!newPassword.isPassword() || !confirmPassword.isPassword()) {
            ToastUtils.showLong(getString(R.string.password_error))
            return false
        }
        if (requireVerifyCode && TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showLong(getString(R.string.place_input_sms_verify_code))
            return false
        }
        return true
    }

    /**
     * Cancels any earlier countdown so two loops never write to the button at once. The label
     * shows 60 first and 1 last, and after about 60 seconds it switches back to the resend text.
     */
    private fun startCountdown() {
        countDownJob?.cancel()
        countDownJob = viewLifecycleOwner.lifecycleScope.launch {
            for (i in 60 downTo 1) {
                mBinding.tvGetCode.isEnabled = false
                mBinding.tvGetCode.text = getString(R.string.second, i)
                delay(1000)
            }
            mBinding.tvGetCode.isEnabled = true
            mBinding.tvGetCode.text = getString(R.string.resend_verify_code)
        }
    }

    /**
     * Cancels before super so the loop cannot reach the binding after the view is gone.
     */
    override fun onDestroyView() {
        countDownJob?.cancel()
        countDownJob = null
        super.onDestroyView()
    }

    /**
     * Length 8 to 20 inclusive, with at least one upper-case letter, one lower-case letter, one
     * digit and one character that is neither letter nor digit. Inner spaces and full-width
     * symbols count as that last kind. For example, "Abc12345" fails because it has no such
     * character, while "Abc1234!" passes.
     */
    private fun String.isPassword(): Boolean {
        val isLengthValid = length in 8..20
        val containsUpper = any { it.isUpperCase() }
        val containsLower = any { it.isLowerCase() }
        val containsDigit = any { it.isDigit() }
        val containsSpecial = any { !it.isLetterOrDigit() }
        return isLengthValid && containsUpper && containsLower && containsDigit && containsSpecial
    }
}
