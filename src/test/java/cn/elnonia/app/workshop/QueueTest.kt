/*
 * Drives the workshop tab's queue flows under Robolectric against the shared StandInBackend, then
 * checks the queues that backend recorded in state.ai. Each UI test signs in, seeds phones or
 * workflows straight into state, opens the workshop and steps through its dialogs with
 * tapInDialog, which waits for each label before tapping it. The backend is started once for the
 * class, before any test signs in, and every assertion reads its state rather than the screen
 * alone.
 */
package cn.elnonia.app.workshop

import android.widget.EditText
import cn.elnonia.app.home.HomeTestKit.phone
import cn.elnonia.app.home.HomeTestKit.signIn
import cn.elnonia.app.home.HomeTestKit.state
import cn.elnonia.app.home.HomeTestKit.tapText
import cn.elnonia.app.home.HomeTestKit.texts
import cn.elnonia.app.home.HomeTestKit.views
import cn.elnonia.app.workshop.WorkshopTestKit.await
import cn.elnonia.app.workshop.WorkshopTestKit.dialog
import cn.elnonia.app.workshop.WorkshopTestKit.openWorkshop
import cn.elnonia.app.workshop.common.WorkshopBusinessErrorText
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.backend.HomeRoutes
import standin.backend.StandInBackend
import standin.backend.ai
import standin.backend.workshop

/** Queues from the workshop home: a saved queue template run on a phone, a queue held back from phones without the app, and the text for a scheduled time in the past. */
@RunWith(RobolectricTestRunner::class)
class QueueTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // Only the shared instance is touched, so every test in the class talks to the same
            // backend state.
            StandInBackend.shared()
        }
    }

    /** Taps [text] in the dialog on top once it shows it. */
    private fun tapInDialog(text: String) {
        // Dialogs open asynchronously, so tapping at once could hit the previous dialog or none.
        // The check looks only at the dialog dialog() returns, so a label elsewhere does not
        // count.
        await(text) { dialog()?.let { texts(it.window!!.decorView).contains(text) } == true }
        tapText(dialog()!!.window!!.decorView, text)
    }

    @Test
    fun aTemplateIsSavedInTheLibraryAndRunOnAPhone() {
        val me = signIn()
        val pad = phone(me, "一号机")
        // Two workflows are seeded so the test can show that the queue follows the picker's order,
        // not the order of the taps.
        val flows = listOf(state.ai.addWorkflow(me, "日常", listOf("签到")), state.ai.addWorkflow(me, "深渊", listOf("挑战")))
        val (_, tab) = openWorkshop()
        tab.binding.entryTemplateLibrary.performClick()
        tapInDialog("新建编排模板")
        // single() fails the test unless the new-template dialog shows exactly one text field.
        views(dialog()!!.window!!.decorView).filterIsInstance<EditText>().single().setText("每日任务")
        tapInDialog("执行顺序")
        tapInDialog("日常")
        // The queue runs in the picker's list order (newest first; the stand-in's ties keep the seeding order).
        val listed = texts(dialog()!!.window!!.decorView).filter { it == "日常" || it == "深渊" }.map { n -> flows.single { it.name == n }.id }
        tapInDialog("深渊")
        tapInDialog("确定")
        tapInDialog("保存")
        tapInDialog("运行")
        tapInDialog("一号机")
        tapInDialog("确定")

        // The queue is made on the backend after the dialogs close, so the test polls for it
        // first; single() then also checks that this user has only one queue.
        await("the queue") { state.ai.queues.values.any { it.userId == me.userId } }
        val queue = state.ai.queues.values.single { it.userId == me.userId }
        assertEquals("每日任务", queue.name)
        assertEquals(listed, queue.workflows.map { it.id })
        // distinct() reduces the tasks to their phones, so the check holds however many tasks the
        // two workflows made, as long as all are on the chosen phone.
        assertEquals(listOf(pad.padCode), queue.tasks.map { it.phone.padCode }.distinct())
        // The card joins the queue label and the template name, so it shows the list refreshed
        // after the run.
        await("the queue card") { texts(tab.binding.recyclerView).any { it == "队列 · 每日任务" } }
    }

    @Test
    fun aQueueGoesOnlyToThePhonesThatHaveTheAppItNeeds() {
        val me = signIn()
        val withApp = phone(me, "一号机")
        phone(me, "二号机")
        // Only the first phone gets the game package, so the second is the one the queue should
        // leave out.
        HomeRoutes.extra(state, withApp).apps += "com.example.game" to "示例游戏"
        val flow = state.ai.addWorkflow(me, "刷本", listOf("进入副本")).also { it.gamePkg = "com.example.game" }
        state.workshop.extra(flow).cabinConfigId = withApp.configId
        val (_, tab) = openWorkshop()
        tab.binding.shortcutQueue.performClick()
        tapInDialog("模板（按顺序执行）")
        tapInDialog("刷本")
        tapInDialog("确定")
        tapInDialog("云机")
        tapInDialog("一号机")
        tapInDialog("二号机")
        tapInDialog("确定")
        tapInDialog("立即下发")
        // The warning must name both the phone without the app and the package it lacks before the
        // narrower option is offered.
        await("the warning") { dialog()?.let { texts(it.window!!.decorView).any { t -> t.contains("二号机") && t.contains("com.example.game") } } == true }
        tapInDialog("仅用 1 台已安装的云机")

        await("the queue") { state.ai.queues.values.any { it.userId == me.userId } }
        // Exactly one task, on the phone with the app; a task for the second phone would lengthen
        // the list and fail the check.
        assertEquals(listOf(withApp.padCode), state.ai.queues.values.single { it.userId == me.userId }.tasks.map { it.phone.padCode })
    }

    @Test
    fun aScheduledTimeInThePastIsToldAsSuch() {
        // Checks the text mapping alone: the prefix, a full-width colon, then the text for that
        // error code.
        assertEquals("创建失败：定时时间必须晚于当前", WorkshopBusinessErrorText.withPrefix("创建失败", "ONCE_AT_REQUIRED_OR_IN_PAST"))
    }
}
