package cn.elnonia.app.start

import android.app.Activity
import android.app.ActivityThread
import android.app.Application
import android.app.Instrumentation
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.Gravity
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import cn.elnonia.app.SplashActivity
import com.lxj.xpopup.core.BasePopupView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowViewRootImpl
import org.robolectric.util.ReflectionHelpers
import standin.backend.StandInBackend
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.io.PrintStream
import java.time.Duration
import java.util.IdentityHashMap

/**
 * The host's part of the start: it launches the app from its launcher activity under Robolectric, as a
 * launcher would, and lets a user drive it with typed commands (see [HELP]). It plays what a phone does for the
 * app and nothing more: the task stack (intent flags, launch modes) with each activity's lifecycle, results
 * handed back to the activity that asked, window focus, a finger's touches through the windows, the back key,
 * toasts, frames drawn as time passes, the screen turned as the activity on top asks, and what the system or
 * another app shows over the app (a permission prompt, a picker, another app's screen), which the user answers
 * with a command.
 */
class AppDriver(private val out: PrintStream, private val shots: File) {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val instrumentation: Instrumentation = (RuntimeEnvironment.getActivityThread() as ActivityThread).instrumentation
    private val stack = ArrayList<Entry>()
    private val prompts = ArrayList<Prompt>()
    private val launches = ArrayList<Launch>()
    private val toastStart = IdentityHashMap<Toast, Long>()
    private val denials = HashMap<String, Int>()
    private var focused: View? = null
    private var showing = false
    private var shotCount = 0
    private var idleSince = System.currentTimeMillis()
    private var frame: Canvas? = null

    private enum class State { CREATED, PAUSED, RESUMED, STOPPED }

    /** An activity of the task; a result it finishes with goes to [resultTo] (when [requestCode] >= 0). */
    private class Entry(val controller: ActivityController<out Activity>, val resultTo: Activity?, val requestCode: Int) {
        val activity: Activity get() = controller.get()
        var state = State.CREATED
        var translucent = false
        /** The orientation of the configuration the activity was last given. */
        var orientation = Configuration.ORIENTATION_UNDEFINED
        val results = ArrayList<Result>()
    }

    private class Result(val who: String?, val requestCode: Int, val code: Int, val data: Intent?)

    /** A start the app asked for: the context it asked from, the intent and its request code (-1: no result). */
    private class Launch(val who: Context?, val intent: Intent, val requestCode: Int)

    /** What shows over the app: the system's permission prompt (over it) or another app's screen (hiding it). */
    private class Prompt(val caller: Activity?, val intent: Intent, val requestCode: Int, val permissions: List<String>?) {
        fun describe(): String = if (permissions != null) {
            "permission request from ${caller?.javaClass?.simpleName}: ${permissions.joinToString()} (answer: grant | deny)"
        } else {
            val what = listOfNotNull(intent.action, intent.type, intent.dataString, intent.`package`, intent.component?.flattenToShortString())
            "outside the app: ${what.joinToString(" ")}" +
                if (requestCode >= 0) " for ${caller?.javaClass?.simpleName ?: "the app"} (answer: pick <file> | back)" else " (back returns)"
        }
    }

    /** Sees every start the app asks for (from an activity, a fragment, the application), as the system would. */
    private val monitor = object : Instrumentation.ActivityMonitor() {
        override fun onStartActivity(who: Context, intent: Intent, options: Bundle): Instrumentation.ActivityResult? {
            val code = shadowOf(app).peekNextStartedActivityForResult()?.takeIf { it.intent === intent }?.requestCode ?: -1
            synchronized(launches) { launches.add(Launch(who, intent, code)) }
            return null
        }
    }

