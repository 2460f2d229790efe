/*
 * These Robolectric tests cover LoginActivity and the screens sign-in leads to, against the shared
 * backend. Before each test, LoginTestKit.freshDevice resets the device. Codes come either from
 * the real get-code path through slideCaptcha or, in smsLogin, from the backend sending them
 * directly. Outcomes are read from the next screen started, the latest toast, backend users and
 * UserManager's current user. WeChat sign-in is simulated by sending an SDK message to this app's
 * package, so WXEntryActivity is launched from the intent the SDK starts, as it would be on a
 * phone.
 */
package cn.elnonia.app.mine.login

import android.content.Intent
import android.os.Bundle
import android.text.Spanned
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import cn.elnonia.app.R
import cn.elnonia.app.dialog.PasswordSetActivity
import cn.elnonia.app.mine.BindPhoneActivity
import cn.elnonia.app.mine.LoginActivity
import cn.elnonia.app.mine.login.LoginTestKit.app
import cn.elnonia.app.mine.login.LoginTestKit.lastToast
import cn.elnonia.app.mine.login.LoginTestKit.latestDialog
import cn.elnonia.app.mine.login.LoginTestKit.launch
import cn.elnonia.app.mine.login.LoginTestKit.newPhone
import cn.elnonia.app.mine.login.LoginTestKit.nextScreen
import cn.elnonia.app.mine.login.LoginTestKit.nextStarted
import cn.elnonia.app.mine.login.LoginTestKit.settle
import cn.elnonia.app.mine.login.LoginTestKit.shownText
import cn.elnonia.app.mine.login.LoginTestKit.slideCaptcha
import cn.elnonia.app.mine.login.LoginTestKit.startNext
import cn.elnonia.app.mine.login.LoginTestKit.state
import cn.elnonia.app.mine.login.LoginTestKit.tap
import cn.elnonia.app.mine.login.LoginTestKit.user
import cn.elnonia.app.mine.login.LoginTestKit.view
import cn.elnonia.app.webview.WebViewActivity
import cn.elnonia.app.wxapi.WXEntryActivity
import com.galtator.pro.view.EditorView
import com.galtator.user.UserManager
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.backend.BackendState
import standin.backend.StandInBackend

