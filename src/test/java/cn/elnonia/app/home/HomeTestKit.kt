package cn.elnonia.app.home

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import cn.elnonia.app.MainActivity
import com.britenia.ability.foundation.message.eventbus.Subscriber
import org.robolectric.RuntimeEnvironment
import cn.elnonia.app.service.vo.UserInfoResponse
import com.galtator.user.UserManager
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import standin.backend.BackendState
import standin.backend.HomeRoutes
import standin.backend.MineState
import standin.backend.StandInBackend
import standin.backend.mine

/** A tall phone screen, so that the placeholder layouts leave their lists some height. */
internal const val TALL_SCREEN = "w360dp-h1600dp"

/** What the home tests share: a signed-in user of the stand-in backend, waiting for the app, reading its views. */
internal object HomeTestKit {
    val state: BackendState get() = StandInBackend.shared().state
    val app: Application get() = RuntimeEnvironment.getApplication()
    private val numbers = AtomicInteger()
    private val screens = ArrayList<ActivityController<out Activity>>()

    /** Ends the screens that earlier tests built, so that none of them still listens to the app's events. */
    private fun closeStale() {
        screens.filter { it.get().application !== app }.reversed().forEach { screen ->
            screens.remove(screen)
            // MainActivity makes its home page, which listens to the app's events from then until it is destroyed,
            // before the page shows; one that never showed (another tab was opened) is never destroyed.
            (screen.get() as? MainActivity)?.let { main ->
                val home = MainActivity::class.java.getDeclaredField("mHomeFmt").apply { isAccessible = true }.get(main) as HomeFragment?
                if (home != null && !home.isAdded) {
                    (HomeFragment::class.java.getDeclaredField("mSubscriber").apply { isAccessible = true }.get(home) as Subscriber).unregister()
                }
            }
            runCatching { screen.pause().stop().destroy() }
        }
    }

    /** Builds and shows [cls] as the system would; a later test ends it. */
    fun <T : Activity> controller(cls: Class<T>, intent: Intent? = null): ActivityController<T> {
        closeStale()
        return Robolectric.buildActivity(cls, intent).setup().also { screens += it }
    }

    fun <T : Activity> build(cls: Class<T>, intent: Intent? = null): T = controller(cls, intent).get()

    /** A new user of the backend, kept in UserManager as the app keeps a signed-in user. */
    fun signIn(): BackendState.User {
        closeStale()
        val phone = "1390%03d%04d".format(ProcessHandle.current().pid() % 1000, numbers.incrementAndGet())
        val user = state.registerOrGet(phone)
        UserManager.setCurrentUserInfo(UserInfoResponse.DataBean().apply {
            userId = user.userId
            token = state.newToken(user)
            mobilePhone = phone
        })
        return user
    }

    /** A phone of [user] that expires [days] from now (negative: expired). */
    fun phone(user: BackendState.User, name: String, days: Double = 30.0, groupId: Int = 0): BackendState.Phone =
        state.addPhone(user, name, groupId).also { it.expireAtMs = System.currentTimeMillis() + (days * 24 * 3600 * 1000).toLong() }

    /** Grants [pad] to [to] for a day, as its owner's grant does ([type] 1: all permissions, 2: view only). */
    fun grant(pad: BackendState.Phone, to: BackendState.User, type: Int) {
        val now = System.currentTimeMillis()
        synchronized(state.mine) { state.mine.grants += MineState.Grant(pad.equipmentId, pad.padCode, null, pad.ownerId, to.userId, type, now, now + DAY_MS) }
        HomeRoutes.extra(state, pad).apply { granteeId = to.userId; granteePhone = to.mobilePhone; grantExpireMs = now + DAY_MS; authorizeType = type }
    }

    private const val DAY_MS = 24 * 3600_000L

    /** Lets the app's network threads run and idles the main looper until [done] holds or [ms] pass. */
    fun settle(ms: Long = 4000, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /** Builds the activity the app asked to start last, from [from] or from the application context. */
    fun <T : Activity> startNext(from: Activity? = null): T {
        val intent = (from?.let { shadowOf(it).nextStartedActivity } ?: shadowOf(app).nextStartedActivity)
            ?: error("the app started no activity")
        return launch(intent)
    }

    /** A plain activity to start screens from, as the app's screens do. */
    fun host(): Activity = build(Activity::class.java)

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> launch(intent: Intent): T {
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return build(cls, intent).also { settle(300) }
    }

    /** The shown views under [root] (all of them when not [shownOnly]), depth first. */
    fun views(root: View, shownOnly: Boolean = true): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) {
            if (shownOnly && !v.isShown) return
            out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    fun texts(root: View, shownOnly: Boolean = true): List<String> = views(root, shownOnly).mapNotNull { (it as? TextView)?.text?.toString() }

    /** Taps the shown text [text] under [root] (its nearest ancestor that listens for clicks); the last match wins. */
    fun tapText(root: View, text: String) {
        val label = views(root).last { (it as? TextView)?.text?.toString() == text }
        generateSequence(label) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        settle(300)
    }

    /** The text of the last toast, whether set with makeText or on a custom view. */
    fun lastToast(): String? {
        val toast: Toast = ShadowToast.getLatestToast() ?: return null
        return toast.view?.let { v -> texts(v, false).firstOrNull { it.isNotBlank() } } ?: ShadowToast.getTextOfLatestToast()
    }
}
