/*
 * Robolectric tests drive the batch-action screen and the timed-reboot screens, then check what
 * the backend state recorded through HomeRoutes. Each test signs in a user, creates phones for it,
 * starts a screen from a host activity, and waits with settle for text or state before tapping
 * views. The companion obtains the shared backend once for the class. The private task helper
 * writes timed-reboot tasks straight into the home state, so the list screen has rows without
 * going through the setting screen. rows looks up the task list's RecyclerView.
 */
package cn.elnonia.app.home

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.R
import cn.elnonia.app.batch.BatchActionActivity
import cn.elnonia.app.home.HomeTestKit.app
import cn.elnonia.app.home.HomeTestKit.controller
import cn.elnonia.app.home.HomeTestKit.host
import cn.elnonia.app.home.HomeTestKit.phone
import cn.elnonia.app.home.HomeTestKit.settle
import cn.elnonia.app.home.HomeTestKit.signIn
import cn.elnonia.app.home.HomeTestKit.startNext
import cn.elnonia.app.home.HomeTestKit.state
import cn.elnonia.app.home.HomeTestKit.texts
import cn.elnonia.app.home.timingreboot.TimingRebootEditDeleteDialog
import cn.elnonia.app.home.timingreboot.TimingRebootSettingActivity
import cn.elnonia.app.home.timingreboot.TimingRebootTaskListActivity
import com.galtator.bean.cvm.CloudVM
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.backend.BackendState
import standin.backend.HomeRoutes
import standin.backend.StandInBackend

