/*
 * These Robolectric tests cover account screens against the shared backend. Before each test,
 * LoginTestKit.freshDevice resets the device, and each test signs in through the kit before
 * launching a screen. Views are found by id and tapped through the kit. SMS codes are read from
 * backend state once the app has asked for them, and results are checked both on the server
 * (users, tokens, devices, objects) and in UserManager's current user. The row helper scrolls a
 * RecyclerView position by position so rows not yet laid out can still be found, and openRow
 * catches the FragmentContainerActivity a row starts.
 */
package cn.elnonia.app.mine.login

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.R
import cn.elnonia.app.mine.ChangePhoneActivity
import cn.elnonia.app.mine.LoginBlackActivity
import cn.elnonia.app.mine.LoginDetailActivity
import cn.elnonia.app.mine.LoginHistoryActivity
import cn.elnonia.app.mine.PersonalInformationActivity
import cn.elnonia.app.mine.SettingsActivity
import cn.elnonia.app.mine.SwitchAccountActivity
import cn.elnonia.app.mine.login.LoginTestKit.app
import cn.elnonia.app.mine.login.LoginTestKit.confirmDialog
import cn.elnonia.app.mine.login.LoginTestKit.lastToast
import cn.elnonia.app.mine.login.LoginTestKit.latestDialog
import cn.elnonia.app.mine.login.LoginTestKit.launch
import cn.elnonia.app.mine.login.LoginTestKit.newPhone
import cn.elnonia.app.mine.login.LoginTestKit.nextScreen
import cn.elnonia.app.mine.login.LoginTestKit.nextStarted
import cn.elnonia.app.mine.login.LoginTestKit.settle
import cn.elnonia.app.mine.login.LoginTestKit.shownText
import cn.elnonia.app.mine.login.LoginTestKit.signIn
import cn.elnonia.app.mine.login.LoginTestKit.startNext
import cn.elnonia.app.mine.login.LoginTestKit.state
import cn.elnonia.app.mine.login.LoginTestKit.tap
import cn.elnonia.app.mine.login.LoginTestKit.texts
import cn.elnonia.app.mine.login.LoginTestKit.user
import cn.elnonia.app.mine.login.LoginTestKit.view
import com.blankj.utilcode.util.DeviceUtils
import com.britenia.baseview.FragmentContainerActivity
import com.galtator.pro.view.EditorView
import com.galtator.user.UserManager
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.backend.StandInBackend
import standin.backend.mine

