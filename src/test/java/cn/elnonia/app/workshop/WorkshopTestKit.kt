package cn.elnonia.app.workshop

import android.app.Activity
import android.content.Intent
import cn.elnonia.app.MainActivity
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.home.HomeTestKit.app
import cn.elnonia.app.home.HomeTestKit.launch
import cn.elnonia.app.home.HomeTestKit.settle
import cn.elnonia.app.home.HomeTestKit.texts
import android.graphics.Bitmap
import android.graphics.Color
import cn.elnonia.app.workshop.recording.RecordEvent
import cn.elnonia.app.workshop.recording.WalFileLogger
import cn.elnonia.app.workshop.workflow.WorkflowListFragment
import java.io.File
import android.app.Dialog
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf

/** What the workshop tests share: the workshop tab as MainActivity shows it, and the screens the app starts from it. */
internal object WorkshopTestKit {
    /** MainActivity opened on its workshop tab (index 1) for the signed-in user, and the tab's fragment. */
    fun openWorkshop(): Pair<MainActivity, WorkflowListFragment> {
        VMOSMMKV.Default.isAgreePrivacyPolicy = true
        // A tall screen: the workflow cards and the review page are still one-column layouts, taller than a normal screen.
        RuntimeEnvironment.setQualifiers("+h1600dp")
        val main = launch<MainActivity>(Intent(app, MainActivity::class.java).putExtra(MainActivity.CURRENT_INDEX, 1))
        await("the workshop tab") { main.supportFragmentManager.fragments.any { it is WorkflowListFragment && it.view != null } }
        return main to main.supportFragmentManager.fragments.first { it is WorkflowListFragment } as WorkflowListFragment
    }

    /** Waits for the screen [from] (or the app) asks to start, of class [T], and creates it as the system would. */
    fun <T : Activity> next(from: Activity?, cls: Class<T>, ms: Long = 10_000): T {
        var intent: Intent? = null
        await("${cls.simpleName} started", ms) {
            intent = generateSequence { (from?.let { shadowOf(it) } ?: shadowOf(app)).nextStartedActivity }
                .firstOrNull { it.component?.className == cls.name }
            intent != null
        }
        return launch(intent!!)
    }

    /**
     * A recording left on the phone as a crash leaves it (WalFileLogger's folder, not finalized): a tap on frame 1,
     * a key page and a text typed as secret.
     */
    fun unfinishedRecording(session: String): File {
        val now = System.currentTimeMillis()
        val wal = WalFileLogger(app, session, now)
        wal.append(listOf(
            RecordEvent.Tap(0.5f, 0.4f, 1, now + 100, session, 1),
            RecordEvent.StatusMarker("user_checkpoint", mapOf("checkpoint" to true), now + 200, session, 1),
            RecordEvent.Text(null, "user_marked", null, now + 300, session, 1),
        ))
        wal.awaitTerminate()
        val frame = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.DKGRAY) }
        File(wal.getFramesPath(), "1.jpg").outputStream().use { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return File(wal.getRootPath())
    }

    /** The dialog on top (the last shown one that still shows), or the top one that shows [text]. */
    fun dialog(text: String? = null): Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && (text == null || text in texts(it.window!!.decorView)) }

    fun await(what: String, ms: Long = 10_000, done: () -> Boolean) {
        check(settle(ms, done)) { "timed out waiting for $what" }
    }
}
