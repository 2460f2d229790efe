package cn.elnonia.app.start

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import cn.elnonia.app.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import standin.backend.PayRoutes
import standin.backend.StandInBackend
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.io.PrintStream
import java.time.Duration

/**
 * The host's part of the start: it launches the app from its launcher activity under Robolectric, as a
 * launcher would, and lets a user drive it with typed commands (see [HELP]). It plays the phone's screen and
 * touch and nothing more: activities that the app starts are created here, as the system would.
 */
class AppDriver(private val out: PrintStream, private val shots: File) {
    private val app: Application = org.robolectric.RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()
    private var shotCount = 0

    fun launch() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(app, SplashActivity::class.java.name)
        start(intent)
        settle(300)
    }

    /** Runs one command; false on quit. */
    fun run(line: String): Boolean {
        val parts = line.trim().split(Regex("\\s+"), limit = 3)
        when (parts[0]) {
            "", "#" -> {}
            "help" -> out.println(HELP)
            "views" -> views()
            "tap" -> tap(line.trim().substringAfter(' ').trim())
            "type" -> type(parts.getOrNull(1) ?: "", parts.getOrNull(2) ?: "")
            "drag" -> drag(parts.getOrNull(1) ?: "", parts.getOrNull(2)?.toFloatOrNull() ?: 1f)
            "back" -> back()
            "wait" -> settle(parts.getOrNull(1)?.toLongOrNull() ?: 1000)
            "quit", "exit" -> return false
            else -> out.println("unknown command: ${parts[0]} (help lists them)")
        }
        return true
    }

    private fun start(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val controller = Robolectric.buildActivity(cls, intent).setup()
        stack.lastOrNull()?.pause()?.stop()
        stack.add(controller)
        out.println("started ${cls.simpleName}")
    }

    /** Lets [ms] of time pass for the app: its own threads run in real time, its main thread is idled. */
    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            follow()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        follow()
    }

    /** Starts what the app asked to start, drops what it finished. */
    private fun follow() {
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: stack.lastOrNull()?.let { shadowOf(it.get()).nextStartedActivity }
            if (next == null) break
            if (next.component == null) { out.println("(outside the app: ${next.action} ${next.dataString ?: ""})"); continue }
            start(next)
        }
        // A finishing activity goes, whether on top (then the one below comes back) or below (already stopped).
        for (gone in stack.filter { it.get().isFinishing }) {
            val top = gone === stack.last()
            stack.remove(gone)
            if (top) gone.pause().stop()
            gone.destroy()
            out.println("finished ${gone.get().javaClass.simpleName}")
            if (top) stack.lastOrNull()?.restart()?.resume()
        }
        ShadowLooper.idleMainLooper()
    }

    /** The app's windows, bottom first (activities, dialogs, popups). */
    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> {
        val global = WindowManagerGlobal.getInstance()
        val f = WindowManagerGlobal::class.java.getDeclaredField("mViews").apply { isAccessible = true }
        return (f.get(global) as List<View>).filter { it.isShown }
    }

    private fun idName(v: View): String? =
        if (v.id == View.NO_ID || v.id == 0) null else runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull()

    private fun all(root: View): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) {
            if (!v.isShown) return
            out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    private fun views() {
        val ws = windows()
        out.println("screen: ${stack.lastOrNull()?.get()?.javaClass?.simpleName ?: "(none)"}, ${ws.size} window(s)")
        ws.forEachIndexed { i, w ->
            out.println("-- window $i")
            for (v in all(w)) {
                val id = idName(v)
                val text = (v as? TextView)?.let { (if (it is EditText && it.text.isEmpty()) it.hint else it.text)?.toString() }
                    ?: v.contentDescription?.toString()
                if (id == null && text.isNullOrBlank()) continue
                val flags = (if (v.isClickable) " [tap]" else "") + (if (v is EditText) " [type]" else "") + (if (!v.isEnabled) " [off]" else "")
                out.println("  ${id ?: "-"}  ${v.javaClass.simpleName}${text?.let { "  \"" + it.replace('\n', ' ') + "\"" } ?: ""}$flags")
            }
        }
        screenshot(ws)
    }

    private fun screenshot(ws: List<View>) {
        val top = ws.lastOrNull() ?: return
        val root = ws.first()
        val w = root.width.coerceAtLeast(1)
        val h = root.height.coerceAtLeast(1)
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(Color.WHITE)
        for (v in ws) {
            val loc = IntArray(2).also { v.getLocationOnScreen(it) }
            canvas.save()
            canvas.translate(loc[0].toFloat(), loc[1].toFloat())
            v.draw(canvas)
            canvas.restore()
        }
        shots.mkdirs()
        val file = File(shots, "screen-${++shotCount}.png")
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        out.println("screenshot: ${file.path} (top window ${top.javaClass.simpleName})")
    }

    /** The topmost shown view whose id name or text is [what] (text: exact, then contained). */
    private fun find(what: String): View? {
        for (w in windows().asReversed()) {
            val vs = all(w)
            vs.firstOrNull { idName(it) == what }?.let { return it }
            vs.firstOrNull { (it as? TextView)?.text?.toString() == what || it.contentDescription?.toString() == what }?.let { return it }
            vs.firstOrNull { (it as? TextView)?.text?.toString()?.contains(what) == true }?.let { return it }
        }
        return null
    }

    private fun tap(what: String) {
        val found = find(what) ?: return out.println("nothing shown is called \"$what\"")
        var v = found
        while (!v.isClickable && v.parent is View) v = v.parent as View
        if (!v.isClickable) {
            // A view that reads touches itself (a floating ball): a finger put down and lifted at once.
            val now = SystemClock.uptimeMillis()
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
                found.dispatchTouchEvent(MotionEvent.obtain(now, now, it, found.width / 2f, found.height / 2f, 0))
            }
            out.println("touched ${idName(found) ?: found.javaClass.simpleName}")
            return settle(300)
        }
        if (!v.isEnabled) return out.println("disabled (a touch does nothing): $what")
        v.performClick()
        out.println("tapped ${idName(v) ?: v.javaClass.simpleName}")
        settle(300)
    }

    private fun type(what: String, text: String) {
        val v = find(what)?.let { f -> all(f).firstOrNull { it is EditText } } as? EditText ?: return out.println("no field \"$what\"")
        v.requestFocus()
        v.setText(text)
        out.println("typed into ${idName(v) ?: what}")
        settle(200)
    }

    /** A finger put down at the left of the view (inside its padding) and slid to [to] of its width, then lifted. */
    private fun drag(what: String, to: Float) {
        val v = find(what) ?: return out.println("nothing shown is called \"$what\"")
        val y = v.height / 2f
        val left = v.paddingLeft.toFloat()
        val span = (v.width - v.paddingLeft - v.paddingRight).toFloat()
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0).also {
            v.dispatchTouchEvent(it)
            it.recycle()
        }
        touch(MotionEvent.ACTION_DOWN, left)
        for (i in 1..10) touch(MotionEvent.ACTION_MOVE, left + span * to.coerceIn(0f, 1f) * i / 10)
        touch(MotionEvent.ACTION_UP, left + span * to.coerceIn(0f, 1f))
        out.println("dragged ${idName(v) ?: v.javaClass.simpleName} to $to")
        settle(300)
    }

    private fun back() {
        val top = stack.lastOrNull()?.get() ?: return
        (top as? androidx.activity.ComponentActivity)?.onBackPressedDispatcher?.onBackPressed() ?: top.onBackPressed()
        out.println("back")
        settle(300)
    }

    companion object {
        const val HELP = """commands:
  views              list the shown views (id, class, text) of every window, write a PNG screenshot
  tap <id|text>      tap the view with that id name, text or description
  type <id> <text>   type text into a field (or the field inside that view)
  drag <id> <0..1>   slide a finger across the view from its left to that share of its width (a slider)
  back               press back
  wait [ms]          let time pass (default 1000 ms)
  quit"""

        /** Reads commands from standard input until quit or its end. */
        fun repl() {
            val out = System.out
            val backend = StandInBackend.shared()
            standin.backend.CoreRoutes.publishStartUp(backend)
            out.println("stand-in backend: ${backend.baseUrl}")
            // What an operator hands out: codes to redeem on the activation code screen (two phones, 100 beans).
            val pay = PayRoutes.pay(backend.state)
            out.println("activation codes: ${pay.issueCode(backend.state, planId = 102, equipmentNumber = 2)} (two phones), " +
                "${pay.issueCode(backend.state, beans = 100)} (100 beans)")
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

/** The start (see README): `./start` runs this class under Robolectric with standard input attached. */
@org.junit.runner.RunWith(org.robolectric.RobolectricTestRunner::class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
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
