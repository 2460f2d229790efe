/*
 * Runs the launch screen and decides where the app goes next. Before the layout is built the
 * window is set to draw behind transparent system bars, and this is set again each time the window
 * regains focus. If the privacy policy has not been accepted, a modal dialog with clickable
 * agreement links blocks the app until the user chooses. Agreeing saves the choice, starts the
 * SDKs and continues. From there the screen opens login when no user is stored, or the main screen
 * otherwise, and finishes itself.
 */
package cn.elnonia.app

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.widget.TextView

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

import cn.elnonia.app.databinding.ActivitySplashBinding
import cn.elnonia.app.helper.SdkInitializer
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.helper.oaid.DemoHelper
import cn.elnonia.app.mine.LoginActivity
import cn.elnonia.app.webview.WebViewActivity

import com.tencent.mars.xlog.Log
import com.galtator.user.UserManager
import com.galtator.utils.ClickableSpan
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.ability.foundation.message.eventbus.Subscriber
import com.britenia.ability.utils.ActivityUtils
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.BaseCompatActivity
import com.britenia.baseview.MessageAlertDialog

import pers.pslilysm.sdk_library.util.ScreenUtil

class SplashActivity : BaseCompatActivity<ActivitySplashBinding>(), IEventMessageReceiver {
    
    companion object {
        private const val INVALID_INVITE_CODE = "null"
        private const val TAG = "SplashActivity"
    }
    
    /** 冷启动时启动页可见时长埋点 */
    private var splashStartTime: Long = 0
    private var mSubscriber: Subscriber? = null
    private var inviteCode: String? = null
    
    /**
     * Supplies the view binding that the base class inflates for this screen.
     */
    override fun inflateViewBinding(inflater: LayoutInflater) = ActivitySplashBinding.inflate(inflater)
    
    override fun finish() {
        super.finish()
        // Called after super.finish() with zero animations, so the splash closes without an exit
        // transition.
        overridePendingTransition(0, 0)
    }
    
    override fun onBeforeCreate() {
        super.onBeforeCreate()
        // Runs before the content is created, so the window flags apply before the first frame is
        // drawn.
        setupSystemUi()
    }
    
    override fun setUp(savedInstanceState: Bundle?) {
        // 记录启动页开始时间（在隐私政策启动前记录，确保时间点准确）
        splashStartTime = System.currentTimeMillis()
        Log.d("SplashActivity", "SplashActivity setUp start, time: $splashStartTime")
        
        // Stops here until the user accepts the policy. Navigation, and on this path SDK startup,
        // only happen from the dialog's confirm button.
        if (!VMOSMMKV.Default.isAgreePrivacyPolicy) {
            showPrivacyPolicyDialog()
            return
        }
        
        gotoMain()
    }
    
    /**
     * 设置系统 UI
     */
    private fun setupSystemUi() {
        // Lets content extend under the status and navigation bars, which are made transparent
        // next.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT 
        ScreenUtil.setSystemUiFlag(window, true, false, false, false)
        val windowInsetsCtrl = WindowInsetsControllerCompat(window, window.decorView)
        // False means light status bar icons for a dark background. The navigation bar below is
        // set the other way and gets dark icons.
        windowInsetsCtrl.isAppearanceLightStatusBars = false
        windowInsetsCtrl.isAppearanceLightNavigationBars = true
    }
    
    // 显示隐私政策弹窗
    private fun showPrivacyPolicyDialog() {
        // The dialog cannot be dismissed by touching outside it or pressing back, so one of the
        // two buttons must be chosen. Refusing finishes the activity.
        MessageAlertDialog(this)
            .setMessage(::setupPrivacyPolicyText)
            .setConfirmClickListener(R.string.agree) { dialog, _ ->
                onPrivacyPolicyAgreed()
                dialog.dismiss()
            }
            .setCancelClickListener(R.string.commons_refuse) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .setDialogTitle(R.string.service_policy_and_privacy_policy)
            .setDialogOutsideCancelable(false)
            .setDialogCancelable(false)
            .showDialog()
    }
    
