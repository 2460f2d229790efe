/*
 * Drives password login: it builds the agreement prompt with two clickable links, enables the
 * login button only while both the phone and password fields hold text, and mirrors the phone
 * field into the activity-scoped LoginViewModel. A login click requires the agreement checkbox,
 * then doLogin sends the credentials from a coroutine tied to the view lifecycle. Success stores
 * the account, publishes a userLogin event, opens MainActivity and finishes the host activity;
 * error code 1057 opens a dialog with an appeal link instead of a toast. Back presses swap this
 * fragment for LoginBySmsFragment.
 */
package cn.elnonia.app.mine

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope

import cn.elnonia.app.MainActivity
import cn.elnonia.app.BuildConfig
import cn.elnonia.app.R
import cn.elnonia.app.databinding.FragmentLoginByPasswordBinding
import cn.elnonia.app.dialog.DialogPacks
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.service.HttpApiResult
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.LoginRequestBean
import cn.elnonia.app.service.vo.UserInfoResponse
import cn.elnonia.app.webview.WebViewActivity

import com.baidu.mobads.action.BaiduAction
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mars.xlog.Log
import com.galtator.user.UserManager
import com.galtator.utils.ClickableSpan
import com.galtator.utils.function.SafeClickListener
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.BaseCompatFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginByPasswordFragment : BaseCompatFragment<FragmentLoginByPasswordBinding>(), SafeClickListener {

    /**
     * Scoped to the host activity, so currInputPhone outlives this fragment being replaced and is
     * read back in onResume.
     */
    private val loginViewModel by activityViewModels<LoginViewModel>()

    override fun inflateViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentLoginByPasswordBinding {
        return FragmentLoginByPasswordBinding.inflate(layoutInflater)
    }

    @SuppressLint("RestrictedApi", "SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val myProtocol = getString(R.string.user_agreement_text)
        val protocolPolicy = getString(R.string.privacy_policy_text)

        val prompt = getString(R.string.login_policy_prefix, myProtocol, protocolPolicy)
        // Span offsets come from the formatted prompt, which must contain both texts; indexOf
        // takes the first match. For example, with prompt "Agree to Terms and Privacy" and
        // myProtocol "Terms", the index is 9 and the span covers 9 until 14.
        val indexMyProtocol = prompt.indexOf(myProtocol)
        val indexServiceRule = prompt.indexOf(protocolPolicy)

        val spannableString = SpannableString.valueOf(prompt)
        spannableString.setSpan(ClickableSpan(ResUtil.getColor(R.color.float_ball_quality_active) ,false) {
            WebViewActivity.startWebViewActivity(requireContext(), myProtocol, BuildConfig.host("https://h.app.example/agreement/index.html?code=USER_AGREEMENT"))
        }, indexMyProtocol, indexMyProtocol + myProtocol.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        spannableString.setSpan(ClickableSpan(ResUtil.getColor(R.color.float_ball_quality_active),false) {
            WebViewActivity.startWebViewActivity(requireContext(), protocolPolicy, BuildConfig.host("https://h.app.example/agreement/index.html?code=PRIVACY_POLICY"))
        }, indexServiceRule, indexServiceRule + protocolPolicy.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // 6.显示图标和文字
        mBinding.cbAgree.movementMethod = LinkMovementMethod.getInstance()
        mBinding.cbAgree.setHintTextColor(ResUtil.getColor(R.color.transparent_color))
        // The spans only react to taps because LinkMovementMethod was set on this view above;
        // without it the links are drawn but do nothing.
        mBinding.cbAgree.text = spannableString


        // 1.监听手机号或密码输入并判断按钮是否可用
        mBinding.phoneNumber.editText.addTextChangedListener(mPhoneNumberWatcher)
        // Blank input such as "   " is posted as "", so the view model never holds whitespace-only
        // text; postValue delivers the value later on the main thread.
        mBinding.phoneNumber.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                loginViewModel.currInputPhone.postValue(if (p0.toString().isBlank()) "" else p0.toString())
            }
        })
        // The password field shares the phone watcher, so editing either field re-evaluates the
        // button.
        mBinding.password.editText.addTextChangedListener(mPhoneNumberWatcher)

        // 2.处理按钮点击事件
        mBinding.login.setOnClickListener(this)

        // 3.处理toolbar事件
        mBinding.toolbar.setBackClickListener { onFragmentBackPressed() }
    }

    override fun onResume() {
        super.onResume()
        // Restores the phone text from the shared view model every time the fragment resumes, for
        // example after returning from an agreement web page.
        mBinding.phoneNumber.setKeyword(loginViewModel.currInputPhone.value)
    }

    override fun onSafeClick(v: View) {
        when(v.id) {
            R.id.login -> {
                // The agreement checkbox gates login; when it is unchecked, a toast is shown and
                // no request is sent.
                if (!mBinding.cbAgree.isChecked) {
                    ToastUtils.showShort(R.string.login_policy_prompt)
                } else {
                    doLogin()
                    // Runs as soon as doLogin returns, which is before the request finishes,
                    // because doLogin only launches a coroutine.
                    VmosHelper.reportDeviceInfo()
                }
            }
        }
    }

    /**
     * Created at construction, so it exists before onViewCreated registers it on both fields; it
     * ignores the edit itself and only recomputes the button state.
     */
    private val mPhoneNumberWatcher = object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun afterTextChanged(p0: Editable) {
            checkInputAvailable()
        }
    }

    private fun checkInputAvailable() {
        // Only length is checked, so whitespace counts: phone "138" with an empty password gives
        // false, while " " in both fields gives true.
        mBinding.login.isEnabled = (mBinding.phoneNumber.editText.text.isNotEmpty()) && mBinding.password.editText.text.isNotEmpty()
    }

    private fun doLogin() {
        showCommonLoading()
        // Launched in the view lifecycle scope, so the request is cancelled if the view is
        // destroyed first; Dispatchers.Main keeps the binding and toast calls on the UI thread.
        this.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val loginResponse = vmosHttpRequest<UserInfoResponse>{
                // api
                apiServer = {
                    ServiceManager.retrofit.login(
                        LoginRequestBean().apply {
                            // The fields are read when apiServer runs, not at the moment the
                            // button was tapped.
                            mobilePhone = (this@LoginByPasswordFragment.mBinding.phoneNumber.editText.text.toString())
                            password = (mBinding.password.editText.text.toString())
                            oaid = (BaiduAction.getOaid())
                        }
                    )
                }
                errorHandler = {
                    dismissLoading()
                    if (it is HttpApiResult.Failure.ApiRespFailure) {
                        // Only 1057 gets the dialog; every other API failure code, and every
                        // non-API failure, shows its message as a long toast.
                        if (it.errorCode == 1057) {
                            showApplyRecoveryWindow(it.errorCode)
                        } else {
                            ToastUtils.showLong(it.message)
                        }
                    } else {
                        ToastUtils.showLong(it.message)
                    }
                }
            }
            // On a null result the coroutine returns before dismissLoading below, so on that path
            // the loading indicator is dismissed only in errorHandler.
            loginResponse ?: return@launch
            dismissLoading()
            // A response can still carry a non-200 code; its msg is shown as a short toast and the
            // user stays on this screen.
            if (loginResponse.code == 200) {
                VMOSMMKV.addAccount(loginResponse.data)
                // The user is set before the userLogin event is posted, so a subscriber that reads
                // UserManager on that event sees the new user.
                UserManager.setCurrentUserInfo(loginResponse.data)
                GlobalEventBus.getInstance().getPublisher().post(EventMessage("userLogin"))
                MainActivity.startMainActivityActivity(requireContext(), 0)
                loginResponse.data?.apply {
                    // userType 1L also logs a REGISTER action and turns on isClipboardToCVM; other
                    // values skip both.
                    if (userType == 1L) {
                        BaiduAction.logAction("REGISTER")
                        VMOSMMKV.Default.isClipboardToCVM = true
                    }
                }
                // Finishing the host activity last closes the login screen once MainActivity has
                // been started.
                activity?.finish()
            } else {
                ToastUtils.showShort(loginResponse.msg)
            }
        }
    }

    /**
     * Builds the banned-account message with shenSuStr turned into a link to appealCenterH5 from
     * the common config, which falls back to "" when the config or its field is null, and shows it
     * in a confirm dialog.
     */
    internal fun showApplyRecoveryWindow(code: Int) {
        // 从commonConfig中获取appealCenterH5，动态配置
        val appealCenterH5 = VmosHelper.getCommonConfig()?.appealCenterH5 ?: ""

        val shenSuStr = "申诉"
        val prompt = getString(R.string.account_has_been_banned, shenSuStr)

        val indexShenSu = prompt.indexOf(shenSuStr)
        val spannableString = SpannableString.valueOf(prompt)

        spannableString.setSpan(ClickableSpan(ResUtil.getColor(R.color.float_ball_quality_active) ,true) {
            // The click handler receives the clicked view, whose context must be an Activity to
            // open the page; otherwise the click does nothing, and an Error thrown while opening
            // it is only logged.
            val activity = it.context as? Activity
            if (activity != null) {
                try {
                    WebViewActivity.startWebViewActivity(activity, shenSuStr, appealCenterH5)
                } catch (e: Error) {
                    Log.d("TAG", "doLogin: 打开${appealCenterH5}页面失败")
                }
            }
        }, indexShenSu, indexShenSu + shenSuStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        DialogPacks.showConfirmTipsBox(requireContext(), null, spannableString, null) {

        }
    }

    companion object {
        private const val TAG = "LoginByPasswordFragment"
    }

    /**
     * The toolbar back button calls this too, so both routes replace this fragment in place with
     * LoginBySmsFragment.
     */
    override fun onFragmentBackPressed() {
        FragmentUtils.replace(this, LoginBySmsFragment())
    }

    /**
     * Always true, telling the base class that this fragment handles back presses itself.
     */
    override fun shouldHandleBackPressed(): Boolean {
        return true
    }
}