/** Sign-in: SMS code behind the slider captcha, a banned account, password, first password, WeChat with phone binding. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    @Before
    fun fresh() = LoginTestKit.freshDevice()

    private fun openLogin(): LoginActivity = launch(Intent(app, LoginActivity::class.java))

    /**
     * The field is an EditorView, so text goes into its inner EditText.
     */
    private fun LoginActivity.type(id: Int, text: String?) = view<EditorView>(id).getEditText().setText(text)

    /** The user types the number and the code the SMS brought, agrees and taps login. */
    private fun LoginActivity.smsLogin(phone: String) {
        type(R.id.phone_number, phone)
        // The backend sends the code directly here, so smsLogin skips the get-code button and its
        // slider captcha.
        state.sendSmsCode(phone, null)
        type(R.id.verify_code, state.smsCode(phone))
        view<CheckBox>(R.id.cb_agree).isChecked = true
        tap(view(R.id.login))
    }

    @Test
    fun smsLoginNeedsTheSliderAndTheAgreementThenAsksTheNewUserForAPassword() {
        val phone = newPhone()
        val login = openLogin()
        login.type(R.id.phone_number, phone)
        tap(login.view(R.id.verify_code_time))
        // A slide that misses the target must not lead to a code being sent.
        slideCaptcha(missBy = 40)
        assertNull("a missed slider sends no SMS", state.smsCode(phone))
        slideCaptcha()
        settle { state.smsCode(phone) != null }
        login.type(R.id.verify_code, state.smsCode(phone))

        tap(login.view(R.id.login))
        // Without the agreement ticked, the app only shows the policy prompt, and the backend has
        // no user for the number, so no sign-in reached it.
        assertEquals(login.getString(R.string.login_policy_prompt), lastToast())
        assertNull("no sign-in without the agreement", state.userByPhone(phone))

        login.view<CheckBox>(R.id.cb_agree).isChecked = true
        tap(login.view(R.id.login))
        // A user new to the backend has no password yet, so sign-in leads to PasswordSetActivity
        // and the login screen finishes.
        assertEquals("PasswordSetActivity", nextScreen(login))
        assertEquals(phone, UserManager.currentUserInfo?.mobilePhone)
        assertTrue(login.isFinishing)
    }

    @Test
    fun getCodeIsOnAgainAfterARefusedSendOrAClosedSlider() {
        val login = openLogin()
        val getCode = login.view<View>(R.id.verify_code_time)
        // A five-digit number is refused after the slider. The get-code button must be enabled
        // again afterwards.
        login.type(R.id.phone_number, "12345")
        tap(getCode)
        slideCaptcha()
        assertEquals("请输入正确的手机号", lastToast())
        assertTrue("on after a refused send", getCode.isEnabled)

        val phone = newPhone()
        login.type(R.id.phone_number, phone)
        tap(getCode)
        // Closing the slider without sliding must also re-enable get-code.
        latestDialog()!!.findViewById<View>(R.id.iv_puzzle_close)!!.performClick()
        settle(300)
        assertTrue("on after the slider is closed", getCode.isEnabled)
        tap(getCode)
        slideCaptcha()
        assertTrue(settle { state.smsCode(phone) != null })
    }

    @Test
    fun aBannedAccountIsOfferedTheAppealPage() {
        val phone = newPhone()
        state.ban(state.registerOrGet(phone))
        val login = openLogin()
        login.smsLogin(phone)
        // The ban notice is a TextView whose spanned text holds exactly one clickable span.
        // Invoking it opens the appeal URL in WebViewActivity.
        val notice = settle { login.shownText("申诉") != null }.let { login.shownText("申诉")!! }
        (notice.text as Spanned).getSpans(0, notice.text.length, ClickableSpan::class.java).single().onClick(notice)
        val page = nextStarted(login)!!
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("${LoginTestKit.backend.baseUrl}/h5/appeal", page.getStringExtra(WebViewActivity.WEB_VIEW_URL))
        assertFalse(UserManager.isLogin())
    }

    @Test
    fun passwordLoginCarriesTheNumberOverAndRefusesAWrongPassword() {
        val phone = newPhone()
        // The backend stores the password as its MD5, which is how the password check later
        // compares it.
        state.setPassword(state.registerOrGet(phone), BackendState.md5("Lx#2024abc"))
        val login = openLogin()
        login.type(R.id.phone_number, phone)
        // Switching to password mode keeps the number already typed.
        tap(login.view(R.id.switch_login_type))
        assertEquals(phone, login.view<EditorView>(R.id.phone_number).getEditText().text.toString())
        login.view<CheckBox>(R.id.cb_agree).isChecked = true

        // Differs from the stored password only in its last character, so the backend refuses it
        // and no session starts.
        login.type(R.id.password, "Lx#2024abd")
        tap(login.view(R.id.login))
        settle { lastToast() == "账号或密码错误" }
        assertEquals("账号或密码错误", lastToast())
        assertFalse(UserManager.isLogin())

        login.type(R.id.password, "Lx#2024abc")
        tap(login.view(R.id.login))
        assertEquals("MainActivity", nextScreen(login))
        assertEquals(phone, UserManager.currentUserInfo?.mobilePhone)
    }

    @Test
    fun aUserRegisteredBySmsSetsAStrongPasswordAfterSignIn() {
        val phone = newPhone()
        val login = openLogin()
        login.smsLogin(phone)
        val set = startNext<PasswordSetActivity>(login)
        // Both fields hide what is typed.
        assertTrue(set.binding.evPwd.getEditText().transformationMethod is PasswordTransformationMethod)
        assertTrue(set.binding.evPwdConfirm.getEditText().transformationMethod is PasswordTransformationMethod)

        fun typeBoth(password: String) {
            set.binding.evPwd.getEditText().setText(password)
            set.binding.evPwdConfirm.getEditText().setText(password)
            tap(set.binding.tvConfirm)
        }
        // Eight lowercase letters fail the strength rule: the app shows the password error and the
        // backend stores no password.
        typeBoth("abcdefgh")
        assertEquals(set.getString(R.string.password_error), lastToast())
        assertNull(user(phone).passwordMd5)

        typeBoth("Lx#2024abc")
        assertEquals("MainActivity", nextScreen(set))
        assertTrue(state.checkPassword(user(phone), "Lx#2024abc"))
        // Setting the password clears the backend's ask-password flag for this user.
        assertFalse(user(phone).askPassword)
    }

    /** WeChat hands its answer to the app the way it does on a phone: an intent to the app's WXEntryActivity. */
    private fun wechatReturns(code: String) {
        // An OK authorization response carrying the backend's code, with state "login".
        val resp = SendAuth.Resp().apply { this.code = code; this.state = "login"; errCode = BaseResp.ErrCode.ERR_OK }
        val args = MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp?appid="
            bundle = Bundle().also { resp.toBundle(it); it.putString("wx_token_key", "com.tencent.mm.openapi.token") }
        }
        // send returns true when the message is handed to the app. The resulting start is taken
        // from the application's queue and launched as WXEntryActivity.
        assertTrue(MMessageActV2.send(app, args))
        launch<WXEntryActivity>(nextStarted()!!)
    }

    @Test
    fun wechatLoginBindsAPhoneOnceThenSignsInDirectly() {
        // newPhone supplies fresh digits here, so the union id is new and the backend has no
        // account bound to it.
        val unionId = "union-" + newPhone()
        val phone = newPhone()
        val login = openLogin()
        // wechatAuthorize returns the code the app hands on to the backend.
        wechatReturns(state.wechatAuthorize(unionId))
        // A union id with no bound phone leads to BindPhoneActivity.
        val bind = startNext<BindPhoneActivity>(login)
        bind.view<EditorView>(R.id.phone_number).getEditText().setText(phone)
        tap(bind.view(R.id.verify_code_time))
        slideCaptcha()
        settle { state.smsCode(phone) != null }
        bind.view<EditorView>(R.id.verify_code).getEditText().setText(state.smsCode(phone))
        tap(bind.view(R.id.btn_next))
        assertEquals("MainActivity", nextScreen(bind))
        // Binding stores the union id on the phone's user, so the next WeChat sign-in finds that
        // account.
        assertEquals(unionId, user(phone).wechatUnionId)
        assertEquals(phone, UserManager.currentUserInfo?.mobilePhone)

        // Clears the current user so the second round starts signed out.
        UserManager.currentUserInfo = null
        val again = openLogin()
        wechatReturns(state.wechatAuthorize(unionId))
        // The second round goes straight to MainActivity because the union id is already bound.
        assertEquals("MainActivity", nextScreen(again))
        assertEquals(phone, UserManager.currentUserInfo?.mobilePhone)
    }
}
