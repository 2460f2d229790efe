/*
 * Covers the workshop tab's lists and actions under Robolectric against StandInBackend: my
 * workflows beside the community's, editing one in its dialog, running one on a picked phone, and
 * the notifications list of running and finished tasks. Tests seed workflows and tasks straight
 * into state.ai, open the tab, switch sub-tabs by clicking their bindings, and wait for the
 * RecyclerView's texts to match the backend. Task progress comes from AiState: a task is started
 * with a past start time and tick() advances it, both inside the state.ai lock.
 */
package cn.elnonia.app.workshop

import android.app.AlertDialog
import android.os.Looper
import android.widget.EditText
import cn.elnonia.app.activity.CvmGalnoLixActivity
import cn.elnonia.app.home.HomeTestKit.app
import cn.elnonia.app.home.HomeTestKit.lastToast
import cn.elnonia.app.home.HomeTestKit.phone
import cn.elnonia.app.home.HomeTestKit.settle
import cn.elnonia.app.home.HomeTestKit.signIn
import cn.elnonia.app.home.HomeTestKit.state
import cn.elnonia.app.home.HomeTestKit.tapText
import cn.elnonia.app.home.HomeTestKit.texts
import cn.elnonia.app.home.HomeTestKit.views
import cn.elnonia.app.workshop.WorkshopTestKit.await
import cn.elnonia.app.workshop.WorkshopTestKit.dialog
import cn.elnonia.app.workshop.WorkshopTestKit.next
import cn.elnonia.app.workshop.WorkshopTestKit.openWorkshop
import com.belbelio.armcloudsdk.GalnoLixEngine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.backend.AiState
import standin.backend.StandInBackend
import standin.backend.ai
import standin.backend.workshop

