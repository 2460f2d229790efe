/*
 * Lets a user set a password on first use, or skip straight to the main screen. Two text watchers
 * keep the confirm button enabled only while both fields hold at least four characters. On click,
 * getButtonEnable and isPassword apply the full rules. A coroutine then sends the hashed password
 * and, on success, goToMainPage replaces the task with MainActivity.
 */
package cn.elnonia.app.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import cn.elnonia.app.MainActivity
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivitySetPasswordBinding
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.ResetPwdRequest

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.britenia.ability.base.SafeClickListener
import com.britenia.ability.utils.MD5

import kotlinx.coroutines.launch

class PasswordSetActivity : AppCompatActivity() {

    /**
     * lateinit: it is assigned at the start of onCreate, before any listener that reads it is
     * registered.
     */
    lateinit var binding: ActivitySetPasswordBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySetPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 跳过
        binding.tvSkip.click {
            // Skip and close both leave without sending any password.
            goToMainPage()
        }

        // 关闭
        binding.ivClose.click {
            goToMainPage()
        }

        // 密码
        (binding.evPwd.editText as TextView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }


            // Enables confirm only when this field has at least 4 characters and the other field,
            // trimmed, also has at least 4. For example, "abcd" here with " ab " there stays
            // disabled. The 8 to 20 rule is checked only on click.
            override fun afterTextChanged(s: Editable?) {
                binding.tvConfirm.isEnabled =
                    (s != null && s.length >= 4) && binding.evPwdConfirm.inputText.trim().length >= 4
            }
        })

        // 确认密码
        (binding.evPwdConfirm.editText as TextView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }


            // Mirrors the password watcher, so the button state is right whichever field was
            // edited last.
            override fun afterTextChanged(s: Editable?) {
                binding.tvConfirm.isEnabled =
                    (s != null && s.length >= 4) && binding.evPwd.inputText.trim().length >= 4
            }
        })

        // 设置密码
        binding.tvConfirm.setOnClickListener(object :SafeClickListener(){
            override fun onSafeClick(v: View) {
                // Shows a toast and stops here if validation fails, even though the button was
                // enabled.
                if (!getButtonEnable()) {return}
                lifecycleScope.launch {
                    // A null result returns from the coroutine, so the success toast and
                    // navigation are skipped.
                    vmosHttpRequest<BaseResponse> {
                        setApiServer {
                            val request = ResetPwdRequest()
                            // Only the digest from MD5.getMessageDigest of the UTF-8 bytes goes
                            // into the request, not the typed text.
                            request.newPassword = MD5.getMessageDigest(binding.evPwd.inputText.toString().toByteArray())
                            ServiceManager.retrofit.firstUpdateUserPassword(request)
                        }
                        setErrorHandler {
                            // On error the message is shown and the user stays on this screen to
                            // retry.
                            ToastUtils.showShort(it.message)
                        }
                    } ?: return@launch
                    ToastUtils.showShort(R.string.change_password_success)
                    goToMainPage()
                }
            }
        })
    }

    private fun goToMainPage(){
        // NEW_TASK with CLEAR_TASK drops every activity in the current task, so Back cannot return
        // here. CURRENT_INDEX 0 is passed to MainActivity.
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("CURRENT_INDEX", 0)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        this.finish()
    }

    /**
     * Checks run in order: both fields non-empty, then identical, then strong. The first failing
     * check shows its own toast and returns false.
     */
    private fun getButtonEnable(): Boolean{
        val confirmPwd = binding.evPwdConfirm.inputText.toString()
        val pwd = binding.evPwd.inputText.toString()
        if (confirmPwd.isEmpty() || pwd.isEmpty()) {
            ToastUtils.showLong(getString(R.string.password_cannot_empty))
            return false
        } else if (!StringUtils.equals(confirmPwd, pwd)) {
            ToastUtils.showLong(getString(R.string.password_not_match))
            return false
        } else if (!isPassword(pwd) || !isPassword(confirmPwd)) {
            ToastUtils.showLong(getString(R.string.password_error))
            return false
        } else {
            return true
        }
    }

    /**
     * Returns true only for 8 to 20 characters with at least one uppercase letter, one lowercase
     * letter, one digit and one character that is neither letter nor digit, where a space counts.
     * For example, "Abc123!x" passes, while "abc12345" fails because it has no uppercase letter
     * and no symbol.
     */
    private fun isPassword(password: String): Boolean {
        var isValid = true
        val lengthIsGood = password.length in 8..20
        var containUpper = false
        for (i in 0 until password.length) {
            if (Character.isUpperCase(password[i])) {
                containUpper = true
                break
            }
        }
        var containLower = false
        for (i in 0 until password.length) {
            if (Character.isLowerCase(password[i])) {
                containLower = true
                break
            }
        }
        var containDigit = false
        for (i in 0 until password.length) {
            if (Character.isDigit(password[i])) {
                containDigit = true
                break
            }
        }
        var containSymbol = false
        for (i in 0 until password.length) {
            if (!Character.isLetterOrDigit(password[i])) {
                containSymbol = true
                break
            }
        }
        if (!(lengthIsGood && containUpper && containLower && containDigit && containSymbol)) {
            isValid = false
        }
        return isValid
    }


    companion object {

        /**
         * A context that is not an Activity has no task to join, so NEW_TASK is added before
         * startActivity.
         */
        fun start(context: Context) {
            val intent = Intent(context, PasswordSetActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
