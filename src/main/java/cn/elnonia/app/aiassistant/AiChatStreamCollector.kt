/*
 * Collects the event stream of one chat turn into a caller-owned buffer, then turns the final text
 * into an IntentResult and ResolveAction handed to onResolved on the main thread. The Ref holders
 * are shared with the caller: resolved blocks a second resolution, while failedReason and
 * sessionInvalidByCode carry failure details back out. A tool result that looks like protocol JSON
 * can resolve the turn early, and a later Completed then does nothing. Otherwise Completed parses
 * the whole buffer, falls back to a plain reply on parse failure, or reports, saves the QA pair in
 * the background and resolves.
 */
package cn.elnonia.app.aiassistant

import android.util.Log

import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

/**
 * 流式对话的事件采集器：累计原始 delta、处理工具两阶段事件、
 * 在 [ChatEvent.Completed] 时解析最终协议并 resolve。
 */
internal class AiChatStreamCollector(
    private val rawBuf: StringBuilder,
    private val clientSessionId: String,
    private val msgId: String,
    private val targetEquipmentId: String?,
    private val session: AiSessionBinding,
    private val onProgress: ((AiChatProgressStage) -> Unit)?,
    /** 通过 ref 将失败原因回传给外部调用点。 */
    private val failedReason: Ref.ObjectRef<String?>,
    /** 一旦 resolve 完成即置 true。 */
    private val resolved: Ref.BooleanRef,
    private val qaId: String,
    private val isVoice: Boolean,
    private val controller: AiChatController,
    /** 会话失效标志：按错误码在 Failed 事件回调里置位。 */
    private val sessionInvalidByCode: Ref.BooleanRef,
    private val onResolved: (IntentResult, ResolveAction) -> Unit,
    private val token: String,
    private val rawUserInput: String,
) : FlowCollector<ChatEvent> {
    /**
     * Events are handled one at a time in arrival order; Delta only grows rawBuf, so nothing
     * resolves before a protocol-like tool result or Completed arrives.
     */
    override suspend fun emit(value: ChatEvent) {
        when (value) {
            is ChatEvent.Delta -> {
                rawBuf.append(value.text)
            }
            is ChatEvent.Tool -> {
                Log.i(TAG, "AI 工具开始: name=${value.name}")
                Reporter.fire(
                    REvent.ON_EVENT_AI_TOOL_CALL(
                        sessionId = clientSessionId,
                        msgId = msgId,
                        toolName = value.name,
                        targetCloudPhoneId = targetEquipmentId ?: session.equipmentId,
                    )
                )
                // The callback runs on Dispatchers.Main inside withContext, so emit suspends until
                // the UI callback returns before the next event is taken.
                onProgress?.let { cb ->
                    withContext(Dispatchers.Main) { cb(AiChatProgressStage.EXECUTING) }
                }
            }
            is ChatEvent.ToolResult -> {
                Log.i(TAG, "AI 工具结果: success=${value.success} result=${value.result.take(1600)}")
                Reporter.fire(
                    REvent.ON_EVENT_AI_TOOL_RESULT(
                        sessionId = clientSessionId,
                        msgId = msgId,
                        success = value.success,
                    )
                )
                onProgress?.let { cb ->
                    withContext(Dispatchers.Main) { cb(AiChatProgressStage.RETURNING) }
                }
                // 仅当工具结果本身像协议 JSON 时才并入原始缓冲并尝试提前 resolve；其余文本丢弃。
                val raw = value.result.takeIf { controller.looksLikeAiProtocolJson(it) }
                // The raw text is appended even after an earlier resolution, but a resolve attempt
                // is made only while resolved is still false.
                if (raw != null) {
                    rawBuf.append(raw)
                    if (!resolved.element) {
                        val parsed = controller.resolveProtocolRaw(raw, onResolved)
                        // resolved flips only when resolveProtocolRaw reports success; a false
                        // result leaves the turn open for Completed to parse the buffer, which now
                        // includes this JSON.
                        if (parsed) resolved.element = true
                    }
                }
            }
            ChatEvent.Interrupted -> {
                // Only the reason is recorded; resolved is untouched, so a Completed arriving
                // afterwards can still resolve the turn.
                failedReason.element = "已中断"
            }
            is ChatEvent.Completed -> {
                // After an early resolution, Completed skips parsing, reporting and the QA save
                // entirely.
                if (resolved.element) return
                // Completed text is used only when the buffer is still blank and the text looks
                // like protocol JSON; if deltas already filled rawBuf, value.text is ignored so
                // the same answer is not appended twice.
                val full = when {
                    value.text != null && controller.isBlank(rawBuf) && controller.looksLikeAiProtocolJson(value.text) ->
                        value.text
                    else -> null
                }
                full?.let { rawBuf.append(it) }
                onProgress?.let { cb ->
                    withContext(Dispatchers.Main) { cb(AiChatProgressStage.RETURNING) }
                }
                val rawFull = rawBuf.toString()
                Log.i(TAG, "AI 完成原始返回: ${rawFull.take(1600)}")
                // The parsed string is everything collected so far, for example streamed deltas
                // followed by an appended protocol tool result.
                val result = AiIntentParser.parse(rawFull)
                Reporter.fire(
                    REvent.ON_EVENT_AI_INTENT_PARSED(
                        sessionId = clientSessionId,
                        msgId = msgId,
                        intent = result.intent,
                        confidence = result.confidence,
                    )
                )
                // This fallback resolves with a plain reply but fires neither the answer-show nor
                // the QA-save report and does not save the pair.
                if (result.isProtocolParseFailure) {
                    Log.w(TAG, "AI 协议解析失败，回退为纯文本回复: raw=${rawFull.take(400)}")
                    val plain = AiIntentParser.asPlainReply(rawFull)
                    val action = AiIntentResolver.resolve(plain)
                    resolved.element = true
                    withContext(Dispatchers.Main) { onResolved(plain, action) }
                    return
                }
                val action = AiIntentResolver.resolve(result)
                // resolved is set before the switch to the main thread, so it is already true when
                // onResolved runs.
                resolved.element = true
                Reporter.fire(
                    REvent.ON_EVENT_AI_ANSWER_SHOW(
                        sessionId = clientSessionId,
                        msgId = msgId,
                        answerType = result.type,
                    )
                )
                Reporter.fire(
                    REvent.ON_EVENT_AI_QA_PAIR_SAVE(
                        qaId = qaId,
                        sessionId = clientSessionId,
                        msgId = msgId,
                        intent = result.intent,
                        isVoice = isVoice,
                    )
                )
                // The save is launched in the controller's scope and not awaited; onResolved below
                // runs without waiting for it to finish.
                controller.scope.launch(Dispatchers.IO) {
                    controller.saveQaPair(
                        token = token, qaId = qaId, clientSessionId = clientSessionId,
                        msgId = msgId, userInput = rawUserInput,
                        isVoice = isVoice,
                        targetEquipmentId = targetEquipmentId, session = session,
                    )
                }
                withContext(Dispatchers.Main) { onResolved(result, action) }
            }
            is ChatEvent.Failed -> {
                Log.w(TAG, "AI 流失败: ${value.reason} (code=${value.code})")
                failedReason.element = value.reason
                // A later Failed overwrites failedReason; the session flag is only ever set here,
                // never cleared.
                if (value.code in AiChatController.SESSION_INVALID_CODES) sessionInvalidByCode.element = true
            }
        }
    }

    private companion object {
        const val TAG = "AiChatController"
    }
}
