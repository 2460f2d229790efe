/*
 * Binds a phone number to a third-party login whose credentials arrive as intent extras from
 * start, then signs the user in with it. Sending a code is a fixed chain: the send click checks
 * the number length and opens the slider puzzle. A puzzle result triggers checkMobileBindStatus,
 * and only an OK answer leads to sendSms and the countdown. The next button runs bindPhone, which
 * posts the number, code and third-party credentials as one login request. On success it stores
 * the user, broadcasts the login and moves on to password setup or the main screen. Both text
 * fields share one watcher that enables or disables the next button.
 */
package cn.elnonia.app.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.MainActivity
import cn.elnonia.app.databinding.ActivityBindPhoneBinding
import cn.elnonia.app.dialog.PasswordSetActivity
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.service.HttpApiResult
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.CheckMobileBindStatusRequest
import cn.elnonia.app.service.vo.LoginRequestBean
import cn.elnonia.app.service.vo.SendSmsRequest
import cn.elnonia.app.widget.captcha.BlockPuzzleDialog
import com.baidu.mobads.action.BaiduAction
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mars.xlog.Log
import com.galtator.user.UserManager
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.baseview.BaseCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 绑定手机号页面
 */
class BindPhoneActivity : BaseCompatActivity<ActivityBindPhoneBinding>() {
    companion object {
        private const val TAG = "BindPhoneActivity"

        // 第三方登录类型
        private const val KEY_THIRD_PARTY_TYPE = "third_party_type"
        private const val KEY_THIRD_PARTY_OPENID = "third_party_openid"
        private const val KEY_THIRD_PARTY_UNIONID = "third_party_unionId"
        private const val KEY_THIRD_ACCESS_TOKEN = "third_party_accessToken"
        /**
         * Passed to setResult just before the screen finishes after a successful bind.
         */
        const val RESULT_CODE_BIND_SUCCESS = 100

        @JvmStatic
        fun start(context: Context, thirdPartyType: String, openid: String, unionId: String, accessToken: String) {
            val intent = Intent(context, BindPhoneActivity::class.java)
            intent.putExtra(KEY_THIRD_PARTY_TYPE, thirdPartyType)
            intent.putExtra(KEY_THIRD_PARTY_OPENID, openid)
            intent.putExtra(KEY_THIRD_PARTY_UNIONID, unionId)
            intent.putExtra(KEY_THIRD_ACCESS_TOKEN, accessToken)
            context.startActivity(intent)
        }
    }

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityBindPhoneBinding {
        return ActivityBindPhoneBinding.inflate(layoutInflater)
    }

    /**
     * Each extra is read once, on first use, and becomes an empty string when absent. An empty or
     * unknown type then falls to the default branch of the login-type choice in both request
     * builders.
     */
    private val thirdPartyType by lazy { intent.getStringExtra(KEY_THIRD_PARTY_TYPE) ?: "" }
    private val openid by lazy { intent.getStringExtra(KEY_THIRD_PARTY_OPENID) ?: "" }
    private val unionId by lazy { intent.getStringExtra(KEY_THIRD_PARTY_UNIONID) ?: "" }
    private val accessToken by lazy { intent.getStringExtra(KEY_THIRD_ACCESS_TOKEN) ?: "" }

    /**
     * Created once in setUp. Its result listener carries the send flow onward, and its cancel
     * listener resets it.
     */
    private var blockPuzzleDialog: BlockPuzzleDialog? = null

    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.toolbar.setBackClickListener {
            finish()
        }

        // The dialog has to exist before the send click listener below can show it.
        setupBlockPuzzleDialog()

        // 手机号输入监听器
        mBinding.phoneNumber.editText.addTextChangedListener(phoneNumberWatcher)
        // 验证码输入监听器
        mBinding.verifyCode.editText.addTextChangedListener(phoneNumberWatcher)

        // 点击获取验证码
        mBinding.verifyCode.setOnSendSmsClickListener(lifecycleScope) {
            // 手机号需要为11位
            val phoneNumber = mBinding.phoneNumber.editText.text.toString()
            // Only the length is checked here, not the characters. A 10-character entry shows a
            // toast and resets the send control before any puzzle appears.
            if (phoneNumber.length != 11) {
                ToastUtils.showShort("请输入正确的手机号")
                mBinding.verifyCode.resetSendStatus()
                return@setOnSendSmsClickListener
            }

            // The clicked view is disabled before the puzzle opens. Cancelling the puzzle and each
            // failure path further on call resetSendStatus.
            it.isEnabled = false
            blockPuzzleDialog?.show()
        }

