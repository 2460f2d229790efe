package cn.elnonia.app.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.elnonia.app.service.ServiceManager
import com.galtator.user.UserManager
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import standin.backend.BackendState
import standin.backend.StandInBackend

/** Steps the mine, cloud space and upload tests share: a signed-in user, time passing for the app, what the screen shows. */
object Steps {
    val backend: StandInBackend get() = StandInBackend.shared()
    val state: BackendState get() = backend.state

    /** Registers [phone] at the stand-in and signs it in as login does: the profile the server sends goes to UserManager. */
    fun signIn(phone: String, password: String? = null): BackendState.User {
        settle(500) // profile refreshes the last test's screens started (on GlobalScope) land before this user signs in
        val user = state.registerOrGet(phone)
        password?.let { state.setPassword(user, BackendState.md5(it)) }
        val token = state.newToken(user)
        UserManager.setCurrentUserInfo(cn.elnonia.app.service.vo.UserInfoResponse.DataBean().apply {
            userId = user.userId; this.token = token; mobilePhone = phone
        })
        val profile = runBlocking { ServiceManager.retrofit.getUserInfo(phone, null, user.userId) }.data!!
        UserManager.setCurrentUserInfo(profile.apply { this.token = token })
        return user
    }

    fun settle(ms: Long = 3000, done: () -> Boolean = { false }): Boolean = cn.elnonia.app.home.HomeTestKit.settle(ms, done)

    private val opened = mutableListOf<ActivityController<*>>()

    /** Creates and shows [cls] from [intent] as the system would; [closeAll] ends it. */
    fun <T : Activity> open(cls: Class<T>, intent: Intent? = Intent(RuntimeEnvironment.getApplication(), cls)): T =
        cn.elnonia.app.home.HomeTestKit.controller(cls, intent).also { opened += it }.get()

    /** Ends every screen [open] made, so none of them still listens to the app's events in the next test. */
    fun closeAll() {
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
    }

    /** The next activity the app started (from the application or from [from]). */
    fun nextStarted(from: Activity? = null): Intent? =
        from?.let { shadowOf(it).nextStartedActivity } ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Text of the latest toast (plain or with a custom view). */
    fun toast(): String? {
        val t = ShadowToast.getLatestToast() ?: return null
        return ShadowToast.getTextOfLatestToast() ?: t.view?.let { texts(it).joinToString(" ") }
    }

    /** Every text shown under [root]. */
    fun texts(root: View): List<String> = when (root) {
        is TextView -> listOf(root.text.toString())
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** The shown view under [root] with [text]. */
    fun viewWithText(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text && root.isShown -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { viewWithText(root.getChildAt(it), text) }
        else -> null
    }
}
