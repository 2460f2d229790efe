/*
 * Listens on the RtcWebSocket envelope flow from the moment the object is built and turns
 * clipboard messages into calls on the registered IMessageReceiver, while outgoing messages are
 * only logged. A coroutine launched in the given scope feeds each envelope to handleEnvelope. That
 * method filters by event and key, reads the text from the data object and hands it to the
 * listener. close cancels the coroutine and drops the listener.
 */
package com.galnolix.armrtc.v2.internal

import com.galnolix.armrtc.v2.innerapi.IMessageChannel
import com.galnolix.armrtc.v2.util.ArmLogUtil
import com.galnolix.armrtc.v2.ws.RtcEnvelope
import com.galnolix.armrtc.v2.ws.RtcWebSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * IMessageChannel（简化版：仅剪切板场景）。
 *
 * 发送：sendMessage 为 no-op，plex 不支持自定义消息通道。
 *
 * ## 接收路由
 * - roomBroadcast / userMessage + key="clipboard" → `data.content` →
 *   IMessageReceiver.onReceiveMessage(content)
 */
class MessageChannelServiceImpl(
    private val ws: RtcWebSocket,
    private val scope: CoroutineScope,
) : IMessageChannel {

    private companion object {
        private const val TAG = "MessageChannelImpl"
    }

    /**
     * Written by setMessageListener and read from the collecting coroutine, so it is volatile.
     * Envelopes that arrive while it is null are dropped.
     */
    @Volatile
    private var listener: IMessageChannel.IMessageReceiver? = null

    private var collectJob: Job? = null

    init {
        startCollect()
    }

    override fun setMessageListener(listener: IMessageChannel.IMessageReceiver?) {
        this.listener = listener
        ArmLogUtil.d(TAG, "setMessageListener registered=${listener != null} (plex 兼容模式：将 key=clipboard 同时映射到 onReceiveMessage)")
    }

    override fun sendMessage(
        type: Int,
        data: String,
        binderService: String,
        packageName: String,
    ) {
        // plex 不支持自定义消息通道，此处仅记录日志。
        ArmLogUtil.w(
            TAG,
            "sendMessage(type=$type, len=${data.length}, binder=$binderService, pkg=$packageName) " +
                    "no-op：plex 不支持自定义消息通道。剪切板请改用 IClipBoardServiceManager.sendClipBoardMessage。",
        )
    }

    /**
     * After close, no further envelopes reach any listener, and nothing in this class starts
     * collecting again.
     */
    fun close() {
        collectJob?.cancel()
        collectJob = null
        listener = null
    }

    // ======================================================================
    //  收
    // ======================================================================

    private fun startCollect() {
        // Cancels any earlier collector so that a second call would not leave two coroutines
        // reading the flow.
        collectJob?.cancel()
        collectJob = scope.launch {
            ws.envelopes.collect { env -> handleEnvelope(env) }
        }
    }

    /**
     * Every failed check returns silently. For example, event userMessage with key clipboard and
     * data {"content":"abc"} calls onReceiveMessage("abc"), while any other key, or empty content,
     * does nothing.
     */
    internal fun handleEnvelope(env: RtcEnvelope) {
        val isMsg = env.event == "roomBroadcast" ||
                env.event == "userMessage"
        if (!isMsg) return
        val payload = env.payload as? JsonObject ?: return

        // 过滤 key：当前只分发剪切板
        val key = (payload["key"] as? JsonPrimitive)?.contentOrNull ?: return
        if (key != "clipboard") return

        val data = parseDataObject(payload) ?: return

        val content = (data["content"] as? JsonPrimitive)?.contentOrNull ?: return
        if (content.isEmpty()) return
        // A throwing listener is logged and swallowed, so the exception does not escape into the
        // collecting coroutine.
        listener?.let { l ->
            runCatching { l.onReceiveMessage(content) }
                .onFailure { ArmLogUtil.w(TAG, "onReceiveMessage listener threw: ${it.message}") }
        }
    }

    /** 兼容 `data` 字段为 JSON 对象或 JSON 字符串两种形态 */
    private fun parseDataObject(payload: JsonObject): JsonObject? {
        // Data sent as a JSON string is parsed a second time. A string that fails to parse, or
        // that is not an object, yields null.
        val dataEl: JsonElement = payload["data"] ?: return null
        return when (dataEl) {
            is JsonObject -> dataEl
            is JsonPrimitive -> {
                val s = dataEl.contentOrNull ?: return null
                runCatching { Json.parseToJsonElement(s) as? JsonObject }.getOrNull()
            }
            else -> null
        }
    }
}
