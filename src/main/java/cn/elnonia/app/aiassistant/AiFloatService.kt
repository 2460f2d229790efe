/*
 * Shows an AI floating ball in one of two modes. The first is a foreground service that draws it
 * as a system overlay. The second is an in-app window that the companion attaches to one activity
 * at a time. syncInApp stops the service and shows the in-app ball. dismissInApp unregisters its
 * activity and, after a short delay, restarts the overlay service through sync only if no in-app
 * host remains. The service owns its own scope and chat controller. The in-app window reuses a
 * single companion-held scope and controller across every activity that hosts it.
 */
package cn.elnonia.app.aiassistant

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.widget.Toast

import androidx.core.app.NotificationCompat

import cn.elnonia.app.R
import cn.elnonia.app.aiassistant.runtimev2.RuntimeTaskOwner
import cn.elnonia.app.helper.VMOSMMKV

import com.tencent.mars.xlog.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

class AiFloatService : Service() {

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings; the scope is
     * cancelled in onDestroy.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val chatController: AiChatController by lazy { AiChatController(serviceScope) }
    private var floatWindow: AiFloatWindow? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // A service launched through startForegroundService must enter the foreground promptly, so
        // this runs before any window work.
        startForeground(NOTIFICATION_ID, createNotification())
        floatWindow = AiFloatWindow(
            this,
            chatController,
            serviceScope,
            FloatHostMode.SYSTEM_OVERLAY,
            null
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // This repeats on every start command; runCatching stops a failure here from crashing the
        // service.
        runCatching { startForeground(NOTIFICATION_ID, createNotification()) }
        // If the master switch, the external switch or the overlay permission is missing, the
        // service ends itself, and START_NOT_STICKY keeps the system from recreating it.
        if (!VMOSMMKV.Default.aiFloatBallEnabled || !VMOSMMKV.Default.aiFloatBallExternalEnabled || !canDrawOverlays(this)) {
            stopSelf()
            return START_NOT_STICKY
        }
        floatWindow?.showCollapsed()
        return START_STICKY
    }

    override fun onDestroy() {
        // The window is disposed while its scope is still active, and only then is the scope
        // cancelled, which ends the chat controller's coroutines too.
        floatWindow?.dispose()
        floatWindow = null
        serviceScope.cancel()
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        floatWindow?.repositionAfterRotation()
    }

    private fun createNotification(): Notification {
        val channelId = "ai_float_ball"
        // Creating a channel with an existing id is a no-op on Android, so repeated calls are
        // harmless.
        val manager = getSystemService(NotificationManager::class.java)
        val channel = NotificationChannel(channelId, "AI悬浮球", NotificationManager.IMPORTANCE_LOW)
        manager?.createNotificationChannel(channel)
        return NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("AI悬浮球运行中")
            .setContentText("点击悬浮球输入云手机指令")
            .setOngoing(true)
            .build()
    }

