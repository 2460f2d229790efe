/*
 * Tests the chat's rules without any UI. stream pushes raw wire frames through
 * AiChatClient.parseFrame into an AiChatStreamCollector and records every intent and action it
 * resolves, the failure it reports and whether it marked the session invalid. resolve runs a raw
 * reply through AiIntentParser and then AiIntentResolver. The last test reads the body
 * AiChatClient sends to a local MockWebServer.
 */
package cn.elnonia.app.aiassistant

import cn.elnonia.app.home.HomeTestKit.settle
import com.google.gson.JsonParser
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.backend.StandInBackend

/** The rules under the chat: how a streamed turn is assembled, and how a reply resolves to what the panel does. */
@RunWith(RobolectricTestRunner::class)
class AiChatRulesTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    /**
     * Turn holds what one turn left behind: the resolved pairs in order, the failure message or
     * null, and the session-invalid flag.
     */
    private class Turn(val resolved: List<Pair<IntentResult, ResolveAction>>, val failed: String?, val sessionInvalid: Boolean)

    /** Feeds the wire frames through parseFrame to the controller's stream collector, as openChat's flow does. */
    private fun stream(vararg frames: String): Turn {
        val out = mutableListOf<Pair<IntentResult, ResolveAction>>()
        /**
         * The Ref holders are passed into the collector so it can write back the failure and the
         * invalid flag; stream reads them once the job ends.
         */
        val failed = Ref.ObjectRef<String?>()
        val invalid = Ref.BooleanRef()
        val controller = AiChatController(CoroutineScope(SupervisorJob() + Dispatchers.IO))
        /**
         * Of the collector's arguments, only the callback, failed and invalid are read back; the
         * rest are fixed values for a single turn.
         */
        val collector = AiChatStreamCollector(StringBuilder(), "cs", "m", null, AiSessionBinding("s", "u", "1"), null, failed,
            Ref.BooleanRef(), "qa", false, controller, invalid, { intent, action -> out += intent to action }, "", "问")
        /**
         * Frames that parseFrame turns into null are dropped, and the rest are emitted in order on
         * an IO thread.
         */
        val job = CoroutineScope(Dispatchers.IO).async { frames.mapNotNull(AiChatClient::parseFrame).forEach { collector.emit(it) } }
        /**
         * settle keeps the main looper running until the job completes, and await then rethrows
         * anything the job threw.
         */
        settle { job.isCompleted }
        runBlocking { job.await() }
        return Turn(out, failed.element, invalid.element)
    }

    private fun resolve(raw: String): ResolveAction = runBlocking { AiIntentResolver.resolve(AiIntentParser.parse(raw)) }

    @Test
    fun aStreamedTurnIsAssembledFromItsDeltasOrItsEnd() {
        // The completed frame's own text is ignored here, because the turn is read from its
        // deltas. The delta-less frame adds nothing, so the two pieces join into one reply.
        val deltas = stream(
            """{"type":"response.delta","delta":"{\"type\":\"reply\",\"reply_"}""",
            """{"type":"response.delta"}""",
            """{"type":"response.delta","delta":"to_user\":\"两台在线\"}"}""",
            """{"type":"response.completed","text":"{\"type\":\"reply\",\"reply_to_user\":\"不该用\"}"}""",
        )
        assertEquals(listOf("两台在线"), deltas.resolved.map { it.first.replyToUser })
        assertTrue(deltas.resolved.single().second is ResolveAction.ShowReply)

        // With no deltas, the completed frame's text is what the turn resolves from.
        val endOnly = stream("""{"type":"response.completed","text":"{\"type\":\"reply\",\"reply_to_user\":\"只在结尾\"}"}""")
        assertEquals("只在结尾", endOnly.resolved.single().first.replyToUser)

        // Deltas that hold no JSON are joined into one reply that is marked as a protocol
        // fallback.
        val plain = stream("""{"type":"response.delta","delta":"你好，"}""", """{"type":"response.delta","delta":"我在"}""", """{"type":"response.completed"}""")
        assertTrue(plain.resolved.single().first.isProtocolFallbackReply)
        assertEquals("你好，我在", plain.resolved.single().first.replyToUser)

        val tool = stream(
            """{"type":"response.tool","name":"device_restart"}""",
            """{"type":"response.toolResult","result":{"type":"task_result","reply_to_user":"已重启"},"success":true}""",
            """{"type":"response.completed"}""",
        )
        // The tool's result resolves the turn, and the completed frame after it does not resolve
        // it a second time.
        assertEquals("the tool's protocol result resolves the turn once", listOf("已重启"), tool.resolved.map { it.first.replyToUser })

        // An archived-session error resolves nothing: its message becomes the failure, and the
        // session is flagged invalid.
        val archived = stream("""{"type":"error","message":"SESSION_ARCHIVED: 会话已归档"}""")
        assertTrue(archived.resolved.isEmpty())
        assertEquals("SESSION_ARCHIVED: 会话已归档", archived.failed)
        assertTrue(archived.sessionInvalid)
    }

    @Test
    fun aReplyResolvesToWhatThePanelOffers() {
        // The JSON sits inside a fenced block after some prose. The suggestion with no id and the
        // one with no name are dropped, and the string "7" is read as the id 7.
        val fenced = resolve("好的：\n```json\n{\"type\":\"need_confirmation\",\"reply_to_user\":\"选一个\",\"params\":{\"suggestion_kind\":\"workflow\"," +
            "\"suggestions\":[{\"workflow_id\":\"7\",\"name\":\"签到\"},{\"name\":\"缺 id\"},{\"workflow_id\":9}]}}\n```")
        fenced as ResolveAction.MatchedWorkflows
        assertEquals(listOf(7L to "签到"), fenced.candidates.map { it.workflowId to it.name })

        // Of the two objects in the text, the later one is the one read.
        val lastObject = resolve("参考 {\"a\":1} 结论 {\"type\":\"reply\",\"reply_to_user\":\"好\"} 完")
        assertEquals("好", (lastObject as ResolveAction.ShowReply).intent.replyToUser)

        // The options merge in order: A and B from params, then C with its value c from slots. The
        // repeated B is skipped and D is added. E is left out, so four options remain.
        val options = resolve("{\"type\":\"need_confirmation\",\"action_label\":\"就这样\",\"params\":{\"options\":[\"A\",\"B\"]}," +
            "\"slots\":{\"choices\":[{\"label\":\"C\",\"value\":\"c\"},\"B\",\"D\",\"E\"]}}")
        options as ResolveAction.ClarifyWithOptions
        assertEquals(listOf("A", "B", "C", "D"), options.options.map { it.label })
        assertEquals("c", options.options[2].value)
        assertEquals("就这样", options.confirmText)

        // Asking to confirm an action makes the reply a continuation to confirm, while asking to
        // confirm the question stays a plain reply.
        assertTrue(resolve("{\"intent\":\"chitchat\",\"reply_to_user\":\"**请确认**是否重启这台云机\"}") is ResolveAction.ConfirmLlmContinuation)
        assertTrue(resolve("{\"intent\":\"chitchat\",\"reply_to_user\":\"请确认你的问题\"}") is ResolveAction.ShowReply)
        assertEquals(ResolveAction.OpenWorkshop("正在打开任务工坊..."), resolve("{\"intent\":\"open_workshop\"}"))
        assertTrue(AiIntentParser.parse("就是一段话").isProtocolParseFailure)
    }

    @Test
    fun aReplyFollowedByAnExplanationIsStillRead() {
        val trailing = resolve("{\"type\":\"reply\",\"reply_to_user\":\"两台在线\"}\n以上是查询结果。")
        assertEquals("两台在线", (trailing as ResolveAction.ShowReply).intent.replyToUser)
    }

    @Test
    fun anIntentParseCarriesItsQaId() = runBlocking {
        // The server answers with "{}" only so that the request's body can be captured.
        val server = MockWebServer().apply { enqueue(MockResponse().setBody("{}")); start() }
        AiChatClient.parseIntent(server.url("/").toString(), "t", "每日签到", null, null, null, "qa-1")
        val body = JsonParser.parseString(server.takeRequest().body.readUtf8()).asJsonObject
        server.shutdown()
        // The qa id passed to parseIntent must reach the request as qa_id.
        assertEquals("qa-1", body.get("qa_id")?.asString)
    }
}
