/*
 * Bridges clipboard text and the cloud soft-keyboard state over the RTC web socket. On
 * construction it starts a coroutine that collects ws.envelopes, and it passes roomBroadcast and
 * userMessage envelopes to the clipboard or inputState handler according to their payload key.
 * Those handlers unwrap the data field and notify the registered callbacks. Outgoing text reaches
 * ws.sendRoomMessage in three ways: manual sendClipBoardMessage, a one-off sync of the current
 * system clipboard, or an OnPrimaryClipChangedListener that stays registered while local sync is
 * enabled. Two volatile flags gate each direction, lastSentText suppresses resending identical
 * auto-synced text, and close() unregisters the system listener and stops collection.
 */
package com.galnolix.armrtc.v2.internal

import com.galnolix.armrtc.v2.innerapi.IClipBoardListener
import com.galnolix.armrtc.v2.innerapi.IClipBoardServiceManager
import com.galnolix.armrtc.v2.innerapi.IStreamListener
import com.galnolix.armrtc.v2.util.ArmLogUtil
import com.galnolix.armrtc.v2.ws.RoomMessage
import com.galnolix.armrtc.v2.ws.RtcEnvelope
import com.galnolix.armrtc.v2.ws.RtcWebSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull

/**
 * 剪贴板 / 焦点变化的实际实现 — plex WS 双向通道。
 *
 * ## 数据流对照
 *
 * | 通道 | 方向 | 信封 key | 触发 | 业务方 hook |
 * |---|---|---|---|---|
 * | 1 | 本地 → 云 | `clipboard` | 本地系统剪切板变化（自动监听）/ 业务方调 sendClipBoardMessage | (自动) |
 * | 1 | 云 → 本地 | `clipboard` | 云侧写剪切板 | `IClipBoardListener` |
 * | 3 | 云 → 本地（开关态）| `inputState` | 云侧软键盘打开/关闭 | `IStreamListener.onCloudInputFocus` |
 *
 * ## 自动监听本地剪切板
 *
 * [IClipBoardServiceManager.enableClipboardLocalPhoneSync] 开启时 SDK 注册
 * `OnPrimaryClipChangedListener`，每次系统剪切板变化就发 `key=clipboard`。关闭时移除。
 *
 * 业务方仍可手动调 `sendClipBoardMessage`。
 */