        // 点击下一步按钮
        mBinding.btnNext.setOnClickListener {
            // 绑定手机号
            bindPhone()
        }
    }

    private fun setupBlockPuzzleDialog() {
        blockPuzzleDialog = BlockPuzzleDialog(this)
        blockPuzzleDialog?.setOnResultsListener(object : BlockPuzzleDialog.OnResultsListener{
            // The result string is only logged. The number is reread from the field at this
            // moment, so an edit made while the puzzle was open is what gets checked.
            override fun onResultsClick(result: String) {
                Log.d(TAG, "验证码验证结果: $result")
                val phoneNumber = mBinding.phoneNumber.editText.text.toString()
                // 检查当前手机号是否被绑定
                checkMobileBindStatus(phoneNumber)
            }
        })
        // Dismissing the puzzle without a result resets the send control.
        blockPuzzleDialog?.setOnCancelListener { mBinding.verifyCode.resetSendStatus() }
    }

    /**
     * 检查当前手机号是否被绑定
     */
    private fun checkMobileBindStatus(phone: String) {
        // On success this loading stays up and is dismissed inside sendSms, so both requests run
        // under one loading state.
        showCommonLoading()
        lifecycleScope.launch(Dispatchers.Main) {
            // 登录类型：微信 2，QQ 8，其余 2
            val type = if (thirdPartyType == "wechat") {
                2
            } else if (thirdPartyType == "qq") {
                8
            } else {
                2
            }
            val result = vmosHttpRequest {
                apiServer = {
                    val request = CheckMobileBindStatusRequest()
                    request.loginType = type
                    request.mobilePhone= phone
                    ServiceManager.retrofit.checkMobileBindStatus(request)
                }

                errorHandler = {
                    dismissLoading()
                    mBinding.verifyCode.resetSendStatus()
                    ToastUtils.showShort(it.message)
                }
            }
            // A null result ends the coroutine here, so no SMS is sent.
            result ?: return@launch
            // A non-OK answer hides loading, resets the send control and shows the server message.
            // sendSms runs only when isOk is true.
            if (!result.isOk()) {
                dismissLoading()
                mBinding.verifyCode.resetSendStatus()
                ToastUtils.showShort(result.msg)
                return@launch
            }
            // 手机号没有被绑定直接发送短信
            sendSms(phone)
        }
    }

    /**
     * 发送短信验证码
     */
    private fun sendSms(phone: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            val result = vmosHttpRequest {
                apiServer = {
                    val request = SendSmsRequest()
                    request.mobilePhone = phone
                    request.smsType = 17
                    ServiceManager.retrofit.smsSend(request)
                }

                errorHandler = {
                    dismissLoading()
                    mBinding.verifyCode.resetSendStatus()
                    ToastUtils.showShort(it.message)
                }
            }
            result ?: return@launch
            // Loading is hidden as soon as a non-null result arrives, whatever its message.
            dismissLoading()

            // A message is shown only when it is non-blank and not exactly "success". The
            // countdown then starts either way, because this result is not checked with isOk.
            if (result.msg.isNotBlank() && result.msg != "success") {
                ToastUtils.showShort(result.msg)
            }
            mBinding.verifyCode.startCountdown()
        }
    }

    /**
     * 绑定手机号
     */
    private fun bindPhone() {
        // Both values are read before launching, so the request uses the text present at the tap.
        val phoneNumber = mBinding.phoneNumber.editText.text.toString()
        val verifyCode = mBinding.verifyCode.editText.text.toString()
        showCommonLoading()
        lifecycleScope.launch(Dispatchers.Main) {
            val result = vmosHttpRequest {
                apiServer = {
                    // 登录类型：微信 2，QQ 8，其余 2
                    val type = if (thirdPartyType == "wechat") {
                        2
                    } else if (thirdPartyType == "qq") {
                        8
                    } else {
                        2
                    }
                    val loginRequestBean = LoginRequestBean()
                    loginRequestBean.mobilePhone = phoneNumber
                    loginRequestBean.verifyCode = verifyCode
                    loginRequestBean.loginType = type
                    loginRequestBean.code = openid
                    loginRequestBean.unionId = unionId
                    loginRequestBean.oaid = BaiduAction.getOaid()
                    loginRequestBean.accessToken = accessToken

                    ServiceManager.retrofit.login(loginRequestBean)
                }

                errorHandler = {
                    dismissLoading()
                    if (it is HttpApiResult.Failure.ApiRespFailure) {
                        ToastUtils.showLong(it.message)
                    } else {
                        ToastUtils.showLong(it.message)
                    }
                }
            }
            result ?: return@launch
            dismissLoading()
            // Success here means code 200, a different test from the isOk check used before
            // sending the code.
            if (result.code != 200) {
                ToastUtils.showShort(result.msg)
                return@launch
            }
            ToastUtils.showShort("绑定成功")
            if (thirdPartyType == "wechat") {

            } else if (thirdPartyType == "qq") {

            }
            // 更新当前用户信息
            UserManager.setCurrentUserInfo(result.data)
            // 通知用户已登录
            GlobalEventBus.getInstance().publisher.post(EventMessage("userLogin"))

            // 如果注册
            if (result.data?.userType == 1L) {
                // 上报百度注册事件
                BaiduAction.logAction("REGISTER")
                // Set only when userType is 1, alongside the registration event.
                VMOSMMKV.Default.isClipboardToCVM = true
            }

            // The account is added on every successful bind, whether or not it is a registration.
            VMOSMMKV.addAccount(result.data)

            // This reads back the user info stored from result.data a few lines above, so that
            // store must come first. A missing user or flag counts as 0 and leads to the main
            // screen with argument 0.
            val showModifyPassword = UserManager.getCurrentUserInfo()?.showModifyPassword ?: 0
            if (showModifyPassword == 1) {
                PasswordSetActivity.start(this@BindPhoneActivity)
            } else {
                MainActivity.startMainActivityActivity(this@BindPhoneActivity, 0)
            }
            // The result code is set right before finishing, after the next screen has already
            // been started.
            setResult(RESULT_CODE_BIND_SUCCESS)
            finish()
        }
    }


    /**
     * 手机号与验证码输入监听
     */
    private val phoneNumberWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
        // Attached to both the phone and code fields, so an edit in either re-evaluates the next
        // button. The button is enabled only when the phone field holds exactly 11 characters and
        // the code field at least 4. For example, 11 and 3 characters keep it disabled.
        override fun afterTextChanged(s: Editable?) {
            // 检查输入框状态
            checkInputAvailable()
        }

    }

    /**
     * 检查输入框可用性
     */
    private fun checkInputAvailable() {
        // 检查手机号
        val phoneValid = mBinding.phoneNumber.editText.text.length == 11
        // 检查验证码
        val codeValid = mBinding.verifyCode.editText.text.length >= 4

        // 设置下一步按钮状态
        mBinding.btnNext.isEnabled = phoneValid && codeValid
    }
}