    fun launch() {
        instrumentation.addMonitor(monitor)
        instrumentation.setInTouchMode(true)
        startOtherProcesses()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(app, SplashActivity::class.java.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        synchronized(launches) { launches.add(Launch(null, intent, -1)) }
        settle(300)
    }

    /**
     * The services that the manifest runs in a process of their own. On a phone that process keeps its own copy of
     * each class's static state; here every process shares the app's, so such a service is brought up (created and
     * kept bound, its process alive) before the app's first screen, and what the app's own process sets later stays
     * in force, as it would in the app's process.
     */
    private fun startOtherProcesses() {
        val main = app.applicationInfo.processName
        val services = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SERVICES).services.orEmpty()
        for (s in services) if (s.processName != null && s.processName != main) {
            app.bindService(Intent().setClassName(app, s.name), object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName?, service: IBinder?) {}
                override fun onServiceDisconnected(name: ComponentName?) {}
            }, Context.BIND_AUTO_CREATE)
        }
    }

    /** Runs one command; false on quit. */
    fun run(line: String): Boolean {
        val parts = line.trim().split(Regex("\\s+"), limit = 3)
        val rest = line.trim().substringAfter(' ', "").trim()
        // The phone's clock ran on while the user read and typed; a hand acts only after a look at the screen, which
        // takes a user [LOOK_MS] at least (an app's guard against a double tap counts on it).
        val now = System.currentTimeMillis()
        val idle = (now - idleSince).coerceAtLeast(0)
        advance(idle)
        idleSince = now
        if (parts[0] in ACTS && idle < LOOK_MS) settle(LOOK_MS - idle)
        when (parts[0]) {
            "", "#" -> {}
            "help" -> out.println(HELP)
            "views" -> views()
            "shot" -> screenshot(shownWindows(), prompts.lastOrNull())
            "tap" -> tap(rest)
            "longpress" -> longPress(rest)
            "swipe" -> swipe(rest)
            "type" -> type(parts.getOrNull(1) ?: "", parts.getOrNull(2) ?: "")
            "drag" -> drag(parts.getOrNull(1) ?: "", parts.getOrNull(2)?.toFloatOrNull() ?: 1f)
            "back" -> back()
            "grant", "deny" -> answerPermissions(parts[0] == "grant")
            "pick" -> pick(rest)
            "wait" -> (parts.getOrNull(1)?.toLongOrNull() ?: 1000).let { settle(it); out.println("waited $it ms") }
            "quit", "exit" -> return false
            else -> out.println("unknown command: ${parts[0]} (help lists them)")
        }
        return true
    }

    // ---- time ----

    /** Lets [ms] of time pass for the app: its own threads run in real time, its main thread is idled. */
    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        var last = System.currentTimeMillis()
        do {
            Thread.sleep(20)
            val now = System.currentTimeMillis()
            advance(now - last) // the main thread's clock keeps pace with the app's other threads
            last = now
        } while (now < end)
        shadowOf(Looper.getMainLooper()).idle()
        follow()
        idleSince = System.currentTimeMillis()
    }

    /** Moves the main thread's clock on by [ms], doing what the app asked for meanwhile, then draws a frame. */
    private fun advance(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        follow()
        drawFrame()
        noteToasts()
    }

    /**
     * A phone draws its windows frame by frame, and what moves by being drawn (a drawer sliding in or out, a
     * scroller's computeScroll) moves on only then; Robolectric draws nothing. The host draws each shown window
     * whose views changed into a frame that no one sees.
     */
    private fun drawFrame() {
        val screen = screenRect()
        val canvas = frame?.takeIf { it.width == screen.width() && it.height == screen.height() }
            ?: Canvas(Bitmap.createBitmap(screen.width(), screen.height(), Bitmap.Config.ARGB_8888)).also { frame = it }
        for (w in shownWindows()) if (w.isDirty) w.draw(canvas)
    }

    // ---- the task stack ----

    /** Carries out the starts and finishes the app asked for, then brings each activity to its state. */
    private fun follow() {
        var rounds = 0
        while (rounds++ < 100) {
            val launch = synchronized(launches) { launches.removeFirstOrNull() }
            val gone = stack.firstOrNull { it.activity.isFinishing }
            when {
                launch != null -> handle(launch)
                gone != null -> remove(gone)
                !turn() -> break
            }
            arrange()
            ShadowLooper.idleMainLooper()
        }
        // Said once the starts and finishes asked for are done: a finish that makes way for a start leaves a screen.
        if (stack.isEmpty() && showing) out.println("the app shows no screen (the phone's home screen)")
        showing = stack.isNotEmpty()
        focus()
    }

    private fun handle(launch: Launch) {
        val intent = launch.intent
        val caller = activityOf(launch.who)
        if (intent.action == ACTION_REQUEST_PERMISSIONS) {
            return askPermissions(caller, intent, launch.requestCode)
        }
        val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?.let { android.content.ComponentName(it.packageName, it.name) }
        val cls = component?.takeIf { it.packageName == app.packageName }
            ?.let { runCatching { Class.forName(it.className).asSubclass(Activity::class.java) }.getOrNull() }
        if (cls == null) {
            val prompt = Prompt(caller, intent, launch.requestCode, null)
            prompts.add(prompt)
            out.println(prompt.describe())
            return
        }
        val mode = runCatching { app.packageManager.getActivityInfo(component, 0).launchMode }.getOrDefault(ActivityInfo.LAUNCH_MULTIPLE)
        val flags = intent.flags
        fun has(flag: Int) = flags and flag != 0
        val existing = stack.lastOrNull { it.activity.javaClass == cls && !it.activity.isFinishing }
        val top = stack.lastOrNull { !it.activity.isFinishing }
        val single = mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
        when {
            has(Intent.FLAG_ACTIVITY_NEW_TASK) && has(Intent.FLAG_ACTIVITY_CLEAR_TASK) -> {
                stack.toList().forEach { finishEntry(it) }
                create(cls, intent, caller, launch.requestCode)
            }
            existing != null && (has(Intent.FLAG_ACTIVITY_CLEAR_TOP) || single) -> {
                stack.drop(stack.indexOf(existing) + 1).forEach { finishEntry(it) }
                if (has(Intent.FLAG_ACTIVITY_SINGLE_TOP) || mode != ActivityInfo.LAUNCH_MULTIPLE) newIntent(existing, intent)
                else { finishEntry(existing); create(cls, intent, caller, launch.requestCode) }
            }
            existing != null && has(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) -> {
                stack.remove(existing)
                stack.add(existing)
                newIntent(existing, intent)
            }
            top != null && top.activity.javaClass == cls &&
                (has(Intent.FLAG_ACTIVITY_SINGLE_TOP) || mode == ActivityInfo.LAUNCH_SINGLE_TOP) -> newIntent(top, intent)
            else -> create(cls, intent, caller, launch.requestCode)
        }
    }

    private fun create(cls: Class<out Activity>, intent: Intent, caller: Activity?, requestCode: Int) {
        stack.lastOrNull()?.let { if (it.state == State.RESUMED) pause(it) }
        val controller = Robolectric.buildActivity(cls, intent)
        // The orientation its manifest entry asks for is the activity's until it asks for another; it starts on a screen so turned.
        val orientation = runCatching { app.packageManager.getActivityInfo(ComponentName(app, cls), 0).screenOrientation }.getOrNull()
        landscape(orientation)?.let { land ->
            controller.get().requestedOrientation = orientation!!
            if (land != isLandscape()) rotate(land)
        }
        val entry = Entry(controller.create(), caller, requestCode)
        entry.orientation = app.resources.configuration.orientation
        stack.add(entry)
        out.println("started ${cls.simpleName}")
        if (entry.activity.isFinishing) return // finished in onCreate: never shown
        entry.controller.start().postCreate(null)
        entry.state = State.PAUSED
        entry.translucent = isTranslucent(entry.activity)
        resume(entry)
        // The screens that finished to make way for it go before it shows: showing runs its frames, which move the clock,
        // and a phone destroys them within a frame or two of its showing, not a second or more of its time later.
        stack.filter { it !== entry && it.activity.isFinishing }.forEach(::remove)
        entry.controller.visible()
    }

    private fun newIntent(entry: Entry, intent: Intent) {
        if (entry.state == State.RESUMED) pause(entry)
        entry.controller.newIntent(intent)
        out.println("new intent to ${entry.activity.javaClass.simpleName}")
    }

    private fun finishEntry(entry: Entry) {
        entry.activity.finish()
        remove(entry)
    }

    /** A finished activity goes: its result to the activity that asked for it, its windows closed. */
    private fun remove(entry: Entry) {
        stack.remove(entry)
        val activity = entry.activity
        if (entry.state == State.RESUMED) pause(entry)
        if (entry.state == State.PAUSED) entry.controller.stop()
        val token = activity.window?.attributes?.token
        entry.controller.destroy()
        if (token != null) WindowManagerGlobal.getInstance().closeAll(token, activity.javaClass.name, "Activity")
        out.println("finished ${activity.javaClass.simpleName}")
        if (entry.requestCode >= 0) {
            val shadow = shadowOf(activity)
            entryOf(entry.resultTo)?.results?.add(Result(null, entry.requestCode, shadow.resultCode, shadow.resultIntent))
        }
        prompts.removeAll { it.caller === activity }
    }

    /**
     * Brings each activity to the state that Android keeps it in: the top one resumed (paused under the
     * system's prompt), those that show through translucent ones above them paused, the rest stopped.
     */
    private fun arrange() {
        val want = IdentityHashMap<Entry, State>()
        var hidden = prompts.any { it.permissions == null }
        var top = prompts.isEmpty()
        for (e in stack.asReversed()) {
            if (e.state == State.CREATED) continue
            want[e] = if (hidden) State.STOPPED else if (top) State.RESUMED else State.PAUSED
            top = false
            if (!e.translucent) hidden = true
        }
        val entries = stack.toList()
        for (e in entries) if (e.state == State.RESUMED && (want[e] != State.RESUMED || e.results.isNotEmpty())) pause(e)
        for (e in entries) if (e.state == State.STOPPED && want[e] != State.STOPPED) {
            e.controller.restart()
            e.activity.window.decorView.visibility = View.VISIBLE
            e.state = State.PAUSED
        }
        for (e in entries) if (want[e] == State.RESUMED && e.state == State.PAUSED) resume(e)
        for (e in entries) if (want[e] == State.STOPPED && e.state == State.PAUSED) {
            e.controller.stop()
            e.activity.window.decorView.visibility = View.INVISIBLE
            e.controller.saveInstanceState(Bundle())
            e.state = State.STOPPED
        }
    }

    private fun pause(e: Entry) {
        e.controller.topActivityResumed(false).pause()
        e.state = State.PAUSED
    }

    /** Results wait until the activity comes back; they reach it just before it resumes. */
    private fun resume(e: Entry) {
        while (e.results.isNotEmpty()) {
            val r = e.results.removeAt(0)
            out.println("result to ${e.activity.javaClass.simpleName}: ${if (r.code == Activity.RESULT_OK) "OK" else r.code.toString()}")
            shadowOf(e.activity).internalCallDispatchActivityResult(r.who, r.requestCode, r.code, r.data)
        }
        e.controller.resume().topActivityResumed(true)
        e.state = State.RESUMED
    }

    /** Whether [orientation] (an activity's requested one) is landscape or portrait; null for one that doesn't say. */
    private fun landscape(orientation: Int?): Boolean? = when (orientation) {
        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE -> true
        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT -> false
        else -> null
    }

    private fun isLandscape() = app.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** The phone's display turns: the application hears of the new configuration at once, its activities from [turn]. */
    private fun rotate(land: Boolean) {
        RuntimeEnvironment.setQualifiers(if (land) "+land" else "+port")
        app.onConfigurationChanged(Configuration(app.resources.configuration))
        out.println("the screen turns to ${if (land) "landscape" else "portrait"}")
    }

    /**
     * The screen turns as a phone's window manager turns it: to the orientation that the topmost shown full-screen
     * activity asks for, upright (the phone as held) when it asks for none. A resumed activity whose configuration
     * differs then gets the change a phone makes: onConfigurationChanged where its manifest entry takes the change,
     * else it is made again (its old windows go, its asked orientation stays); the others get it when they come back.
     * True when anything changed.
     */
    private fun turn(): Boolean {
        val shown = stack.filter { it.state == State.RESUMED || it.state == State.PAUSED }
        val top = shown.lastOrNull { !it.translucent } ?: shown.lastOrNull() ?: return false
        val asked = top.activity.requestedOrientation
        val land = landscape(asked) ?: if (asked == ActivityInfo.SCREEN_ORIENTATION_BEHIND || asked == ActivityInfo.SCREEN_ORIENTATION_LOCKED) isLandscape() else false
        var changed = land != isLandscape()
        if (changed) rotate(land)
        val config = app.resources.configuration
        for (e in stack.toList()) if (e.state == State.RESUMED && e.orientation != config.orientation) {
            val old = e.activity
            e.orientation = config.orientation
            e.controller.configurationChange(Configuration(config), app.resources.displayMetrics)
            if (e.activity !== old) {
                old.window?.attributes?.token?.let { WindowManagerGlobal.getInstance().closeAll(it, old.javaClass.name, "Activity") }
                e.controller.visible()
                if (e.activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) e.activity.requestedOrientation = old.requestedOrientation
                out.println("${old.javaClass.simpleName} is made again for the turned screen")
            }
            changed = true
        }
        return changed
    }

    /** The topmost focusable window has the window focus; the one that had it loses it. */
    private fun focus() {
        val now = if (prompts.isEmpty()) shownWindows().lastOrNull { flags(it) and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE == 0 } else null
        if (now === focused) return
        focused?.takeIf { it.isAttachedToWindow }?.let { setFocus(it, false) }
        focused = now
        now?.let { setFocus(it, true) }
    }

    private fun setFocus(root: View, has: Boolean) {
        val entry = stack.firstOrNull { it.activity.window.peekDecorView() === root }
        if (entry != null) entry.controller.windowFocusChanged(has)
        else root.viewRootImpl?.let { Shadow.extract<ShadowViewRootImpl>(it).callWindowFocusChanged(has) }
    }

    private fun isTranslucent(a: Activity): Boolean {
        fun attr(id: Int) = a.theme.obtainStyledAttributes(intArrayOf(id)).let { t -> t.getBoolean(0, false).also { t.recycle() } }
        return attr(android.R.attr.windowIsTranslucent) || attr(android.R.attr.windowIsFloating)
    }

    private fun entryOf(activity: Activity?): Entry? = stack.firstOrNull { it.activity === activity }

    private fun activityOf(context: Context?): Activity? {
        var c = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    // ---- the system's prompts and other apps ----

    private fun askPermissions(caller: Activity?, intent: Intent, requestCode: Int) {
        val names = intent.getStringArrayExtra(EXTRA_PERMISSION_NAMES).orEmpty().toList()
        val prompt = Prompt(caller, intent, requestCode, names)
        // Held permissions, and those denied twice (the system doesn't ask again), are answered at once.
        if (names.all { granted(it) || (denials[it] ?: 0) >= 2 }) return answer(prompt, Activity.RESULT_OK, permissionResult(names))
        prompts.add(prompt)
        out.println("system: ${prompt.describe()}")
    }

    private fun granted(permission: String) = app.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    private fun permissionResult(names: List<String>) = Intent(ACTION_REQUEST_PERMISSIONS)
        .putExtra(EXTRA_PERMISSION_NAMES, names.toTypedArray())
        .putExtra(EXTRA_PERMISSION_RESULTS, names.map { if (granted(it)) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }.toIntArray())

    private fun answerPermissions(grant: Boolean) {
        val prompt = prompts.lastOrNull() ?: return out.println("no permission request is shown")
        val names = prompt.permissions ?: return out.println("not a permission request: ${prompt.describe()}")
        val asked = names.filterNot { granted(it) }
        if (grant) {
            shadowOf(app).grantPermissions(*asked.toTypedArray())
        } else {
            shadowOf(app).denyPermissions(*asked.toTypedArray())
            // Denied once, the app may explain why; denied twice, the system asks no more.
            for (p in asked) shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(p, denials.merge(p, 1, Int::plus) == 1)
        }
        out.println("${if (grant) "granted" else "denied"}: ${asked.joinToString()}")
        answer(prompt, Activity.RESULT_OK, permissionResult(names))
        settle(300)
    }

    /** The prompt goes; its answer reaches the activity that asked, which comes back. */
    private fun answer(prompt: Prompt, code: Int, data: Intent?) {
        prompts.remove(prompt)
        if (prompt.requestCode >= 0) {
            val who = if (prompt.permissions != null) PERMISSIONS_WHO else null
            entryOf(prompt.caller)?.results?.add(Result(who, prompt.requestCode, code, data))
        }
        arrange()
        follow()
    }

    /** Answers the other app's screen that waits for a file (a picker, a camera) with [path]. */
    private fun pick(path: String) {
        val prompt = prompts.lastOrNull() ?: return out.println("nothing asks for a file")
        if (prompt.permissions != null || prompt.requestCode < 0) return out.println("no file is asked for: ${prompt.describe()}")
        if (path.isEmpty()) return out.println("pick <file path>")
        val file = File(path).absoluteFile
        val action = prompt.intent.action
        if (action != Intent.ACTION_CREATE_DOCUMENT && !file.isFile) return out.println("no such file: $file")
        val data = when (action) {
            MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE -> {
                @Suppress("DEPRECATION") val output = prompt.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
                if (output == null) {
                    Intent().putExtra("data", BitmapFactory.decodeFile(file.path))
                } else {
                    app.contentResolver.openOutputStream(output)!!.use { o -> file.inputStream().use { it.copyTo(o) } }
                    Intent()
                }
            }
            Intent.ACTION_CREATE_DOCUMENT -> {
                file.parentFile?.mkdirs()
                file.createNewFile()
                Intent().setData(Uri.fromFile(file))
            }
            else -> Intent().setData(Uri.fromFile(file)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        out.println("picked $file")
        answer(prompt, Activity.RESULT_OK, data)
        settle(300)
    }

    // ---- windows ----

    private class Win(val root: View, val label: String)

    @Suppress("UNCHECKED_CAST")
    private fun roots(): List<View> = WindowManagerGlobal.getInstance().windowViews

    private fun flags(root: View) = (root.layoutParams as? WindowManager.LayoutParams)?.flags ?: 0

    /**
     * The windows on screen, bottom first: each shown activity's window with its dialogs above it (and each
     * window's popups right above that window), in stack order; then the windows of no activity (overlays).
     */
    private fun shownWindows(): List<View> = windows().map { it.root }

    private fun windows(): List<Win> {
        val roots = roots()
        val out = ArrayList<Win>()
        val seen = IdentityHashMap<View, Boolean>()
        fun emit(w: View, label: String) {
            if (seen.put(w, true) != null) return
            if (w.isShown) out.add(Win(w, label))
            val token = w.windowToken ?: return
            for (child in roots) if (child !== w && (child.layoutParams as? WindowManager.LayoutParams)?.token === token) emit(child, "popup ($label)")
        }
        val activityTokens = stack.mapNotNull { it.activity.window?.attributes?.token }
        for (e in stack) {
            val name = e.activity.javaClass.simpleName
            val decor = e.activity.window?.peekDecorView()
            val shown = e.state == State.RESUMED || e.state == State.PAUSED
            if (decor == null || decor !in roots) continue
            if (!shown) { seen[decor] = true; continue }
            emit(decor, name)
            val token = e.activity.window.attributes.token
            for (w in roots) if (w !== decor && (w.layoutParams as? WindowManager.LayoutParams)?.token === token) emit(w, "dialog of $name")
        }
        val windowTokens = roots.mapNotNull { it.windowToken }
        for (w in roots) {
            val token = (w.layoutParams as? WindowManager.LayoutParams)?.token
            if (seen.containsKey(w) || activityTokens.any { it === token } || windowTokens.any { it === token }) continue
            emit(w, "overlay")
        }
        return out
    }

    private fun screenRect(): Rect = app.resources.displayMetrics.let { Rect(0, 0, it.widthPixels, it.heightPixels) }

    /** Where a window is on the screen, as the window manager places it by its gravity and offsets. */
    private fun origin(w: View): IntArray {
        val lp = w.layoutParams as? WindowManager.LayoutParams ?: return IntArray(2)
        val frame = Rect()
        Gravity.apply(lp.gravity, w.width, w.height, screenRect(), lp.x, lp.y, frame)
        return intArrayOf(frame.left, frame.top)
    }

    /** The part of [v] that is on screen, in screen coordinates, or null. */
    private fun onScreen(v: View, window: View): Rect? {
        val r = Rect()
        if (!v.getGlobalVisibleRect(r)) return null
        val o = origin(window)
        r.offset(o[0], o[1])
        return if (r.intersect(screenRect())) r else null
    }

    private fun idName(v: View): String? =
        if (v.id == View.NO_ID || v.id ushr 24 == 0) null else runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull()

    /** The shown views of [root] that are on screen. */
    private fun all(root: View, window: View = root): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) {
            if (!v.isShown || onScreen(v, window) == null) return
            out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /**
     * The views of [w] that a layer of the window's root above theirs (a popup shown in the window) lies over. Layers
     * take a touch in the order a ViewGroup hands it on: higher Z first, then the one added last; a popup that lets
     * touches through takes only those on its content.
     */
    private fun covered(w: View): Set<View> {
        val layers = (w as? ViewGroup)?.let { g -> (0 until g.childCount).map { g.getChildAt(it) } }.orEmpty().sortedBy { it.z }
        return layers.flatMapIndexed { i, layer ->
            val above = layers.drop(i + 1).filter { it is ViewGroup && it.isShown }.mapNotNull { l ->
                onScreen(if ((l as? BasePopupView)?.popupInfo?.isTouchThrough == true) l.getChildAt(0) else l, w)
            }
            all(layer, w).filter { v -> onScreen(v, w)!!.let { r -> above.any { it.contains(r.centerX(), r.centerY()) } } }
        }.toSet()
    }

    private fun views() {
        val ws = windows()
        val top = prompts.lastOrNull()
        out.println("screen: ${stack.lastOrNull()?.activity?.javaClass?.simpleName ?: "(home screen)"}, ${ws.size} window(s)")
        out.println("-- task (bottom first): ${stack.joinToString(" > ") { it.activity.javaClass.simpleName }.ifEmpty { "-" }}")
        ws.forEachIndexed { i, w ->
            val o = origin(w.root)
            out.println("-- window $i: ${w.label} at ${o[0]},${o[1]} ${w.root.width}x${w.root.height}${if (w.root === focused) " (focus)" else ""}")
            val under = covered(w.root)
            for (v in all(w.root)) {
                val id = idName(v)
                val text = (v as? TextView)?.let { (if (it is EditText && it.text.isEmpty()) it.hint else it.text)?.toString() }
                    ?: v.contentDescription?.toString()
                if (id == null && text.isNullOrBlank()) continue
                val flags = (if (v.isClickable) " [tap]" else "") + (if (v.isLongClickable && v !is EditText) " [longpress]" else "") +
                    (if (v is EditText) " [type]" else "") + (if ((v as? android.widget.Checkable)?.isChecked == true) " [checked]" else "") +
                    (if (!v.isEnabled) " [off]" else "") + (if (v in under) " [covered]" else "")
                out.println("  ${id ?: "-"}  ${v.javaClass.simpleName}${text?.let { "  \"" + it.replace('\n', ' ') + "\"" } ?: ""}$flags")
            }
        }
        toastsOnScreen().forEach { out.println("-- toast: \"${it.replace('\n', ' ')}\"") }
        if (top != null) out.println("-- ${if (top.permissions != null) "system: " else ""}${top.describe()}")
        screenshot(ws.map { it.root }, top)
    }

    /** The screen: every shown window where it is, bottom first, dimmed behind a dialog that dims; toasts and prompts on top. */
    private fun screenshot(ws: List<View>, prompt: Prompt?) {
        val screen = screenRect()
        val bmp = Bitmap.createBitmap(screen.width(), screen.height(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(Color.BLACK)
        for (w in ws) {
            val params = w.layoutParams as? WindowManager.LayoutParams
            if (params != null && params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            val o = origin(w)
            canvas.save()
            canvas.translate(o[0].toFloat(), o[1].toFloat())
            w.draw(canvas)
            canvas.restore()
        }
        val density = app.resources.displayMetrics.density
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 14 * density }
        fun box(text: String, centerY: Float, fill: Int, ink: Int) {
            val width = (paint.measureText(text) + 32 * density).coerceAtMost(screen.width() - 16 * density)
            val r = RectF((screen.width() - width) / 2, centerY - 20 * density, (screen.width() + width) / 2, centerY + 20 * density)
            canvas.drawRoundRect(r, 12 * density, 12 * density, paint.apply { color = fill })
            canvas.drawText(text, r.left + 16 * density, centerY + 5 * density, paint.apply { color = ink })
        }
        toastsOnScreen().forEach { box(it, screen.height() - 96 * density, Color.DKGRAY, Color.WHITE) }
        if (prompt != null) {
            canvas.drawColor(if (prompt.permissions != null) Color.argb(128, 0, 0, 0) else Color.LTGRAY)
            box(prompt.describe(), screen.height() / 2f, Color.WHITE, Color.BLACK)
        }
        shots.mkdirs()
        val file = File(shots, "screen-${++shotCount}.png")
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        out.println("screenshot: ${file.path} (${screen.width()}x${screen.height()})")
    }

    // ---- toasts ----

    private fun toastText(t: Toast): String {
        fun texts(v: View): List<String> = (v as? TextView)?.text?.toString()?.let { listOf(it) }
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } }.orEmpty()
        val fromView = t.view?.let { texts(it).joinToString(" ") }
        val field = ShadowToast::class.java.getDeclaredField("text").apply { isAccessible = true }
        return fromView?.takeIf { it.isNotBlank() } ?: (field.get(Shadow.extract(t)) as? CharSequence)?.toString().orEmpty()
    }

    /** Notes when each toast is shown; the system shows them one after another. */
    private fun noteToasts() {
        for (t in shadowOf(app).shownToasts) {
            if (toastStart.containsKey(t)) continue
            toastStart[t] = SystemClock.uptimeMillis()
            out.println("toast: ${toastText(t)}")
        }
    }

    private fun toastsOnScreen(): List<String> {
        val now = SystemClock.uptimeMillis()
        var free = 0L
        val shown = ArrayList<String>()
        for (t in shadowOf(app).shownToasts.distinct()) { // a toast shown again while it shows stays one
            val start = maxOf(toastStart[t] ?: now, free)
            free = start + if (t.duration == Toast.LENGTH_LONG) 3500 else 2000
            if (now in start until free && !Shadow.extract<ShadowToast>(t).isCancelled) shown.add(toastText(t))
        }
        return shown
    }

    // ---- a finger ----

    /** The topmost on-screen view whose id name, text, hint or description is [what] (text: exact, then contained), with its window; uncovered first. */
    private fun find(what: String, quiet: Boolean = false): Pair<View, View>? {
        prompts.lastOrNull()?.let {
            if (!quiet) out.println("over the app: ${it.describe()}")
            return null
        }
        // `name#k`: the k-th of the views so called (rows of a list share their ids).
        val k = Regex("(.+)#(\\d+)").matchEntire(what)?.groupValues
        val name = k?.get(1) ?: what
        val index = (k?.get(2)?.toInt() ?: 1) - 1
        for (w in shownWindows().asReversed()) {
            val under = covered(w)
            val vs = all(w).sortedBy { it in under } // a popup's view before the one it covers
            val found = vs.filter { idName(it) == name }.ifEmpty {
                vs.filter { v -> words(v).any { it == name } || v.contentDescription?.toString() == name }
            }.ifEmpty { vs.filter { v -> words(v).any { it.contains(name) } } }
            if (found.isNotEmpty()) return found.getOrNull(index)?.let { it to w }
                ?: null.also { if (!quiet) out.println("only ${found.size} on screen called \"$name\"") }
        }
        if (!quiet) out.println("nothing on screen is called \"$what\"")
        return null
    }

    /** What a text view shows: its text, and a field's hint. */
    private fun words(v: View): List<String> = (v as? TextView)?.let { listOfNotNull(it.text?.toString(), it.hint?.toString()) }.orEmpty()

    /**
     * Where a finger tapping [v] (its part on screen: [r]) lands: its centre, or else the point of it nearest its
     * centre that no view drawn above it in its window lies over (the sheet over a dialog's outside, a drawer over
     * the page); null when no point is free, and the finger lands on its centre.
     */
    private fun spot(v: View, w: View, r: Rect): PointF? {
        val over = ArrayList<Rect>()
        var child = v
        var parent = v.parent as? ViewGroup
        while (parent != null) {
            val layers = (0 until parent.childCount).map { parent.getChildAt(it) }.sortedBy { it.z }
            for (l in layers.drop(layers.indexOf(child) + 1)) if (l.isShown) {
                onScreen(if ((l as? BasePopupView)?.popupInfo?.isTouchThrough == true) l.getChildAt(0) else l, w)?.let { over.add(it) }
            }
            child = parent
            parent = parent.parent as? ViewGroup
        }
        val centre = PointF(r.exactCenterX(), r.exactCenterY())
        fun free(x: Float, y: Float) = over.none { it.contains(x.toInt(), y.toInt()) }
        if (free(centre.x, centre.y)) return centre
        val n = 16
        val points = (0 until n * n).map { PointF(r.left + (it % n + 0.5f) * r.width() / n, r.top + (it / n + 0.5f) * r.height() / n) }
        return points.filter { free(it.x, it.y) }.minByOrNull { PointF.length(it.x - centre.x, it.y - centre.y) }
    }

    /** The window that a finger at ([x], [y]) touches: the topmost touchable one that holds the point, or a modal one above it. */
    private fun windowAt(x: Float, y: Float): View? {
        for (w in shownWindows().asReversed()) {
            val f = flags(w)
            if (f and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE != 0) continue
            val o = origin(w)
            if (x >= o[0] && x < o[0] + w.width && y >= o[1] && y < o[1] + w.height) return w
            if (f and (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) return w
        }
        return null
    }

    /**
     * A phone lays its windows out frame by frame, so a touch finds the views as the last change left them (a list's
     * rows bound again after it reloads); Robolectric lays them out only when its next frame comes. Before a touch the
     * host runs what is due and lays out each shown window whose views asked for it, as a frame does.
     */
    private fun layOut() {
        ShadowLooper.idleMainLooper()
        for (w in shownWindows()) if (w.isLayoutRequested) w.viewRootImpl?.let { ReflectionHelpers.callInstanceMethod<Any>(it, "doTraversal") }
    }

    /** A finger on the screen: put down at a point, moved, lifted; the events go to the window it touches, in its coordinates. */
    private inner class Finger(x: Float, y: Float) {
        private val down = SystemClock.uptimeMillis()
        private val window = windowAt(x, y)

        init { send(MotionEvent.ACTION_DOWN, x, y) }

        fun send(action: Int, x: Float, y: Float) {
            val w = window ?: return
            val queue = Looper.getMainLooper().queue
            // On a phone the touch and what it posts (a click) come between two of the main thread's messages; here the
            // app's other threads post in real time, so they wait while the laid-out windows take the touch.
            // A view that asks for layout on every pass is not waited for past a few rounds.
            for (round in 1..10) {
                layOut()
                synchronized(queue) {
                    val settled = shadowOf(Looper.getMainLooper()).isIdle && shownWindows().none { it.isLayoutRequested }
                    if (!settled && round < 10) return@synchronized
                    val o = origin(w)
                    val e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x - o[0], y - o[1], 0)
                    e.source = InputDevice.SOURCE_TOUCHSCREEN
                    w.dispatchTouchEvent(e)
                    e.recycle()
                    return
                }
            }
        }

        fun lift(x: Float, y: Float) = send(MotionEvent.ACTION_UP, x, y)
    }

    private fun name(v: View) = idName(v) ?: (v as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }?.take(30)
        ?: v.contentDescription?.toString() ?: v.javaClass.simpleName

    /** `tap <what>` or `tap <what> <n>`: n quick taps at the centre of the view's part on screen. */
    private fun tap(arg: String) {
        val count = arg.substringAfterLast(' ', "").toIntOrNull()?.takeIf { it in 1..50 }
        val many = count?.let { find(arg.substringBeforeLast(' ').trim(), quiet = true) }
        val (v, w) = many ?: find(arg) ?: return
        tapTimes(v, w, if (many != null) count else 1)
    }

    private fun tapTimes(v: View, w: View, n: Int) {
        val r = onScreen(v, w) ?: return
        // A finger ticks a check box on its box, not on its text.
        val box = (v as? android.widget.CompoundButton)?.buttonDrawable?.intrinsicWidth?.takeIf { it > 0 }
        val at = spot(v, w, r)
        val x = if (box != null) r.left + (box / 2f).coerceAtMost(r.width() / 2f) else at?.x ?: r.exactCenterX()
        val y = if (box != null || at == null) r.exactCenterY() else at.y
        val off = !v.isEnabled
        // Where something lies over the view at the finger, that takes the touch, as on a phone.
        val under = when {
            windowAt(x, y) !== w -> " (another window lies over it and takes the touch)"
            at == null && v in covered(w) -> " (a popup lies over it and takes the touch)"
            else -> ""
        }
        for (i in 1..n) {
            val finger = Finger(x, y)
            advance(40)
            finger.lift(x, y)
            advance(if (i < n) 80 else 0)
        }
        out.println("tapped ${name(v)}${if (n > 1) " $n times" else ""}${if (off) " (it is off: the touch does nothing)" else ""}$under")
        settle(300)
    }

    private fun longPress(what: String) {
        val (v, w) = find(what) ?: return
        val r = onScreen(v, w) ?: return
        val at = spot(v, w, r) ?: PointF(r.exactCenterX(), r.exactCenterY())
        val finger = Finger(at.x, at.y)
        repeat(((ViewConfiguration.getLongPressTimeout() + 200) / 50)) { advance(50) }
        finger.lift(at.x, at.y)
        out.println("long-pressed ${name(v)}")
        settle(300)
    }

    /** `swipe <what> <up|down|left|right> [dp]`: a finger slid from the view's centre that way (default: half the view). */
    private fun swipe(arg: String) {
        val words = arg.split(Regex("\\s+")).toMutableList()
        val dp = words.lastOrNull()?.toFloatOrNull()?.also { words.removeAt(words.size - 1) }
        val dir = words.removeLastOrNull()
        val (dx, dy) = when (dir) {
            "up" -> 0f to -1f
            "down" -> 0f to 1f
            "left" -> -1f to 0f
            "right" -> 1f to 0f
            else -> return out.println("swipe <id|text> <up|down|left|right> [distance in dp]")
        }
        val (v, w) = find(words.joinToString(" ")) ?: return
        val r = onScreen(v, w) ?: return
        val distance = dp?.times(app.resources.displayMetrics.density) ?: (if (dy != 0f) r.height() else r.width()) / 2f
        val screen = screenRect()
        val x0 = r.exactCenterX()
        val y0 = r.exactCenterY()
        val x1 = (x0 + dx * distance).coerceIn(0f, screen.width() - 1f)
        val y1 = (y0 + dy * distance).coerceIn(0f, screen.height() - 1f)
        val finger = Finger(x0, y0)
        for (i in 1..10) {
            advance(16)
            finger.send(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10)
        }
        finger.lift(x1, y1)
        out.println("swiped ${name(v)} $dir")
        settle(300)
    }

    private fun type(what: String, text: String) {
        val v = find(what)?.let { (f, w) -> all(f, w).firstOrNull { it is EditText } } as? EditText ?: return out.println("no field \"$what\"")
        v.requestFocus()
        v.setText(text)
        out.println("typed into ${idName(v) ?: what}")
        settle(200)
    }

    /** A finger put down at the left of the view (inside its padding) and slid to [to] of its width, then lifted. */
    private fun drag(what: String, to: Float) {
        val (v, w) = find(what) ?: return
        val r = onScreen(v, w) ?: return
        val o = origin(w)
        val loc = IntArray(2).also { v.getLocationInWindow(it) }
        val left = (o[0] + loc[0] + v.paddingLeft).toFloat()
        val span = (v.width - v.paddingLeft - v.paddingRight).toFloat()
        val y = r.exactCenterY()
        val finger = Finger(left, y)
        for (i in 1..10) {
            advance(16)
            finger.send(MotionEvent.ACTION_MOVE, left + span * to.coerceIn(0f, 1f) * i / 10, y)
        }
        finger.lift(left + span * to.coerceIn(0f, 1f), y)
        out.println("dragged ${name(v)} to $to")
        settle(300)
    }

    /** The back key: it closes the system's prompt or another app's screen over the app; else it goes to the focused window. */
    private fun back() {
        prompts.lastOrNull()?.let { prompt ->
            out.println("back")
            if (prompt.permissions != null) return answerPermissions(false)
            answer(prompt, Activity.RESULT_CANCELED, null)
            return settle(300)
        }
        focus()
        val window = focused ?: stack.lastOrNull()?.activity?.window?.peekDecorView() ?: return out.println("nothing to go back from")
        val now = SystemClock.uptimeMillis()
        window.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0))
        advance(50)
        window.dispatchKeyEvent(KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0))
        out.println("back")
        settle(300)
    }

    companion object {
        /** The commands of a user's hand, and the least time from one command to such a command. */
        private val ACTS = setOf("tap", "longpress", "swipe", "type", "drag", "back", "grant", "deny", "pick")
        private const val LOOK_MS = 1000L
        private const val ACTION_REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS"
        private const val EXTRA_PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        private const val EXTRA_PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"
        /** Whom an activity's permission answer is addressed to (the activity itself). */
        private const val PERMISSIONS_WHO = "@android:requestPermissions:"

        const val HELP = """commands:
  views                      list the task's activities, the views on screen (id, class, text) of every window, the
                             toasts and what the system shows over the app; write a PNG screenshot
                             ([covered]: under a popup; tap and the rest pick an uncovered view first)
  shot                       write a PNG screenshot of the screen
  tap <id|text> [n]          a finger's tap on the view with that id name, text, hint or description (n quick taps),
                             on a part of it that no view above covers (it says when a popup or window over it takes
                             the touch); <id|text>#k names the k-th of several views so called
  longpress <id|text>        a finger held on the view
  swipe <id|text> <up|down|left|right> [dp]   a finger slid from the view's centre (default: half the view)
  type <id|text> <text>      type text into a field found as tap finds a view (by its hint too), or the field inside it
  drag <id> <0..1>           slide a finger across the view from its left to that share of its width (a slider)
  back                       press back: the focused window's views, then its activity (on a permission request:
                             deny; on another app's screen: return)
  grant | deny               answer the system's permission request
  pick <file>                answer another app's picker or camera that the app opened with that file
  wait [ms]                  let time pass (default 1000 ms); a command of the hand (tap, type, back, ...) comes at
                             least 1 s after the last command, as a user looks at the screen first
  quit"""

        /** Reads commands from standard input until quit or its end. */
        fun repl() {
            val out = System.out
            val backend = StandInBackend.shared()
            standin.backend.CoreRoutes.publishStartUp(backend)
            out.println("stand-in backend: ${backend.baseUrl}")
            val driver = AppDriver(out, File(System.getProperty("app.screenshots", "target/start")))
            driver.launch()
            out.println(HELP)
            val input = BufferedReader(InputStreamReader(System.`in`))
            while (true) {
                out.print("> ")
                out.flush()
                val line = input.readLine() ?: break
                try {
                    if (!driver.run(line)) break
                } catch (e: Throwable) {
                    out.println("error: $e")
                    e.printStackTrace(out)
                }
            }
        }
    }
}

/** The start (see README): `./start` runs this class under Robolectric with standard input attached, on a phone's screen. */
@org.junit.runner.RunWith(org.robolectric.RobolectricTestRunner::class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class AppStart {
    companion object {
        /** Before the Application is created, so the app's servers point at the stand-in backend. */
        @JvmStatic
        @org.junit.BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    @org.junit.Test
    fun run() = AppDriver.repl()
}
