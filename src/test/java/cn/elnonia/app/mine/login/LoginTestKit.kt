package cn.elnonia.app.mine.login

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import cn.elnonia.app.R
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vo.LoginRequestBean
import cn.elnonia.app.service.vo.SaveEquipmentsReq
import cn.elnonia.app.service.vo.UserInfoResponse
import cn.elnonia.app.widget.captcha.BlockPuzzleDialog
import com.blankj.utilcode.util.DeviceUtils
import com.galtator.user.UserManager
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import cn.elnonia.app.home.HomeTestKit
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import standin.backend.BackendState
import standin.backend.StandInBackend

/** What the start, login and account tests share: a fresh device, sign-in as the app does it, waiting, reading views. */
internal object LoginTestKit {
    val backend: StandInBackend get() = StandInBackend.shared()
    val state: BackendState get() = backend.state
    val app: Application get() = RuntimeEnvironment.getApplication()
    private val numbers = AtomicInteger()

    /** A phone number no other test uses. */
    fun newPhone(): String = "1370%03d%04d".format(ProcessHandle.current().pid() % 1000, numbers.incrementAndGet())

    /** The device as after a fresh install with consent given: no user, no stored accounts (the store outlives a test). */
    fun freshDevice(consent: Boolean = true) {
        VMOSMMKV.default().clear()
        VMOSMMKV.Default.isAgreePrivacyPolicy = consent
    }

    /**
     * Signs in with an SMS code through the app's calls (the device report beside the login) and keeps the user as
     * LoginBySmsFragment does.
     */
    fun signIn(phone: String = newPhone()): UserInfoResponse.DataBean {
        state.sendSmsCode(phone, null)
        val reply = runBlocking {
            ServiceManager.retrofit.saveEquipments(SaveEquipmentsReq(DeviceUtils.getUniqueDeviceId(), Build.BRAND, Build.MODEL))
            ServiceManager.retrofit.login(LoginRequestBean(mobilePhone = phone, loginType = 0, verifyCode = state.smsCode(phone)))
        }
        val data = reply.data ?: error("login failed: ${reply.msg}")
        UserManager.currentUserInfo = data
        VMOSMMKV.addAccount(data)
        return data
    }

    fun user(phone: String?): BackendState.User = state.userByPhone(phone) ?: error("no user $phone")

    fun settle(ms: Long = 4000, done: () -> Boolean = { false }): Boolean = HomeTestKit.settle(ms, done)

    private val screens = ArrayList<ActivityController<out Activity>>()

    /** Builds the screen of [intent]; screens that finished are destroyed first, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> launch(intent: Intent): T {
        screens.filter { it.get().isFinishing }.forEach { screens.remove(it); it.pause().stop().destroy() }
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return HomeTestKit.controller(cls, intent).also { screens += it }.get().also { settle(300) }
    }

    /** The activity the app asked to start next, from [from] or from the application context; null when none. */
    fun nextStarted(from: Activity? = null): Intent? = from?.let { shadowOf(it).nextStartedActivity } ?: shadowOf(app).nextStartedActivity

    /** Waits for the app to start an activity (from [from] or the application) and builds it. */
    fun <T : Activity> startNext(from: Activity? = null): T {
        var next: Intent? = null
        settle { nextStarted(from)?.also { next = it } != null }
        return launch(next ?: error("the app started no activity"))
    }

    /** The name of the activity the app starts next (waiting for it), or null. */
    fun nextScreen(from: Activity? = null): String? {
        var next: Intent? = null
        settle { nextStarted(from)?.also { next = it } != null }
        return next?.component?.shortClassName?.substringAfterLast('.')
    }

    fun views(root: View, shownOnly: Boolean = true): List<View> = HomeTestKit.views(root, shownOnly)

    fun texts(root: View, shownOnly: Boolean = true): List<String> = HomeTestKit.texts(root, shownOnly)

    /** Taps [v] (shown and enabled) a second after the last tap (the app drops taps on one view within 800 ms). */
    fun tap(v: View) {
        check(v.isShown && v.isEnabled) { "$v can't be tapped" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        check(v.performClick()) { "nothing listens on $v" }
        settle(300)
    }

    fun <T : View> Activity.view(id: Int): T = findViewById(id) ?: error("no view ${resources.getResourceEntryName(id)}")

    /** The last dialog shown that is still showing. */
    fun latestDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    /** Taps the shown dialog's confirm button. */
    fun confirmDialog() = tap(latestDialog()?.findViewById(R.id.dialog_confirm) ?: error("no dialog shown"))

    fun lastToast(): String? = HomeTestKit.lastToast()

    /** The last shown text view of the screen (popups included) whose text contains [part]. */
    fun Activity.shownText(part: String): TextView? =
        views(window.decorView).filterIsInstance<TextView>().lastOrNull { it.text.contains(part) }

    /**
     * Drags the slider of the shown captcha to the gap the user sees, or [missBy] pixels beside it (the stand-in's
     * picture is 310 wide and its piece 50).
     */
    fun slideCaptcha(missBy: Int = 0) {
        settle { (latestDialog() as? BlockPuzzleDialog)?.findViewById<SeekBar>(R.id.seek_puzzle)?.isEnabled == true }
        val bar = latestDialog()!!.findViewById<SeekBar>(R.id.seek_puzzle)!!
        bar.progress = Math.round((state.lastCaptchaX()!! + missBy) * bar.max / 260f)
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        settle(1500)
    }
}
