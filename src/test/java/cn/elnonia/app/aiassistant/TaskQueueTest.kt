/*
 * Checks AiChatClient's task, queue and template calls against the backend, as the signed-in user.
 * A queue is created or run from a template, then read back through listQueues, listTasks and
 * fetchPadsStatus, and controlled through queueAction until it ends and refuses further actions.
 * Workflows are added straight to the backend's ai state, and the token comes from UserManager
 * after sign-in.
 */
package cn.elnonia.app.aiassistant

import cn.elnonia.app.home.HomeTestKit.phone
import cn.elnonia.app.home.HomeTestKit.signIn
import cn.elnonia.app.home.HomeTestKit.state
import cn.elnonia.app.workshop.review.BizApiException
import com.galtator.user.UserManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.backend.StandInBackend
import standin.backend.ai

/** Task and queue monitoring and control, and queue templates, through AiChatClient's calls on the stand-in. */
@RunWith(RobolectricTestRunner::class)
class TaskQueueTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    /**
     * The base URL is read from AiChatConfig on each use.
     */
    private val base get() = AiChatConfig.BIZ_BASE_URL

    @Test
    fun aQueueIsListedAsOneCardAndRefusesActionsOnceEnded() = runBlocking {
        val me = signIn()
        val pads = listOf(phone(me, "一号"), phone(me, "二号"))
        // Twenty steps keep the queue running while it is listed and paused.
        val flows = listOf(state.ai.addWorkflow(me, "签到", List(20) { "签到 $it" }), state.ai.addWorkflow(me, "领奖", listOf("领取")))
        val token = UserManager.getCurrentUserToken()!!

        val queueId = AiChatClient.createQueue(base, token, "早间", "sequential", flows.map { it.id }, pads.map { it.padCode })
        assertTrue(queueId > 0)
        val card = AiChatClient.listQueues(base, token).single()
        assertEquals(queueId, card.cardKey)
        assertTrue(card.isQueueCard)
        assertEquals("running", card.status)
        assertEquals(pads.map { it.padName }, card.instances!!.map { it.instanceName })
        assertEquals(listOf("签到", "领奖"), card.workflowSteps!!.map { it.workflowName })
        // A queue's work shows only as its card; listTasks stays empty.
        assertTrue("a queue's tasks are not listed as single tasks", AiChatClient.listTasks(base, token).isEmpty())
        // Every phone in the queue reports busy with this queue's id.
        assertTrue(AiChatClient.fetchPadsStatus(base, token, pads.map { it.padCode }).all { it.isBusy && it.activeQueueId == queueId })

        AiChatClient.queueAction(base, token, queueId, "pause")
        assertEquals("paused", AiChatClient.listQueues(base, token).single().status)
        AiChatClient.queueAction(base, token, queueId, "cancel")
        assertEquals("aborted", AiChatClient.listQueues(base, token).single().status)
        // Once the queue is aborted, resume is refused with HTTP 409. The lambda is not
        // suspending, so the call runs inside its own runBlocking.
        val refused = assertThrows(BizApiException::class.java) { runBlocking { AiChatClient.queueAction(base, token, queueId, "resume") } }
        assertEquals(409, refused.httpCode)
    }

    @Test
    fun aTemplateIsSavedEditedAndRunAsAQueue() = runBlocking {
        val me = signIn()
        val pad = phone(me, "一号")
        val flows = listOf(state.ai.addWorkflow(me, "签到", listOf("签到")), state.ai.addWorkflow(me, "领奖", listOf("领取")))
        val token = UserManager.getCurrentUserToken()!!

        val templateId = AiChatClient.createQueueTemplate(base, token, "日常", flows.map { it.id }, "continue")
        // Only the name and the workflow order are changed; the failure rule set at creation must
        // stay "continue".
        AiChatClient.updateQueueTemplate(base, token, templateId, name = "每日日常", workflowIds = flows.reversed().map { it.id })
        val template = AiChatClient.listQueueTemplates(base, token).single()
        assertEquals("每日日常", template.name)
        assertEquals(flows.reversed().map { it.id }, template.workflowIds)
        assertEquals("continue", template.onStepFailure)

        val queueId = AiChatClient.runQueueTemplate(base, token, templateId, listOf(pad.padCode))
        val card = AiChatClient.listQueues(base, token).single()
        assertEquals(queueId, card.queueId)
        assertEquals("每日日常", card.queueLabel)
        // The queue's steps follow the template's reversed order.
        assertEquals(listOf("领奖", "签到"), card.workflowSteps!!.map { it.workflowName })

        AiChatClient.deleteQueueTemplate(base, token, templateId)
        assertTrue(AiChatClient.listQueueTemplates(base, token).isEmpty())
    }

    @Test
    fun tasksAreListedFromABaseUrlEndingInASlash() = runBlocking {
        signIn()
        // With a trailing slash on the base URL, the logged request path must still be the plain
        // tasks path.
        AiChatClient.listTasks("$base/", UserManager.getCurrentUserToken()!!)
        assertEquals("GET /clawcloud/api/tasks", StandInBackend.shared().logged.last { it.endsWith("/clawcloud/api/tasks") })
    }
}
