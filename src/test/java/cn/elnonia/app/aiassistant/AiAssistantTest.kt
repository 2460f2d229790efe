/*
 * Exercises the AI assistant panel end to end. Each test clears the device's saved values, signs
 * in through HomeTestKit, adds one phone, opens the panel and picks that phone as the default
 * device. Questions go through the panel's text field and send button. settle waits up to the
 * given milliseconds for replies to show, and checks on the backend's ai state lock it, because
 * the backend writes that state from other threads.
 */
package cn.elnonia.app.aiassistant

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.elnonia.app.home.HomeTestKit.phone
import cn.elnonia.app.home.HomeTestKit.settle
import cn.elnonia.app.home.HomeTestKit.signIn
import cn.elnonia.app.home.HomeTestKit.state
import cn.elnonia.app.home.HomeTestKit.tapText
import cn.elnonia.app.home.HomeTestKit.views
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.backend.AiState
import standin.backend.BackendState
import standin.backend.StandInBackend
import standin.backend.ai

/**
 * The AI float ball on an app screen (joined by AiFloatService.syncInApp, as MainActivity does): its default
 * device, a chat over the stand-in's /ws/chat, a workflow the question names run and followed to its end, and a
 * running task stopped from the panel.
 */
@RunWith(RobolectricTestRunner::class)
class AiAssistantTest {
    /**
     * The backend is only made to start here; the tests reach its state through HomeTestKit.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    private lateinit var me: BackendState.User
    private lateinit var screen: Activity

    @Before
    fun openAssistant() {
        // The store is cleared before signing in, so no default device or model left by an earlier
        // test carries over.
        AiTestKit.freshDevice()
        me = signIn()
        phone(me, "工作机")
        screen = AiTestKit.openPanel()
        // The chooser's rows load asynchronously, so the test waits for the phone's row before
        // tapping it.
        tapText(panel(), "默认云机：未选择")
        settle { shown("默认分组 · 工作机") }
        tapText(panel(), "默认分组 · 工作机")
    }

    /**
     * The panel is attached to the screen's window, so every search starts from its decor view.
     */
    private fun panel(): View = screen.window.decorView

    private fun shown(text: String) = AiTestKit.shown(screen, text)

    private fun ask(text: String) {
        // single() fails if the panel shows anything other than exactly one text field; the send
        // button is found by its content description.
        views(panel()).filterIsInstance<EditText>().single().setText(text)
        views(panel()).first { it.contentDescription == "发送" }.performClick()
    }

    @Test
    fun chatsOverTheStreamAndStartsANewSessionWhenTheOldOneIsArchived() {
        assertTrue(shown("默认云机：工作机"))
        ask("今天先做什么")
        assertTrue(settle(8000) { shown("你问的是「今天先做什么」。你的账号下有 1 台云机。") })
        val first = synchronized(state.ai) { state.ai.sessions.values.single { it.userId == me.userId } }
        assertEquals(listOf("今天先做什么"), first.turns.map { it.first })

        // The session is marked archived on the backend side, so the next question must open a new
        // session rather than reuse this one.
        first.archived = true
        tapText(panel(), "继续提问")
        ask("再说一遍")
        assertTrue(settle(8000) { shown("你问的是「再说一遍」。") })
        val sessions = synchronized(state.ai) { state.ai.sessions.values.filter { it.userId == me.userId } }
        // Two sessions now exist for the user, and the newest holds only the second question.
        assertEquals(2, sessions.size)
        assertEquals(listOf("再说一遍"), sessions.last().turns.map { it.first })
    }

    @Test
    fun feedbackIsRecordedAgainstTheAnsweredQuestion() {
        ask("云机能挂机多久")
        assertTrue(settle(8000) { shown("有帮助") })
        tapText(panel(), "有帮助")
        assertTrue(settle { shown("感谢反馈") })
        // Feedback is sent asynchronously, so the test waits until a "like" entry reaches the
        // backend.
        assertTrue(settle { synchronized(state.ai) { state.ai.feedback.any { it["feedbackType"] == "like" } } })
        // The feedback's qaId must name the stored record of the question that was answered.
        val qa = synchronized(state.ai) { state.ai.qa.getValue(state.ai.feedback.last()["qaId"] as String) }
        assertEquals("云机能挂机多久", qa["question_raw"])
    }

    @Test
    fun runsTheWorkflowTheQuestionNamesAndFollowsItToTheEnd() {
        val workflow = state.ai.addWorkflow(me, "每日签到", listOf("打开应用", "点击签到", "返回桌面"))
        ask("帮我跑一下每日签到")
        assertTrue(settle(8000) { shown("找到可执行的工作流") })
        tapText(panel(), "每日签到")
        // The longer wait covers the three steps running one after another.
        assertTrue(settle(12000) { shown("结果：success") })
        assertTrue(shown("步骤 3 返回桌面：success"))
        val task = synchronized(state.ai) { state.ai.tasks.values.single { it.workflow == workflow } }
        assertEquals("success", task.status)
        assertEquals(state.phones(me).single().padCode, task.phone.padCode)
    }

    /** Asks for a 40-step workflow, runs it from the panel and waits until it shows as running. */
    private fun startALongTask() {
        // Forty steps keep the task running long enough for the test to act on it while it is
        // still in progress.
        state.ai.addWorkflow(me, "长时间挂机", List(40) { "挂机 ${it + 1}" })
        ask("开始长时间挂机")
        assertTrue(settle(8000) { shown("找到可执行的工作流") })
        tapText(panel(), "长时间挂机")
        assertTrue(settle(8000) { shown("任务已开始（running）") })
    }

    @Test
    fun aRunningTaskIsStoppedFromThePanel() {
        startALongTask()
        tapText(panel(), "停止")
        assertTrue(settle { shown("已停止任务") })
        val task: AiState.Task = synchronized(state.ai) { state.ai.tasks.values.single { it.userId == me.userId } }
        assertEquals("aborted", task.status)
    }

    @Test
    fun aPanelCollapsedWhileTheDevicesLoadStaysCollapsed() {
        // This opens the device chooser and collapses the panel at once, while the device list is
        // still loading.
        views(panel()).first { (it as? TextView)?.text == "默认云机：工作机" }.performClick()
        views(panel()).first { it.contentDescription == "收起" }.performClick()
        settle(1500)
        // After the load has had time to finish, the chooser's title must not have reappeared.
        assertFalse(shown("选择 AI 默认云机"))
    }

    @Test
    fun aNewQuestionIsNotOverwrittenByTheLastTasksProgress() {
        startALongTask()
        ask("今天先做什么")
        assertTrue(settle(8000) { shown("你问的是「今天先做什么」") })
        // A further 1.5 seconds gives the running task's progress time to arrive; the reply must
        // still be the one shown.
        settle(1500)
        assertTrue(shown("你问的是「今天先做什么」"))
    }
}
