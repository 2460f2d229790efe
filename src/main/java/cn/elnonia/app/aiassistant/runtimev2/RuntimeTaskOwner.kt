/*
 * Holds one set of runtime objects per signed-in login: a coroutine scope, the client, the task
 * model and the session controls, all keyed to that user's cache scope. Views attach and detach by
 * reference. The first attach activates the model, and the last detach deactivates it. obtain
 * reuses the held owner only while the login is unchanged; otherwise it closes that owner and
 * builds a new one.
 */
package cn.elnonia.app.aiassistant.runtimev2

import cn.elnonia.app.BuildConfig
import cn.elnonia.app.helper.VMOSMMKV
import com.galtator.user.UserManager
import java.util.Collections
import java.util.IdentityHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

class RuntimeTaskOwner private constructor(val identity: RuntimeLogin) {
    /**
     * SupervisorJob keeps one failing child from cancelling the others.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    // Requests go to the configured server; plain http only when that setting points at one.
    val api = BuildConfig.host(BASE_URL).let { RuntimeV2Client(it, ::login, it.startsWith("http://")) }
    val model = RuntimeTaskModel(
        scope = scope,
        api = api,
        cache = RuntimeAndroidCache.create(RuntimeCacheScope(BASE_URL, identity.userId)),
        current = ::current,
        newTasksEnabled = ::newTasksEnabled,
        workshopEnabled = ::workshopEnabled,
    )
    private val session = RuntimeAndroidCache.document(RuntimeCacheScope(BASE_URL, identity.userId), "session-control")
    val sessions = RuntimeSessionControls(api, session::read, session::write, session::clear, ::current, ::newTasksEnabled)
    /**
     * An identity-based set, so views are counted by reference and not by equals.
     */
    private val views = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())

    /**
     * True only while the current login still equals the one this owner was built for and its
     * token is non-blank.
     */
    fun current(): Boolean = login() == identity && identity.token.isNotBlank()

    @Synchronized
    fun attach(view: Any) {
        // A duplicate attach is ignored, and only the first view activates the model.
        if (views.add(view) && views.size == 1) model.activate()
    }

    @Synchronized
    fun detach(view: Any) {
        if (views.remove(view) && views.isEmpty()) model.deactivate()
    }

    @Synchronized
    fun close() {
        views.clear()
        model.deactivate()
        // The scope is cancelled after deactivation, and the client is closed last.
        scope.cancel()
        api.close()
    }

    companion object {
        private const val BASE_URL = "https://assistant.example"

        private var owner: RuntimeTaskOwner? = null

        fun newTasksEnabled(): Boolean = BuildConfig.AI_RUNTIME_V2_ENABLED

        fun workshopEnabled(): Boolean = newTasksEnabled() && BuildConfig.AI_WORKSHOP_EXECUTION_V2_ENABLED

        // Enabled once the signed-in user already has cached runtime data.
        fun enabled(): Boolean = newTasksEnabled() || runCatching {
            // Returns false for a blank token or when any lookup throws.
            val login = login()
            if (login.token.isBlank()) return@runCatching false
            val key = RuntimeCacheScope(BASE_URL, login.userId).namespace
            VMOSMMKV.default().containsKey(key) ||
                VMOSMMKV.default().containsKey("${key}_schedule-create") ||
                VMOSMMKV.default().containsKey("${key}_scroll-lite")
        }.getOrDefault(false)

        private fun login(): RuntimeLogin = RuntimeLogin(
            UserManager.getCurrentUserInfo()?.userId ?: "",
            UserManager.getCurrentUserToken() ?: "",
        )

        @Synchronized
        fun obtain(): RuntimeTaskOwner {
            check(enabled())
            val fresh = login()
            equipmentId(fresh.userId)
            check(fresh.token.isNotBlank())
            // The same user id and token return the existing owner.
            owner?.takeIf { it.identity == fresh }?.let { return it }
            owner?.close()
            return RuntimeTaskOwner(fresh).also { owner = it }
        }

        @Synchronized
        fun invalidate() {
            owner?.close()
            owner = null
        }
    }
}