/** The workshop tab: my workflows and the community's, editing one, running one, and the real-time tasks. */
@RunWith(RobolectricTestRunner::class)
class WorkflowListTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    @After
    fun stop() = GalnoLixEngine.stop()

    @Test
    fun myWorkflowsAndTheCommunitysAreListedAndOneIsAddedToMine() {
        val me = signIn()
        state.ai.addWorkflow(me, "每日签到", listOf("打开", "签到"))
        // The community workflow belongs to another registered user, so it must stay out of my
        // list.
        state.workshop.preset(state.registerOrGet("10000000001"), "领取体力", listOf("打开", "领取"))
        val (_, tab) = openWorkshop()
        tab.binding.tabTasks.performClick()
        await("my workflows") { texts(tab.binding.recyclerView).contains("每日签到") }
        // Checked right after my list has loaded, so an absence here is not just a list still
        // loading.
        assertFalse(texts(tab.binding.recyclerView).contains("领取体力"))

        tab.binding.tabCommunityWorks.performClick()
        await("the community") { texts(tab.binding.recyclerView).contains("领取体力") }
        tapText(tab.binding.recyclerView, "添加到我的任务")
        // Adding leaves my workflow, the added one and the 已添加 mark in the list, with one
        // subscription stored for me.
        await("added to mine") { texts(tab.binding.recyclerView).containsAll(listOf("每日签到", "领取体力", "已添加")) }
        assertEquals(1, state.workshop.subscriptions[me.userId]?.size)
    }

    @Test
    fun editingRenamesTheWorkflowAndAStepAndConfirmsIt() {
        val me = signIn()
        // Seeded as a draft so the save can be seen to confirm it runnable.
        val flow = state.ai.addWorkflow(me, "签到", listOf("打开游戏", "点击签到"), draft = true)
        val (_, tab) = openWorkshop()
        tab.binding.tabTasks.performClick()
        await("my workflows") { texts(tab.binding.recyclerView).contains("签到") }
        tapText(tab.binding.recyclerView, "编辑")
        val editor = dialog()!!
        // The step count shows once the steps load; reading the fields before that could miss the
        // step inputs.
        await("the steps") { texts(editor.window!!.decorView).contains("共 2 个步骤") }
        val inputs = views(editor.window!!.decorView).filterIsInstance<EditText>()
        // The first field is the workflow name; a step field is found by its current text, not its
        // position.
        inputs[0].setText("每日签到")
        inputs.first { it.text.toString() == "点击签到" }.setText("领取签到奖励")
        tapText(editor.window!!.decorView, "保存并确认可执行")

        await("saved") { !editor.isShowing }
        assertEquals("每日签到", flow.name)
        assertEquals(listOf("打开游戏", "领取签到奖励"), flow.steps)
        assertFalse("confirmed runnable", flow.draft)
    }

    @Test
    fun aWorkflowRunsOnThePickedPhoneFromTheControlScreen() {
        val me = signIn()
        val pad = phone(me, "一号机")
        state.ai.addWorkflow(me, "每日签到", listOf("打开", "签到"))
        GalnoLixEngine.prepare(app, null)
        val (_, tab) = openWorkshop()
        tab.binding.tabTasks.performClick()
        await("my workflows") { texts(tab.binding.recyclerView).contains("每日签到") }
        // findViewById returns the first btnRun in the list, here the only workflow's.
        tab.binding.recyclerView.findViewById<android.view.View>(cn.elnonia.app.R.id.btnRun)!!.performClick()
        await("the phone picker") { dialog()?.let { texts(it.window!!.decorView).contains("一号机") } == true }
        tapText(dialog()!!.window!!.decorView, "一号机")
        tapText(dialog()!!.window!!.decorView, "开始执行")

        val screen = next(null, CvmGalnoLixActivity::class.java)
        await("the task", 20_000) { state.ai.tasks.values.any { it.userId == me.userId } }
        val task = state.ai.tasks.values.single { it.userId == me.userId }
        assertEquals(pad.padCode, task.phone.padCode)
        // A run started from this list is stored with source manual.
        assertEquals("manual", task.source)
        await("the run bar") { texts(screen.window.decorView).any { it.contains("每日签到") } }
    }

    @Test
    fun aRunningTaskIsShownLiveAndCanBeStopped() {
        val me = signIn()
        val pad = phone(me, "一号机")
        // Fifty steps keep the task running long enough to be seen and stopped.
        val flow = state.ai.addWorkflow(me, "刷副本", List(50) { "第 $it 关" })
        // Started at the current time, so no step has finished when the list first loads.
        val task = synchronized(state.ai) { state.ai.newTask(me, flow, pad, 0, "schedule").also { state.ai.start(it, System.currentTimeMillis()) } }
        val (main, tab) = openWorkshop()
        tab.binding.tabNotifications.performClick()
        await("the running task") { texts(tab.binding.recyclerView).contains("刷副本") }
        assertTrue(texts(tab.binding.recyclerView).any { it.startsWith("执行中") && it.contains("一号机") })

        tapText(tab.binding.recyclerView, "终止")
        tapText(dialog()!!.window!!.decorView, "停止")
        // The backend marks the task aborted once the stop request reaches it.
        await("stopped") { task.status == "aborted" }
        // Lets the toast post before lastToast reads it.
        settle(500)
        assertEquals("终止请求已发送", lastToast())
        assertTrue(texts(tab.binding.recyclerView).any { it.startsWith("已终止") })
        main.finish()
    }

    @Test
    fun aFinishedRunKeepsItsOwnStepCountAfterAStepIsDeleted() {
        val me = signIn()
        val pad = phone(me, "一号机")
        val flow = state.ai.addWorkflow(me, "五步签到", List(5) { "第 $it 步" })
        synchronized(state.ai) {
            // Starting six step lengths ago puts a five-step run past its end, so tick() finishes
            // it at 5 of 5.
            state.ai.start(state.ai.newTask(me, flow, pad, 0, "manual"), System.currentTimeMillis() - 6 * AiState.STEP_MS)
            state.ai.tick()
        }
        flow.steps = flow.steps.drop(1) // the workflow as saved after one of its steps is deleted
        val (main, tab) = openWorkshop()
        tab.binding.tabNotifications.performClick()
        await("the finished run") { texts(tab.binding.recyclerView).contains("五步签到") }
        // The row keeps the run's own count of five, though the workflow now has four steps.
        assertTrue(texts(tab.binding.recyclerView).toString(), texts(tab.binding.recyclerView).any { it.startsWith("已完成 · 5/5 步 · 100%") })
        main.finish()
    }

    @Test
    fun aTabShowsItsListAsItNowStandsWhenItIsOpened() {
        val me = signIn()
        val pad = phone(me, "一号机")
        val flow = state.ai.addWorkflow(me, "签到", listOf("打开", "签到"))
        val (main, tab) = openWorkshop()
        // The home strip loads first, so the rename later shows whether 首页 reloads when it is
        // opened again.
        await("the home strip") { texts(tab.binding.stripRecycler).contains("签到") }
        tab.binding.tabTasks.performClick()
        await("my workflows") { texts(tab.binding.recyclerView).contains("签到") }
        tab.binding.recyclerView.findViewById<android.view.View>(cn.elnonia.app.R.id.btnMore)!!.performClick()
        shadowOf(dialog() as AlertDialog).clickOnItem(0) // 重命名
        val rename = dialog() as AlertDialog
        views(rename.window!!.decorView).filterIsInstance<EditText>().single().setText("每日签到")
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await("renamed") { flow.name == "每日签到" }

        tab.binding.tabHome.performClick()
        await("the new name on 首页") { texts(tab.binding.stripRecycler).contains("每日签到") }
        synchronized(state.ai) {
            // Three step lengths back is enough for tick() to finish the two-step run.
            state.ai.start(state.ai.newTask(me, flow, pad, 0, "manual"), System.currentTimeMillis() - 3 * AiState.STEP_MS)
            state.ai.tick()
        }
        tab.binding.tabNotifications.performClick()
        // The main looper's clock stands still meanwhile, so the notifications' 5 s poll can't be what loads it.
        val end = System.currentTimeMillis() + 10_000
        // Idles the main looper and sleeps in turns for up to 10 s, so answers arriving from other
        // threads are handled.
        while (!texts(tab.binding.recyclerView).contains("每日签到") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("the finished run on 通知", texts(tab.binding.recyclerView).contains("每日签到"))
        main.finish()
    }
}
