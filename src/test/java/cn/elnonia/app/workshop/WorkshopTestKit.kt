package cn.elnonia.app.workshop

import android.app.Activity
import android.content.Intent
import cn.elnonia.app.MainActivity
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.home.HomeTestKit.app
import cn.elnonia.app.home.HomeTestKit.launch
import cn.elnonia.app.home.HomeTestKit.settle
import cn.elnonia.app.workshop.workflow.WorkflowListFragment
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the workshop tests share: the workshop tab as MainActivity shows it, and the screens the app starts from it. */
internal object WorkshopTestKit {
    /** MainActivity opened on its workshop tab (index 1) for the signed-in user, and the tab's fragment. */
    fun openWorkshop(): Pair<MainActivity, WorkflowListFragment> {
        VMOSMMKV.Default.isAgreePrivacyPolicy = true
        // A tall screen: the tab's layout stacks every panel in one column, with the list below them.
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

    fun await(what: String, ms: Long = 10_000, done: () -> Boolean) {
        check(settle(ms, done)) { "timed out waiting for $what" }
    }
}