class ClipBoardServiceImpl(
    private val ws: RtcWebSocket,
    private val scope: CoroutineScope,
    private val streamListenerProvider: () -> IStreamListener?,
    /** 取最新 Context — 用于拿 ClipboardManager；返回 null 时跳过自动上行（仍可手动 sendClipBoardMessage）。 */
    private val contextProvider: () -> android.content.Context? = { null },
    /** 通道 3 内部回调 — 云侧 inputState 来了同时通知 SDK 内部。 */
    private val onCloudInputFocusInternal: (Boolean) -> Unit = {},
) : IClipBoardServiceManager {

    // Written by setBoardSyncClipListener and close, and read on the collector coroutine, so it is
    // volatile.
    @Volatile
    private var listener: IClipBoardListener? = null

    @Volatile
    private var localToCloudEnabled: Boolean = true   // 默认开

    // When false, incoming cloud clipboard text is dropped after parsing. inputState events ignore
    // this flag.
    @Volatile
    private var cloudToLocalEnabled: Boolean = true   // 默认开（业务方能 set 这个为 false 临时静默）

    /** 系统剪切板变化监听（开启 [enableClipboardLocalPhoneSync(true)] 时注册）。 */
    private var clipChangedListener: android.content.ClipboardManager.OnPrimaryClipChangedListener? = null

    /** 上次发出去的文本 — 避免同内容重发。 */
    @Volatile private var lastSentText: String? = null

    // Kept so that close() and startCollect() can cancel the single envelope collector.
    private var collectJob: Job? = null

    // Collection begins at construction, so clipboard envelopes that arrive before a listener is
    // set reach a null listener and are lost.
    init { startCollect() }

    override fun setBoardSyncClipListener(iClipBoardListener: IClipBoardListener) { listener = iClipBoardListener }

    override fun sendClipBoardMessage(data: String) {
        if (!localToCloudEnabled) {
            ArmLogUtil.d(TAG, "sendClipBoardMessage blocked by localToCloud flag")
            return
        }
        // Manual sends bypass the lastSentText dedupe and do not update it.
        val ok = ws.sendRoomMessage(RoomMessage.clipboard(data))
        ArmLogUtil.d(TAG, "sendClipBoardMessage(len=${data.length}) ok=$ok")
    }

    override fun enableClipboardLocalPhoneSync(isEnable: Boolean) {
        // The flag is set before syncing because syncCurrentClipboardToCloud returns early while
        // it is false. Enabling twice registers once but attempts a push each time, subject to the
        // dedupe.
        localToCloudEnabled = isEnable
        ArmLogUtil.d(TAG, "enableClipboardLocalPhoneSync=$isEnable")
        if (isEnable) {
            // 开启时：注册监听 + 立刻 push 当前剪切板一次
            registerSystemClipListener()
            syncCurrentClipboardToCloud()
        } else {
            unregisterSystemClipListener()
        }
    }

    /** 立刻把当前系统剪切板文本 push 给云侧一次（开启时调一次）。 */
    fun syncCurrentClipboardToCloud() {
        if (!localToCloudEnabled) return
        // With no context the call silently does nothing.
        val ctx = contextProvider() ?: return
        val cm = ctx.applicationContext.getSystemService(android.content.Context.CLIPBOARD_SERVICE)
            as? android.content.ClipboardManager ?: return
        try {
            val clip = cm.primaryClip ?: return
            if (clip.itemCount <= 0) return
            // Only the first clip item is read. coerceToText turns non-text items such as URIs
            // into text where it can.
            val text = clip.getItemAt(0).coerceToText(ctx)?.toString().orEmpty()
            if (text.isEmpty()) return
            // For example, after "abc" has been sent once, enabling sync again finds "abc" equal
            // to lastSentText and sends nothing.
            if (text == lastSentText) {
                ArmLogUtil.d(TAG, "syncCurrentClipboardToCloud: text unchanged, skip")
                return
            }
            val ok = ws.sendRoomMessage(RoomMessage.clipboard(text))
            // lastSentText is recorded only after a successful send, so a failed send is attempted
            // again on the next sync.
            if (ok) lastSentText = text
            ArmLogUtil.d(TAG, "syncCurrentClipboardToCloud (len=${text.length}) ok=$ok")
        } catch (e: Throwable) {
            // 读剪切板失败时只记日志
            ArmLogUtil.d(TAG, "syncCurrentClipboardToCloud skipped: ${e.message}")
        }
    }

    override fun enableClipboardCloudPhoneSync(isEnable: Boolean) {
        cloudToLocalEnabled = isEnable
        ArmLogUtil.d(TAG, "enableClipboardCloudPhoneSync=$isEnable")
    }

    // Collection is not restarted afterwards because startCollect runs only from init.
    fun close() {
        unregisterSystemClipListener()
        collectJob?.cancel()
        collectJob = null
        listener = null
    }

    private fun startCollect() {
        // Cancelling any earlier job keeps exactly one collector running.
        collectJob?.cancel()
        collectJob = scope.launch {
            ws.envelopes.collect { env -> handleEnvelope(env) }
        }
    }

    private fun handleEnvelope(env: RtcEnvelope) {
        // 房间广播 / userMessage 都可能携带 clipboard 或 inputState，统一处理
        if (env.event != "roomBroadcast" && env.event != "userMessage") return
        // Envelopes whose payload is not an object, or that have no primitive "key", are ignored.
        val payload = env.payload as? JsonObject ?: return
        val key = (payload["key"] as? JsonPrimitive)?.contentOrNull ?: return
        when (key) {
            "clipboard"  -> handleClipboard(payload)
            "inputState" -> handleInputState(payload)
            else -> ArmLogUtil.d(TAG, "unhandled envelope key='$key' event=${env.event} payload=$payload")
        }
    }

    /** 通道 1：云 → 本地剪切板通知。 */
    private fun handleClipboard(payload: JsonObject) {
        val data = parseDataObject(payload) ?: return
        val content = (data["content"] as? JsonPrimitive)?.contentOrNull ?: return
        if (content.isEmpty()) return
        if (!cloudToLocalEnabled) {
            ArmLogUtil.d(TAG, "clipboard from cloud blocked by cloudToLocal flag")
            return
        }
        // Listener exceptions are caught and logged so that the collector coroutine keeps running.
        runCatching { listener?.onClipBoardMessageReceived(content) }
            .onFailure { ArmLogUtil.w(TAG, "clipboard listener threw: ${it.message}") }
    }

    /** 通道 3：云侧软键盘状态切换。 */
    private fun handleInputState(payload: JsonObject) {
        val data = parseDataObject(payload) ?: return
        // isOpen must read as a boolean, which accepts true/false as a JSON boolean or string.
        // Anything else drops the event.
        val isOpen = (data["isOpen"] as? JsonPrimitive)?.booleanOrNull ?: return
        // The internal callback runs first and then the stream listener. Each is guarded
        // separately so that one throwing does not skip the other.
        ArmLogUtil.d(TAG, "cloud inputState isOpen=$isOpen → notify SDK internal + streamListener")
        // SDK 内部回调
        runCatching { onCloudInputFocusInternal(isOpen) }
            .onFailure { ArmLogUtil.w(TAG, "onCloudInputFocusInternal threw: ${it.message}") }
        // 业务方 — IStreamListener.onCloudInputFocus
        runCatching { streamListenerProvider()?.onCloudInputFocus(isOpen) }
            .onFailure { ArmLogUtil.w(TAG, "onCloudInputFocus listener threw: ${it.message}") }
    }

    /** data 字段可能是 JsonObject 或字符串 "{...}"（兜底两种）。 */
    private fun parseDataObject(payload: JsonObject): JsonObject? {
        val dataEl = payload["data"] ?: return null
        // For example, data {"content":"hi"} is returned as is, and the string
        // "{\"content\":\"hi\"}" is parsed into the same object. An array, null, or unparseable
        // text yields null.
        return when (dataEl) {
            is JsonObject -> dataEl
            is JsonPrimitive -> dataEl.contentOrNull?.let {
                runCatching { Json.parseToJsonElement(it) as? JsonObject }.getOrNull()
            }
            else -> null
        }
    }

    /**
     * 注册系统剪切板 ChangeListener；没有 Context 或 ClipboardManager 时跳过。
     */
    private fun registerSystemClipListener() {
        // This guard keeps a single registration across repeated enable calls.
        if (clipChangedListener != null) return
        val ctx = contextProvider() ?: run {
            ArmLogUtil.w(TAG, "registerSystemClipListener: no context, skip auto-sync (业务方仍可手动调 sendClipBoardMessage)")
            return
        }
        val cm = ctx.applicationContext.getSystemService(android.content.Context.CLIPBOARD_SERVICE)
            as? android.content.ClipboardManager ?: run {
            ArmLogUtil.w(TAG, "registerSystemClipListener: ClipboardManager unavailable")
            return
        }
        // The callback captures this ctx and cm and runs on every system clipboard change.
        val listener = android.content.ClipboardManager.OnPrimaryClipChangedListener {
            try {
                val clip = cm.primaryClip ?: return@OnPrimaryClipChangedListener
                if (clip.itemCount <= 0) return@OnPrimaryClipChangedListener
                val text = clip.getItemAt(0).coerceToText(ctx)?.toString().orEmpty()
                if (text.isEmpty()) return@OnPrimaryClipChangedListener
                if (text == lastSentText) {
                    ArmLogUtil.d(TAG, "clipboard listener: text unchanged, skip")
                    return@OnPrimaryClipChangedListener
                }
                // The flag is read at callback time, after the dedupe check.
                if (!localToCloudEnabled) return@OnPrimaryClipChangedListener
                // Unlike the one-off sync, this path records lastSentText before sending, whatever
                // the send result.
                lastSentText = text
                val ok = ws.sendRoomMessage(RoomMessage.clipboard(text))
                ArmLogUtil.d(TAG, "auto-sync clipboard → cloud (len=${text.length}) ok=$ok")
            } catch (e: Throwable) {
                ArmLogUtil.w(TAG, "clipboard listener threw: ${e.message}")
            }
        }
        try {
            cm.addPrimaryClipChangedListener(listener)
            // The field is set only after add succeeds, so a failed registration leaves the next
            // enable free to retry.
            clipChangedListener = listener
            ArmLogUtil.d(TAG, "system clipboard listener registered")
        } catch (e: Throwable) {
            ArmLogUtil.w(TAG, "addPrimaryClipChangedListener failed: ${e.message}")
        }
    }

    private fun unregisterSystemClipListener() {
        val l = clipChangedListener ?: return
        // The field is cleared before removal, so a later enable registers a fresh listener even
        // if the removal below is skipped or fails.
        clipChangedListener = null
        val ctx = contextProvider() ?: return
        val cm = ctx.applicationContext.getSystemService(android.content.Context.CLIPBOARD_SERVICE)
            as? android.content.ClipboardManager ?: return
        runCatching {
            cm.removePrimaryClipChangedListener(l)
            ArmLogUtil.d(TAG, "system clipboard listener unregistered")
        }.onFailure { ArmLogUtil.w(TAG, "removePrimaryClipChangedListener failed: ${it.message}") }
    }

    private companion object {
        const val TAG = "ClipBoardImpl"
    }
}