/** Batch app actions (BatchActionActivity) and timed reboot (setting screen, task list). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
class BatchAndTimingTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    /**
     * Builds the CloudVM the batch screen takes as a chosen phone, copying only equipment id, pad
     * code and name from the backend phone; every other field keeps CloudVM's defaults.
     */
    private fun cvm(phone: BackendState.Phone) = CloudVM().apply { equipmentId = phone.equipmentId; padCode = phone.padCode; padName = phone.padName }

    @Test
    fun uninstallingAChosenAppRemovesItFromEveryChosenPhone() {
        val user = signIn()
        val a = phone(user, "批量一")
        val b = phone(user, "批量二")
        val from = host()
        // The two CloudVMs form the chosen set; the assertion below expects one uninstall per
        // phone, in this same order.
        BatchActionActivity.startSelf(from, 12, arrayListOf(cvm(a), cvm(b)))
        val screen = startNext<BatchActionActivity>(from)
        // Waits until the app list has loaded and shows the app named 微信 before anything is
        // tapped.
        assertTrue(settle { "微信" in texts(screen.window.decorView) })

        // Only laid-out children are searched; if no row reads 微信, first() throws and the test
        // fails there. The row's ll_main container is clicked to select it.
        val apps = screen.findViewById<RecyclerView>(R.id.rv_apps)
        (0 until apps.childCount).map { apps.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_name).text.toString() == "微信" }.findViewById<View>(R.id.ll_main).performClick()
        settle(300)
        // Confirms the selection; the screen is expected to finish afterwards.
        screen.findViewById<View>(R.id.tv_sure).performClick()

        assertTrue(settle { screen.isFinishing })
        // The op log is filtered to these two pads, so entries left by other tests on the shared
        // backend don't count. The expected list has phone a's uninstall before b's.
        assertEquals(listOf("uninstallApp ${a.padCode} com.tencent.mm", "uninstallApp ${b.padCode} com.tencent.mm"),
            HomeRoutes.ops(state).filter { it.startsWith("uninstallApp") && (a.padCode in it || b.padCode in it) })
        // The backend's own app list for phone a must no longer hold the package.
        assertTrue(HomeRoutes.extra(state, a).apps.none { it.first == "com.tencent.mm" })
    }

    @Test
    fun selectAllTappedOnceTheAppsShowUninstallsEveryOne() {
        val user = signIn()
        val a = phone(user, "全选机")
        val from = host()
        BatchActionActivity.startSelf(from, 12, arrayListOf(cvm(a)))
        val screen = startNext<BatchActionActivity>(from)
        assertTrue(settle { "微信" in texts(screen.window.decorView) })

        val all = screen.findViewById<View>(R.id.cb_choose_all)
        // Select-all is tapped with a raw down/up touch at (1,1) rather than performClick, so the
        // checkbox gets the event through its touch handling.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { all.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0)) }
        settle(300)
        screen.findViewById<View>(R.id.tv_sure).performClick()

        assertTrue(settle { screen.isFinishing })
        // Select-all covers every listed app, so after confirming, the phone's app list must be
        // empty.
        assertTrue(HomeRoutes.extra(state, a).apps.isEmpty())
    }

    @Test
    fun timedRebootCreatedForAPhoneShowsItsNextRunAndIsListed() {
        val user = signIn()
        val pad = phone(user, "定时机")
        val from = host()
        // The setting screen takes target phones as a list of Long ids, hence toLong on the
        // equipment id.
        TimingRebootSettingActivity.start(from, listOf(pad.equipmentId.toLong()))
        val screen = startNext<TimingRebootSettingActivity>(from)
        // Completes with whatever rule the screen starts with, without choosing a time.
        screen.findViewById<View>(R.id.btn_complete).performClick()

        // The setting layout hiding is the cue that saving finished.
        assertTrue(settle { !screen.findViewById<View>(R.id.layout_setting).isShown })
        // single fails unless this user owns exactly one task, so exactly one must have been
        // created.
        val task = HomeRoutes.home(state).tasks.single { it.ownerId == user.userId }
        assertEquals(listOf(pad.equipmentId), task.targets)
        // The expected time is read from the saved rule's JSON, so the test doesn't depend on
        // which default the screen picks.
        val time = task.rule.get("time").asString
        val shown = screen.findViewById<TextView>(R.id.tv_next_fire_time).text.toString()
        // For example, a rule time of 08:30:00 needs shown text ending in 08:30:00; the message
        // puts both values into a failure report.
        assertTrue("$shown ends with $time", shown.endsWith(time))
        // The phone's fields from the backend must now flag the scheduled reboot.
        assertEquals(true, HomeRoutes.phoneFields(state, pad)["hasScheduledRebootTask"])

        screen.findViewById<View>(R.id.btn_view_task_list).performClick()
        val list = startNext<TimingRebootTaskListActivity>(screen)
        // The list is matched with the same formatted string resource the app uses for a task's
        // reboot time.
        assertTrue(settle { app.getString(R.string.timing_reboot_reboot_time, time) in texts(list.window.decorView) })
    }

    /** A timed reboot of [targets] with the schedule rule [rule] (JSON), as the server keeps it. */
    private fun task(user: BackendState.User, rule: String, vararg targets: BackendState.Phone) =
        HomeRoutes.TimingTask(state.nextId().toLong(), user.userId, "定时重启", 2, JsonParser.parseString(rule).asJsonObject,
            targets = targets.map { it.equipmentId }).also { t -> HomeRoutes.home(state).let { synchronized(it) { it.tasks += t } } }

    /**
     * Looked up anew on each call, so after a recreate it reads the new activity's list.
     */
    private fun rows(list: TimingRebootTaskListActivity) = list.findViewById<RecyclerView>(R.id.recycler_view)

    @Test
    fun theTaskListOpenedFromAPhoneListsOnlyThatPhonesTasks() {
        val user = signIn()
        val mine = phone(user, "本机")
        val other = phone(user, "别的机")
        // The two phones get different times, 08:30:00 and 09:45:00, so either time in the list
        // tells which phone's task is shown.
        task(user, """{"time":"08:30:00"}""", mine)
        task(user, """{"time":"09:45:00"}""", other)
        val from = host()
        // Starting with an equipment id limits the list to that phone; the other tests start it
        // without one.
        TimingRebootTaskListActivity.start(from, mine.equipmentId.toLong())
        val list = startNext<TimingRebootTaskListActivity>(from)
        assertTrue(settle { app.getString(R.string.timing_reboot_reboot_time, "08:30:00") in texts(list.window.decorView) })
        // Checked only after the first wait succeeds, so the list has loaded before the other
        // task's absence is asserted.
        assertFalse(app.getString(R.string.timing_reboot_reboot_time, "09:45:00") in texts(list.window.decorView))
    }

    @Test
    fun editingATaskWhoseRuleHasNoTimeOpensTheSettingScreen() {
        val user = signIn()
        val pad = phone(user, "无时机")
        // The rule is an empty JSON object, so the task has no time field at all.
        task(user, "{}", pad)
        val from = host()
        TimingRebootTaskListActivity.start(from)
        val list = startNext<TimingRebootTaskListActivity>(from)
        assertTrue(settle { rows(list).childCount == 1 })
        // A long press opens the edit/delete sheet, which is then found by its fragment tag.
        rows(list).getChildAt(0).performLongClick()
        settle(300)
        (list.supportFragmentManager.findFragmentByTag("TimingRebootEditDeleteDialog") as TimingRebootEditDeleteDialog)
            .requireView().findViewById<View>(R.id.tv_edit).performClick()
        // The class name is captured inside the settle condition because Robolectric's
        // nextStartedActivity removes the intent it returns, so a second read would give null.
        var started: String? = null
        assertTrue(settle { shadowOf(list).nextStartedActivity?.component?.className?.also { started = it } != null })
        assertEquals(TimingRebootSettingActivity::class.java.name, started)
    }

    @Test
    fun theEditSheetOfARebuiltTaskListClosesInsteadOfCrashing() {
        val user = signIn()
        task(user, """{"time":"07:00:00"}""", phone(user, "旋转机"))
        val from = host()
        TimingRebootTaskListActivity.start(from)
        // Unlike startNext, controller keeps the activity controller, which the test needs to
        // recreate the activity.
        val screen = controller(TimingRebootTaskListActivity::class.java, shadowOf(from).nextStartedActivity)
        assertTrue(settle { rows(screen.get()).childCount == 1 })
        rows(screen.get()).getChildAt(0).performLongClick()
        assertTrue(settle { screen.get().supportFragmentManager.findFragmentByTag("TimingRebootEditDeleteDialog") != null })

        // recreate destroys and rebuilds the activity as on a configuration change.
        screen.recreate()
        settle(500)
        // screen.get() now returns the rebuilt activity, whose fragment manager must no longer
        // hold the sheet.
        assertNull(screen.get().supportFragmentManager.findFragmentByTag("TimingRebootEditDeleteDialog"))
    }
}