    companion object {
        private const val TAG = "AiFloatService"
        private const val NOTIFICATION_ID = 41247

        private val mainHandler = Handler(Looper.getMainLooper())
        /**
         * Holds hash codes of activities currently hosting the in-app ball; the delayed external
         * resume only runs when this set is empty.
         */
        private val activeInAppHosts = mutableSetOf<Int>()
        /**
         * Identifies which activity owns inAppWindow; only one in-app window exists at a time.
         */
        private var inAppWindowHostId: Int? = null
        private var inAppWindow: AiFloatWindow? = null
        private var inAppScope: CoroutineScope? = null
        private var inAppChatController: AiChatController? = null

        fun syncInApp(activity: Activity) {
            if (!VMOSMMKV.Default.aiFloatBallEnabled) {
                dismissInApp(activity)
                stop(activity)
                return
            }
            // Cancels any pending overlay restart so it cannot bring the system overlay back while
            // this activity shows the in-app ball.
            pendingExternalResume?.let { mainHandler.removeCallbacks(it) }
            pendingExternalResume = null
            val hostId = activity.hashCode()
            activeInAppHosts += hostId
            stop(activity)
            // Show the collapsed ball right away and once more after a short delay.
            activity.window?.decorView?.let { decor ->
                decor.post {
                    // The posted block may run after the activity has finished, so its state is
                    // checked again before a window is created.
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        ensureInAppWindow(activity).showCollapsedIfNeeded()
                    }
                }
                decor.postDelayed({
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        ensureInAppWindow(activity).showCollapsedIfNeeded()
                    }
                }, 450L)
            }
        }

        fun openAssistant(activity: Activity, draft: String? = null) {
            // Returns silently when new tasks are disabled, leaving the host set and window
            // untouched.
            if (!RuntimeTaskOwner.newTasksEnabled()) return
            val hostId = activity.hashCode()
            activeInAppHosts += hostId
            val window = ensureInAppWindow(activity)
            window.expandPanelForGuide()
            draft?.let(window::editRuntimeDraft)
        }

        fun expandInAppPanel() {
            // Posted to the main thread; it does nothing if no in-app window currently exists.
            mainHandler.post { inAppWindow?.expandPanelForGuide() }
        }

        fun dismissInApp(activity: Activity) {
            val hostId = activity.hashCode()
            activeInAppHosts -= hostId
            // Only the owning activity tears the window down, so dismissing an older activity does
            // not remove a newer activity's ball.
            if (inAppWindowHostId == hostId) {
                inAppWindow?.dispose()
                inAppWindow = null
                inAppWindowHostId = null
            }
            val appContext = activity.applicationContext
            scheduleExternalResume(appContext)
        }

        fun sync(context: Context) {
            if (VMOSMMKV.Default.aiFloatBallEnabled &&
                VMOSMMKV.Default.aiFloatBallExternalEnabled &&
                canDrawOverlays(context)
            ) {
                start(context)
            } else {
                stop(context)
            }
        }

        fun syncOrRequestPermission(activity: Activity) {
            if (!VMOSMMKV.Default.aiFloatBallEnabled || !VMOSMMKV.Default.aiFloatBallExternalEnabled) {
                stop(activity)
                return
            }
            if (canDrawOverlays(activity)) {
                start(activity)
                return
            }
            stop(activity)
            // The prompt flag is saved before asking, so the toast and settings page appear at
            // most once; later calls without permission only stop the service.
            if (!VMOSMMKV.Default.aiFloatBallOverlayPermissionPrompted) {
                VMOSMMKV.Default.aiFloatBallOverlayPermissionPrompted = true
                Toast.makeText(activity, "请开启悬浮窗权限，AI悬浮球才能显示", Toast.LENGTH_SHORT).show()
                requestOverlayPermission(activity)
            }
        }

        fun start(context: Context) {
            val intent = Intent(context, AiFloatService::class.java)
            context.startForegroundService(intent)
        }

        fun stop(context: Context) {
            // Failures are logged rather than thrown.
            runCatching { context.stopService(Intent(context, AiFloatService::class.java)) }
                .onFailure { Log.w(TAG, "stop failed: ${it.message}") }
        }

        fun canDrawOverlays(context: Context): Boolean = Settings.canDrawOverlays(context)

        fun requestOverlayPermission(activity: Activity) {
            // Opens the system overlay-permission screen scoped to this app's package.
            val intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:${activity.packageName}")
            )
            activity.startActivity(intent)
        }

        fun repositionInAppBall(activity: Activity) {
            if (inAppWindowHostId == activity.hashCode()) {
                inAppWindow?.repositionAfterRotation()
            }
        }

        private var pendingExternalResume: Runnable? = null

        /**
         * Reuses the window if the same activity already owns it. Otherwise the old window is
         * disposed and a new one is built with the shared scope and controller. For example, if
         * activity 100 owns the window and activity 200 calls this, the window for 100 is disposed
         * and inAppWindowHostId becomes 200, while the controller stays the same.
         */
        private fun ensureInAppWindow(activity: Activity): AiFloatWindow {
            val hostId = activity.hashCode()
            val existing = inAppWindow
            if (existing != null && inAppWindowHostId == hostId) {
                return existing
            }
            existing?.dispose()
            val scope = inAppScope ?: CoroutineScope(SupervisorJob() + Dispatchers.Main).also {
                inAppScope = it
            }
            val controller = inAppChatController ?: AiChatController(scope).also {
                inAppChatController = it
            }
            return AiFloatWindow(
                activity,
                controller,
                scope,
                FloatHostMode.IN_APP,
                activity
            ).also {
                inAppWindow = it
                inAppWindowHostId = hostId
            }
        }

        private fun scheduleExternalResume(context: Context) {
            // Acts as a debounce: each call drops the earlier runnable and posts a fresh one. If
            // one activity dismisses and another calls syncInApp within 280 ms, the resume is
            // cancelled or finds a host registered, so the overlay service does not start.
            pendingExternalResume?.let { mainHandler.removeCallbacks(it) }
            val appContext = context.applicationContext
            val runnable = Runnable {
                if (activeInAppHosts.isEmpty()) {
                    sync(appContext)
                }
            }
            pendingExternalResume = runnable
            mainHandler.postDelayed(runnable, 280)
        }
    }
}
