/*
 * Drives the SMS-code login screen. The phone field enables the login button. A send tap first
 * shows a block-puzzle captcha, and passing it sends the SMS request. Login posts the phone number
 * and typed code. A broadcast receiver also accepts a WeChat authorization code and logs in with
 * it, possibly detouring to phone binding. Both login paths end in toLoginSuccess, which stores
 * the user, opens the next screen, posts a userLogin event and finishes the activity, while
 * failures go through handleLoginError. The event subscriber and the receiver are registered in
 * onViewCreated and released in onDestroy.
 */
package cn.elnonia.app.mine

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.MainActivity
import cn.elnonia.app.BuildConfig
import cn.elnonia.app.R
import cn.elnonia.app.databinding.FragmentLoginBySmsBinding
import cn.elnonia.app.dialog.DialogPacks
import cn.elnonia.app.dialog.PasswordSetActivity
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.service.HttpApiResult
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.LoginRequestBean
import cn.elnonia.app.service.vo.SendSmsRequest
import cn.elnonia.app.service.vo.UserInfoResponse
import cn.elnonia.app.webview.WebViewActivity
import cn.elnonia.app.widget.captcha.BlockPuzzleDialog
import com.baidu.mobads.action.BaiduAction
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.longClick
import com.tencent.mars.xlog.Log
import com.galtator.user.UserManager
import com.galtator.utils.ClickableSpan
import com.galtator.utils.finish
import com.galtator.utils.function.SafeClickListener
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.ability.foundation.message.eventbus.Subscriber
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.BaseCompatFragment
import com.britenia.baseview.FragmentContainerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginBySmsFragment : BaseCompatFragment<FragmentLoginBySmsBinding>(), SafeClickListener,
    FragmentContainerActivity.BackPressedHandler,
    IEventMessageReceiver {

    /**
     * Scoped to the hosting activity, so the typed phone number survives switching to the password
     * fragment and back; onResume writes it back into the field.
     */
    private val loginViewModel: LoginViewModel by activityViewModels()
    /**
     * Set in onViewCreated and unregistered in onDestroy.
     */
    private var mSubscriber: Subscriber? = null
    /**
     * Created in setupBlockPuzzleDialog; its result callback is the only caller of sendSmsCode.
     */
    private var blockPuzzleDialog: BlockPuzzleDialog? = null

    companion object {
        private const val TAG = "LoginBySmsFragment"
        // 微信登录相关常量
        private const val THIRD_PARTY_TYPE_WECHAT = "wechat"
        /**
         * The type values are passed to handleLoginResponse, which forwards them to
         * BindPhoneActivity and builds the success label from them.
         */
        private const val THIRD_PARTY_TYPE_QQ = "qq"
        
        /**
         * Sent as thirdLoginSource in the login request when loginType is 2.
         */
        private const val THIRD_LOGIN_SOURCE_WECHAT = "wechat-app"
        private const val THIRD_LOGIN_SOURCE_QQ = "qq-app"
    }

    // 微信登录结果接收器
    private val wechatLoginReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing errCode extra defaults to -1 and a null intent gives null, so both fall
            // into the failure branch; 0 means success and -2 means the user cancelled.
            when (intent?.getIntExtra("errCode", -1)) {
                0 -> {
                    // 授权成功
                    val code = intent?.getStringExtra("code")
                    Log.d(TAG, "授权成功 code=$code")
                    // An empty or absent code cannot be exchanged, so it is reported as a failure
                    // instead of being sent to the server.
                    if (!code.isNullOrEmpty()) {
                        // 使用授权码登录
                        getWechatAccessToken(code)
                    } else {
                        ToastUtils.showShort(R.string.third_login_failed)
                    }
                }

                -2 -> {
                    // 用户取消
                    ToastUtils.showShort(R.string.third_login_cancel)
                }

                else -> {
                    // 授权失败
                    ToastUtils.showShort(R.string.third_login_failed)
                }
            }
        }
    }

    private val phoneNumberWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            // Whitespace-only input is stored as an empty string; postValue updates the shared
            // value asynchronously.
            loginViewModel.currInputPhone.postValue(s.toString().ifBlank { "" })
            // Login is enabled for any non-empty text; neither the phone format nor the code field
            // is checked here.
            checkInputAvailable()
        }

    }

    override fun onClick(v: View) {
        super.onClick(v)
    }

    override fun inflateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentLoginBySmsBinding {
        return FragmentLoginBySmsBinding.inflate(layoutInflater)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 订阅事件
        mSubscriber = GlobalEventBus.getInstance().getSubscriberMain(this)
            .addAction("userLogin")
            .register()

        // 注册微信登录广播接收器
        val filter = IntentFilter("cn.elnonia.app.WECHAT_LOGIN_RESULT")
        // ContextCompat needs an explicit export flag; NOT_EXPORTED keeps other apps from
        // delivering broadcasts to this receiver.
        ContextCompat.registerReceiver(
            requireContext(),
            wechatLoginReceiver,
            filter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // 刷新通用配置
        lifecycleScope.launch {
            // The refresh runs without blocking setup, and showApplyRecoveryWindow uses an empty
            // URL if the common config is still null.
            VmosHelper.refreshCommonConfig()
        }

        // 设置用户协议文本
        setupAgreementText()
        
        // 设置验证码对话框
        setupBlockPuzzleDialog()
        
        // 初始化视图事件
        setupViews()
    }
    
    /**
     * Span ranges come from indexOf on the formatted text, so each name must occur in it or
     * setSpan gets a negative start. For example, a name of length 5 found at index 12 is spanned
     * from 12 up to 17.
     */
    private fun setupAgreementText() {
        val userAgreement = getString(R.string.user_agreement_text)
        val privacyPolicy = getString(R.string.privacy_policy_text)
        val policyText = getString(R.string.login_policy_prefix, userAgreement, privacyPolicy)
        val spanText = SpannableString.valueOf(policyText)
        
        val userAgreementIndex = policyText.indexOf(userAgreement)
        val privacyIndex = policyText.indexOf(privacyPolicy)
        
        spanText.setSpan(
            ClickableSpan(ResUtil.getColor(R.color.float_ball_quality_active), false) {
                WebViewActivity.startWebViewActivity(
                    requireContext(),
                    userAgreement,
                    BuildConfig.host("https://h.app-host.example/agreement/index.html?code=USER_AGREEMENT"),
                )
            },
            userAgreementIndex,
            userAgreementIndex + userAgreement.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        
        spanText.setSpan(
            ClickableSpan(ResUtil.getColor(R.color.float_ball_quality_active), false) {
                WebViewActivity.startWebViewActivity(
                    requireContext(),
                    privacyPolicy,
                    BuildConfig.host("https://h.app-host.example/agreement/index.html?code=PRIVACY_POLICY"),
                )
            },
            privacyIndex,
            privacyIndex + privacyPolicy.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        
        mBinding.cbAgree.apply {
            // LinkMovementMethod is needed for the ClickableSpans in the text to receive taps.
            movementMethod = LinkMovementMethod.getInstance()
            setHintTextColor(ResUtil.getColor(R.color.transparent_color))
            text = spanText
        }
    }
    
    private fun setupBlockPuzzleDialog() {
        // On success the SMS request is sent; on cancel the send control, which the send click
        // disabled, is reset.
        blockPuzzleDialog = BlockPuzzleDialog(requireContext()).apply {
            setOnResultsListener(object : BlockPuzzleDialog.OnResultsListener {
                override fun onResultsClick(result: String) {
                    Log.d(TAG, "验证码验证结果: $result")
                    sendSmsCode()
                }
            })
            // resetSendStatus undoes the disabled state from the send click so the user can try
            // again.
            setOnCancelListener { mBinding.verifyCode.resetSendStatus() }
        }
    }
    
    private fun setupViews() {
        // 设置手机号输入监听
        mBinding.phoneNumber.getEditText().addTextChangedListener(phoneNumberWatcher)
        
        // 设置发送验证码按钮
        mBinding.verifyCode.setOnSendSmsClickListener(viewLifecycleOwner.lifecycleScope) { view ->
            view.isEnabled = false
            blockPuzzleDialog?.show()
        }
        
        // 设置登录按钮
        mBinding.login.setOnClickListener(this)
        
        // 设置切换登录方式按钮
        mBinding.switchLoginType.setOnClickListener(this)
        mBinding.closePage.setOnClickListener(this)
        
        // 设置注册提示长按事件
        mBinding.registerTips.longClick {
            AboutUsActivity.startAboutUsActivity(requireContext())
            // Returning true consumes the long press.
            true
        }
    }
    
    /**
     * Sends the current phone field text to the SMS endpoint. On failure the send control is reset
     * and the error is toasted. Any non-null response starts the countdown.
     */
    private fun sendSmsCode() {
        lifecycleScope.launch {
            vmosHttpRequest<BaseResponse> {
                apiServer {
                    SendSmsRequest().apply {
                        mobilePhone = mBinding.phoneNumber.getEditText().text.toString()
                    }.let {
                        ServiceManager.retrofit.smsSend(it)
                    }
                }
                errorHandler { error ->
                    dismissLoading()
                    mBinding.verifyCode.resetSendStatus()
                    ToastUtils.showShort(error.message)
                }
            }?.apply {
                dismissLoading()
                // A message other than blank or "success" is toasted, but the countdown still
                // starts because the response arrived.
                if (msg.isNotBlank() && msg != "success") ToastUtils.showShort(msg)
                mBinding.verifyCode.startCountdown()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Restores the number kept in the shared view model, for example after coming back from
        // the password fragment.
        mBinding.phoneNumber.setKeyword(loginViewModel.currInputPhone.value)
    }

    override fun onSafeClick(v: View) {
        when (v.id) {
            R.id.close_page -> {
                // The cancel event is posted before finishing so subscribers learn the login was
                // abandoned.
                postLoginCancelEvent()
                finish()
            }

            R.id.login -> {
                // 验证协议是否已同意
                if (!mBinding.cbAgree.isChecked) {
                    ToastUtils.showShort(R.string.login_policy_prompt)
                    return
                }
                // 上报设备信息
                VmosHelper.reportDeviceInfo()
                doLogin()
            }

            R.id.switch_login_type -> {
                // The phone number carries over through the activity-scoped view model.
                FragmentUtils.replace(this, LoginByPasswordFragment())
            }
        }
    }

    override fun onHandleBackPressed(): Boolean {
        // Posts the cancel event and returns false so the container still runs its normal back
        // handling.
        postLoginCancelEvent()
        return false
    }

    override fun onEventMessageReceive(event: EventMessage?) {
        when (event?.action) {
            "userLogin" -> {
                // toLoginSuccess posts userLogin, and receiving it closes this screen.
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mSubscriber?.unregister()
        
        // 注销微信登录广播接收器
        try {
            // requireContext or unregisterReceiver may throw here; the failure is logged so
            // destruction continues.
            requireContext().unregisterReceiver(wechatLoginReceiver)
        } catch (e: Exception) {
            Log.d(TAG, "注销微信登录广播接收器失败", e)
        }
    }

    private fun checkInputAvailable() {
        mBinding.login.isEnabled = mBinding.phoneNumber.getEditText().text.isNotEmpty()
    }

    private fun postLoginCancelEvent() {
        GlobalEventBus.getInstance().publisher.post(EventMessage("userCancel"))
    }

    /**
     * Posts the phone number, the typed code, loginType 0 and the device oaid. The loading shown
     * here is dismissed by handleLoginError on failure, or after any delivered result.
     */
    private fun doLogin() {
        showCommonLoading()
        // 这里实现短信登录逻辑
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            vmosHttpRequest<UserInfoResponse> {
                apiServer {
                    LoginRequestBean().apply {
                        mobilePhone = mBinding.phoneNumber.getEditText().text.toString()
                        loginType = 0 // 0 短信登录
                        verifyCode = mBinding.verifyCode.getEditText().text.toString()
                        oaid = BaiduAction.getOaid()
                    }.let {
                        ServiceManager.retrofit.login(it)
                    }
                }
                errorHandler {
                    handleLoginError(it)
                }
            }?.let { result ->
                dismissLoading()
                // A delivered response can still carry a code other than 200; that code only shows
                // msg and does not log in.
                if (result.code != 200) {
                    ToastUtils.showShort(result.msg)
                    return@launch
                }
                toLoginSuccess("smsLogin", result)
            }
        }
    }


    /**
     * Shows a confirm dialog whose text has a clickable appeal word that opens the appeal page URL
     * from the common config, or an empty URL when the config is null.
     */
    private fun showApplyRecoveryWindow(code: Int) {
        val appealCenterH5 = VmosHelper.getCommonConfig()?.appealCenterH5 ?: ""
        val recoverText = getString(R.string.account_has_been_banned, "申诉")
        val spanText = SpannableString.valueOf(recoverText)
        // The span position is found by searching the formatted text for the same literal passed
        // as the format argument.
        val appealIndex = recoverText.indexOf("申诉")
        spanText.setSpan(
            ClickableSpan(ResUtil.getColor(R.color.float_ball_quality_active), true) { view ->
                val activity = view.context as? Activity
                if (activity != null) {
                    try {
                        WebViewActivity.startWebViewActivity(activity, "申诉", appealCenterH5)
                    } catch (e: Error) {
                        Log.e(TAG, "打开申诉页面失败: $appealCenterH5", e)
                    }
                }
            },
            appealIndex,
            appealIndex + "申诉".length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        DialogPacks.showConfirmTipsBox(
            requireContext(),
            spannable = spanText,
        ) {

        }
    }

    /**
     * Exchanges the authorization code in a login request with loginType 2 and the wechat source.
     * Unexpected exceptions are caught, which dismisses the loading and shows the generic failure
     * toast. On success, handleLoginResponse receives the code as its openid argument and an empty
     * access token.
     */
    private fun getWechatAccessToken(code: String) {
        showCommonLoading()
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            try {
                vmosHttpRequest<UserInfoResponse> {
                    apiServer {
                        LoginRequestBean().apply {
                            loginType = 2
                            thirdLoginSource = THIRD_LOGIN_SOURCE_WECHAT
                            this.code = code
                            oaid = BaiduAction.getOaid()
                        }.let {
                            ServiceManager.retrofit.login(it)
                        }
                    }
                    errorHandler {
                        handleLoginError(it)
                    }
                }?.let { result ->
                    dismissLoading()
                    if (result.code != 200) {
                        ToastUtils.showShort(result.msg)
                    } else {
                        // A 200 response without a unionId ends the flow and shows the server
                        // message.
                        if (result.data?.unionId == null) {
                            ToastUtils.showShort(result.msg)
                            return@launch
                        }
                        handleLoginResponse(result, THIRD_PARTY_TYPE_WECHAT, code, "")
                    }
                }
            } catch (e: Exception) {
                dismissLoading()
                Log.e(TAG, "微信登录失败", e)
                ToastUtils.showShort(R.string.third_login_failed)
            }
        }
    }
    
    /**
     * Shared failure handler for both login requests. API error 1057 marks a banned account and
     * opens the appeal dialog; any other failure is shown as a long toast.
     */
    fun handleLoginError(error: HttpApiResult.Failure) {
        dismissLoading()
        if (error is HttpApiResult.Failure.ApiRespFailure && error.errorCode == 1057) {
            // 用户已经被封号了，弹窗提示申请页面
            showApplyRecoveryWindow(error.errorCode)
        } else {
            ToastUtils.showLong(error.message)
        }
    }

    /**
     * 处理登录响应
     */
    private fun handleLoginResponse(result: UserInfoResponse, type: String, openid: String, accessToken: String) {
        // Only a bindPhoneFlag of 0 detours to BindPhoneActivity and skips success handling. Null
        // data, a null flag or any other value falls through to toLoginSuccess.
        result.data?.bindPhoneFlag?.let { bindPhoneFlag ->
            if (bindPhoneFlag == 0) {
                // 需要绑定手机号
                BindPhoneActivity.start(
                    requireContext(),
                    type,
                    openid,
                    result.data?.unionId ?: "",
                    accessToken
                )
                return
            }
        }
        toLoginSuccess("${type}Login", result)
    }

    /**
     * Stores the user as current before the checks below read UserManager. A userType of 1 marks a
     * newly registered user, which reports REGISTER and turns on the clipboard setting. The
     * account is saved, then a showModifyPassword of 1 opens password setup; otherwise the main
     * activity opens with argument 0.
     */
    private fun toLoginSuccess(loginType: String, result: UserInfoResponse) {
        UserManager.currentUserInfo = result.data
        if (result.data?.userType == 1L) {
            // 注册用户
            BaiduAction.logAction("REGISTER")
            VMOSMMKV.Default.isClipboardToCVM = true
        }
        VMOSMMKV.addAccount(result.data)
        if (UserManager.currentUserInfo?.showModifyPassword == 1) {
            PasswordSetActivity.start(requireActivity())
        } else {
            MainActivity.startMainActivityActivity(requireContext(), 0)
        }
        // Subscribers, including this fragment, finish on userLogin, and the host activity is also
        // finished directly.
        GlobalEventBus.getInstance().publisher.post(EventMessage("userLogin"))
        activity?.finish()
    }
}