/** The account: phone change, login devices, switching, logging out, disabling, password reset and profile. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    /**
     * A fresh device before every test, so no sign-in or stored account from an earlier test
     * carries over.
     */
    @Before
    fun fresh() = LoginTestKit.freshDevice()

    private fun openSettings(): SettingsActivity = launch(Intent(app, SettingsActivity::class.java))

    /** Opens a Settings or profile row whose screen is a fragment in FragmentContainerActivity. */
    private fun Activity.openRow(id: Int): FragmentContainerActivity {
        // The row starts its screen inside FragmentContainerActivity, and startNext creates it
        // from the started intent.
        tap(view(id))
        return startNext(this)
    }

    /** The row that shows [text], scrolled to as a user would. */
    private fun RecyclerView.row(text: String): View {
        // Scrolls to each adapter position and settles 100 ms so the newly bound children exist,
        // then returns the first child whose texts contain text. A null adapter gives zero
        // positions and goes straight to the error.
        for (i in 0 until (adapter?.itemCount ?: 0)) {
            scrollToPosition(i)
            settle(100)
            (0 until childCount).map { getChildAt(it) }.firstOrNull { row -> texts(row).any { it.contains(text) } }?.let { return it }
        }
        error("no row shows $text")
    }

    /** The SMS code the stand-in sent to [phone], once the app asked for it. */
    private fun code(phone: String?): String? {
        // phone must be non-null. The code is null if the backend never sent one within the
        // default wait.
        settle { state.smsCode(phone!!) != null }
        return state.smsCode(phone!!)
    }

    @Test
    fun aChangedPhoneCanChangeAgainOnlyAfter30Days() {
        val me = signIn()
        val settings = openSettings()
        tap(settings.view(R.id.phone_number_row))
        val change = startNext<ChangePhoneActivity>(settings)
        val phone = newPhone()
        change.view<EditorView>(R.id.ev_phone).getEditText().setText(phone)
        // Tapping get-code makes the backend send a code to the new number, which code() then
        // reads from backend state.
        tap(change.view(R.id.verify_code_time))
        change.view<EditorView>(R.id.sv_code).getEditText().setText(code(phone))
        tap(change.view(R.id.tv_confirm))
        // The change-log time is set on the current user once the change succeeds, so the
        // assertions wait for it.
        settle { UserManager.currentUserInfo?.userMobileChangeLogTime != null }
        assertEquals(phone, state.user(me.userId)!!.mobilePhone)
        assertEquals(phone, UserManager.currentUserInfo?.mobilePhone)
        // Switch account lists the account under its new number only.
        val accounts = texts(launch<SwitchAccountActivity>(Intent(app, SwitchAccountActivity::class.java)).view(R.id.rv_account))
        // The account list is the assertion message, so a failure shows what was listed.
        assertTrue(accounts.toString(), phone in accounts && me.mobilePhone!! !in accounts)

        val again = openSettings()
        // The phone row's info shows the 30-day notice right after a change. Tapping the row then
        // only toasts, and nextStarted being null proves no screen opened.
        assertTrue(texts(again.view(R.id.tv_phone_number_info)).single().endsWith("30天后可修改"))
        tap(again.view(R.id.phone_number_row))
        assertEquals("每30天内仅可修改一次，请30天后再修改", lastToast())
        assertNull(nextStarted(again))
    }

    @Test
    fun blacklistingSignsADeviceOutAndDeletingForgetsIt() {
        val me = signIn()
        val user = user(me.mobilePhone)
        // Signs the same user in from a second device, then signs in from a third and revokes that
        // token, so the third shows only in history.
        val p60 = state.signInFrom(user, "dev-p60", "HUAWEI", "P60")
        state.revokeToken(state.signInFrom(user, "dev-mi", "Xiaomi", "MI13"))
        val history = launch<LoginHistoryActivity>(Intent(app, LoginHistoryActivity::class.java))
        // Waits until history has loaded the revoked device's entry.
        settle { history.shownText("Xiaomi") != null }
        val current = history.view<RecyclerView>(R.id.rv_current)
        // The current-device marker must show on the row for this device's Build.MODEL.
        assertEquals(View.VISIBLE, current.row(android.os.Build.MODEL).findViewById<View>(R.id.tv_is_current_device)!!.visibility)

        tap(current.row("HUAWEI P60"))
        val detail = startNext<LoginDetailActivity>(history)
        tap(detail.view(R.id.tv_add_to_black))
        confirmDialog()
        // Blacklisting revokes that device's token, so the backend no longer maps it to a user.
        settle { state.userForToken(p60) == null }
        assertNull("the blacklisted phone is signed out", state.userForToken(p60))

        val history2 = launch<LoginHistoryActivity>(Intent(app, LoginHistoryActivity::class.java))
        settle { history2.shownText("Xiaomi") != null }
        tap(history2.view(R.id.right_text))
        val black = startNext<LoginBlackActivity>(history2)
        // Removing the device from the blacklist keeps it among the user's devices but clears its
        // blacklisted flag.
        tap(black.view<RecyclerView>(R.id.rv).row("HUAWEI P60").findViewById<View>(R.id.tv_remove)!!)
        confirmDialog()
        settle { state.devices(user).none { it.first.blacklisted } }
        assertFalse(state.devices(user).single { it.first.deviceId == "dev-p60" }.first.blacklisted)

        // Deleting the revoked device removes it, leaving only this device's id and dev-p60.
        tap(history2.view<RecyclerView>(R.id.rv_history).row("Xiaomi MI13"))
        val old = startNext<LoginDetailActivity>(history2)
        tap(old.view(R.id.tv_delete_device))
        confirmDialog()
        settle { old.isFinishing }
        assertEquals(setOf(DeviceUtils.getUniqueDeviceId(), "dev-p60"), state.devices(user).map { it.first.deviceId }.toSet())
    }

    @Test
    fun thisPhoneBlacklistedFromAnotherIsSentBackToLogin() {
        val me = signIn()
        val user = user(me.mobilePhone)
        // Blacklists this device from the backend side. The call returns true when the device is
        // found.
        assertTrue(state.setBlacklisted(user, DeviceUtils.getUniqueDeviceId(), true))
        val profile = launch<PersonalInformationActivity>(Intent(app, PersonalInformationActivity::class.java))
        // The profile screen's request is refused for this device, so the app clears the session
        // and opens LoginActivity.
        assertEquals("LoginActivity", nextScreen(profile))
        assertFalse(UserManager.isLogin())
    }

    @Test
    fun switchingAccountMakesTheOtherOneCurrent() {
        val first = signIn()
        // The second sign-in makes that account current while the first stays known to switch
        // account.
        val second = signIn()
        val switch = launch<SwitchAccountActivity>(Intent(app, SwitchAccountActivity::class.java))
        val rows = switch.view<RecyclerView>(R.id.rv_account)
        // The current-login label must sit on the second account's row.
        assertEquals(switch.getString(R.string.switch_account_current_login),
            texts(rows.row(second.mobilePhone!!)).first { it == switch.getString(R.string.switch_account_current_login) })
        // Tapping the other account opens MainActivity with it as the current user.
        tap(rows.row(first.mobilePhone!!))
        assertEquals("MainActivity", nextScreen(switch))
        assertEquals(first.userId, UserManager.currentUserInfo?.userId)
    }

    @Test
    fun loggingOutEndsTheSessionAndOpensLogin() {
        val me = signIn()
        val settings = openSettings()
        tap(settings.view(R.id.logout))
        assertEquals("LoginActivity", nextScreen(settings))
        // Logging out revokes the token on the server as well as clearing the local session.
        assertNull(state.userForToken(me.token))
        assertFalse(UserManager.isLogin())
    }

    @Test
    fun disablingTheAccountNeedsTheCodeAndTheCountdown() {
        val me = signIn()
        val page = openSettings().openRow(R.id.disable_account)
        tap(page.view(R.id.verify_code_time))
        page.view<EditorView>(R.id.verify_code).getEditText().setText(code(me.mobilePhone))
        tap(page.view(R.id.disable_account))
        // The confirm button starts disabled until its countdown ends.
        val confirm = latestDialog()!!.findViewById<View>(R.id.dialog_confirm)!!
        assertFalse("confirm waits for the countdown", confirm.isEnabled)
        // Advances the main looper 6 seconds so the countdown finishes and the button is enabled.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        confirmDialog()
        assertEquals("LoginActivity", nextScreen(page))
        assertTrue(state.user(me.userId)!!.disabled)
        assertFalse(UserManager.isLogin())
    }

    @Test
    fun resetPasswordTakesAStrongPasswordAndTheSmsCode() {
        val me = signIn()
        val page = openSettings().openRow(R.id.personal_information)
        // A password with mixed letter case, a digit and a symbol, typed the same into both
        // fields.
        page.view<EditText>(R.id.new_password).setText("Lx#2024abc")
        page.view<EditText>(R.id.confirm_password).setText("Lx#2024abc")
        tap(page.view(R.id.tv_get_code))
        page.view<EditText>(R.id.et_verify_code).setText(code(me.mobilePhone))
        tap(page.view(R.id.save_btn))
        // The page finishes only after the reset succeeds, so waiting for that precedes the
        // password check.
        settle { page.isFinishing }
        assertTrue(state.checkPassword(user(me.mobilePhone), "Lx#2024abc"))
    }

    @Test
    fun theProfileTakesANewNicknameAndAnAvatarPicture() {
        val me = signIn()
        val profile = launch<PersonalInformationActivity>(Intent(app, PersonalInformationActivity::class.java))
        val nick = profile.openRow(R.id.row_nickname)
        nick.view<EditorView>(R.id.et_nickname).getEditText().setText("小龙虾")
        // The title bar's right text saves the nickname, which updates both the server and
        // UserManager, then closes the page.
        tap(nick.view(R.id.right_text))
        settle { UserManager.currentUserInfo?.nickName == "小龙虾" }
        assertEquals("小龙虾", state.user(me.userId)!!.nickName)
        assertTrue(nick.isFinishing)

        tap(profile.view(R.id.row_avatar))
        // Waits for the picture-source sheet before tapping its album option.
        settle { latestDialog()?.findViewById<View>(R.id.tv_album) != null }
        tap(latestDialog()!!.findViewById<View>(R.id.tv_album)!!)
        // A 64 × 64 PNG in the cache directory is the picture the gallery returns.
        val picked = File(app.cacheDir, "avatar.png").apply {
            outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // The album option starts a GET_CONTENT request for result, which is answered with the
        // file's URI.
        val request = shadowOf(profile).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(profile).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // Upload and profile update take longer, so this waits up to 8000 ms.
        settle(8000) { UserManager.currentUserInfo?.userImg != null }
        val url = state.user(me.userId)!!.userImg!!
        assertEquals(url, UserManager.currentUserInfo?.userImg)
        // The avatar URL is the backend base URL plus a slash plus the object key. Stripping that
        // prefix gives the key that must exist in the object store.
        assertTrue("the picture is in the object store", synchronized(state.mine) { url.removePrefix(LoginTestKit.backend.baseUrl + "/") in state.mine.objects })
    }
}