    /**
     * 设置隐私政策文本（用户协议 + 隐私政策）
     */
    private fun setupPrivacyPolicyText(textView: TextView) {
        // 先格式化出完整文字，便于用 indexOf 算每个可点击词的区间
        val userAgreement = getString(R.string.user_agreement_text)
        val privacyPolicy = getString(R.string.privacy_policy_text)
        val fullText = getString(R.string.privacy_policy_message, userAgreement, privacyPolicy)
        val privacyPolicyText = SpannableString.valueOf(fullText).apply {
            val color = ResUtil.getColor(R.color.tv_create_phone_price)
            // Only the first match of each name is used. If the formatted message does not contain
            // a name, indexOf returns -1 and setSpan gets a negative start. For example, in "Read
            // A and B" the name "A" gives the span 5..6.
            val userStart = fullText.indexOf(userAgreement)
            val userEnd = userStart + userAgreement.length
            val privacyStart = fullText.indexOf(privacyPolicy)
            val privacyEnd = privacyStart + privacyPolicy.length
            
            setSpan(
                ClickableSpan(color, false) {
                    WebViewActivity.startWebViewActivity(
                        context = this@SplashActivity,
                        title = userAgreement,
                        url = BuildConfig.host("https://h.app.example/agreement/index.html?code=USER_AGREEMENT")
                    )
                }, userStart, userEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            
            setSpan(
                ClickableSpan(color, false) {
                    WebViewActivity.startWebViewActivity(
                        context = this@SplashActivity,
                        title = privacyPolicy,
                        url = BuildConfig.host("https://h.app.example/agreement/index.html?code=PRIVACY_POLICY")
                    )
                }, privacyStart, privacyEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        // Without LinkMovementMethod, the TextView does not pass taps to the ClickableSpans.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.setHintTextColor(ResUtil.getColor(R.color.transparent_color))
        textView.text = privacyPolicyText
    }
    
    /**
     * 用户同意隐私政策后的处理
     */
    private fun onPrivacyPolicyAgreed() {
        // 如果时间还未记录（隐私政策未启动），在同意后记录时间（此时才算真正看到启动页）
        if (splashStartTime == 0L) {
            splashStartTime = System.currentTimeMillis()
            Log.d("SplashActivity", "SplashActivity start time recorded after privacy policy agreed, time: $splashStartTime")
        }
        // The flag is saved before navigation, so the next cold start skips the dialog. SDK
        // initialisation only happens after this consent.
        VMOSMMKV.Default.isAgreePrivacyPolicy = true
        initializeSdks()
        gotoMain()
    }
    
    /**
     * 初始化 SDK
     */
    private fun initializeSdks() {
        SdkInitializer.initializeSdksAsync(this, application, false)
    }
    
    /**
     * 初始化OAID
     */
    private fun initOaid() {
        DemoHelper {
            Log.d("SplashActivity", "initOaid: oaid=$it")
        }.getDeviceIds(this)
    }
    
    /**
     * 跳转到主页面
     */
    private fun gotoMain() {
        // A null current user counts as logged out and sends the user to login.
        if (UserManager.getCurrentUserInfo() == null) {
            gotoLoginPage()
            return
        }
        gotoMainActivity()
    }
    
    /**
     * 启动登录页面
     */
    private fun gotoLoginPage() {
        LoginActivity.startSelf(this, inviteCode)
        // Registered after login is started and before this activity finishes. The subscription is
        // removed again in onDestroy.
        registerLoginEventSubscriber()
        finish()
    }
    
    /**
     * 注册登录事件订阅器
     */
    private fun registerLoginEventSubscriber() {
        // Listens for the "userLogin" and "userCancel" actions, which onEventMessageReceive
        // handles by finishing.
        mSubscriber = GlobalEventBus.getInstance()
            .getSubscriberAsync(this)
            .addAction("userLogin")
            .addAction("userCancel")
            .register()
    }
    
    /**
     * 启动主页面
     */
    private fun gotoMainActivity() {
        // Leaves without navigating when isActivityActive reports false.
        if (!isActivityActive()) {
            return
        }
        // Measures from splashStartTime. For example, 1500 ms is logged as "1500ms (1.5s)".
        val launchDuration = System.currentTimeMillis() - splashStartTime
        Log.d("SplashActivity", "SplashActivity -> MainActivity duration: ${launchDuration}ms (${launchDuration / 1000.0}s)")
        ActivityUtils.safeStartActivity(this, Intent(this, MainActivity::class.java))
        finish()
    }
    
    override fun onEventMessageReceive(eventMessage: EventMessage?) {
        // A null message or any other action does nothing.
        when (eventMessage?.action) {
            "userLogin",
            "userCancel" -> finish()
        }
    }
    
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Applies the bar settings again after focus returns, for example once the dialog
            // closes.
            setupSystemUi()
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // The safe call covers the case where the login path never registered a subscriber.
        mSubscriber?.unregister()
    }
    
    /**
     * Turns off the base class's default edge-to-edge handling, because setupSystemUi configures
     * the bars itself.
     */
    override val applyDefaultEdgeToEdgeSystemUi: Boolean
        get() = false
}
