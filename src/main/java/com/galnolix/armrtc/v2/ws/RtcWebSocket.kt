package com.galnolix.armrtc.v2.ws

import com.galnolix.armrtc.v2.auth.TokenManager
import com.galnolix.armrtc.v2.auth.TokenRefreshReason
import com.galnolix.armrtc.v2.http.HttpClientFactory
import com.galnolix.armrtc.v2.http.StreamApi
import com.galnolix.armrtc.v2.util.ArmLogUtil

import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * RTC WebSocket 信令通道。
 *
 * 以平台 `instanceId` 拼接 RTC 信令端点:
 *
 * ```
 * {baseUrl}/instances/{instanceId}/rtc/ws?token={accessJwt}
 * ```
 *
 * 核心功能:
 * - 自动重连 (默认 1s 间隔, 可配置); disconnect() 后停止重连
 * - 握手阶段 (未 onOpen) 关闭时 fast-path invalidate + refresh + reopen
 * - `rtc.connected` 事件→ 解析后端分配的 endpoint uid
 * - 出站 send(event, payload) 走 RtcEnvelope 格式
 *
 * @param instanceId Galnolix 实例 ID — 不是 RTC userId
 * @param reconnectDelayMs 重连间隔 (默认 1000ms)
 */
class RtcWebSocket(
    private val tokenManager: TokenManager,
    private val instanceId: String,
    private val scope: CoroutineScope,
    private val httpClient: okhttp3.OkHttpClient = HttpClientFactory.get(),
    private val json: Json = StreamApi.DEFAULT_JSON,
    private val reconnectDelayMs: Long = 1_000L
) {

    private companion object {
        const val TAG = "RtcWebSocket"
        /** 背压丢包日志的节流间隔 (累计丢包计数为其倍数时打印一条日志). */
        const val BACKPRESSURE_LOG_INTERVAL = 60L
    }

    private val _state = MutableStateFlow<WsState>(WsState.Disconnected)
    val state: StateFlow<WsState> = _state.asStateFlow()

    /**
     * 后端 `rtc.connected` 事件给出的 endpoint uid。
     * disconnect 后清空。
     */
    private val _uid = MutableStateFlow<String?>(null)
    val uid: StateFlow<String?> = _uid.asStateFlow()

    /**
     * 入站 envelope 流 (无重放, 额外缓冲 64); 由上层按 event 类型过滤。
     */
    private val _envelopes = MutableSharedFlow<RtcEnvelope>(extraBufferCapacity = 64)
    val envelopes: SharedFlow<RtcEnvelope> = _envelopes.asSharedFlow()

    private val mutex = Mutex()
    private var ws: WebSocket? = null
    private var reconnectJob: Job? = null
    /** 由调用方显式 connect/disconnect 决定; 防止 disconnect 后还继续重连。 */
    @Volatile private var connectWanted = false

    /**
     * **背压丢包计数器**. [send] 命中队列阈值时累计; 计数为 1 或
     * [BACKPRESSURE_LOG_INTERVAL] 的倍数时打印一条日志, 避免高频触发时日志洪水化。
     */
    private val backpressureDrops = AtomicLong(0L)

    /** 由调用方发起, 状态转入 Connecting 后开启一次连接尝试。 */
    fun connect() {
        // Set before launching, so openSocket's early check lets this attempt through.
        connectWanted = true
        scope.launch { openSocket(TokenRefreshReason.WsConnect, allowAuthRetry = true) }
    }

    /**
     * 显式断开: 取消重连, 关闭当前 socket, 状态转 Disconnected。
     *
     * 状态在后台协程中更新; 真实关闭异步进行, 进入 OkHttp 的 CLOSING/CLOSED 流程。
     */
    fun disconnect() {
        // Cleared before the launch so openSocket and scheduleReconnect see it at once, without
        // waiting for the lock.
        connectWanted = false
        scope.launch {
            mutex.withLock {
                reconnectJob?.cancel()
                reconnectJob = null
                // 1000 is the WebSocket normal-closure code.
                ws?.close(1000, "client_disconnect")
                ws = null
                _uid.value = null
                _state.value = WsState.Disconnected
            }
        }
    }

    /**
     * 发送一条信令.
     *
     * 未处于 Connected 时直接返回 false。
     *
     * **背压**: 当 OkHttp 内部 sendQueue 累计字节数达到 [maxQueuedBytes]
     * 阈值时, 本次 send 会被**直接丢弃**并返回 `false`. 适用于高频可丢包场景。
     *
     * 对**必须**送达的消息使用**不带** [maxQueuedBytes] 的调用。
     *
     * @param event        事件类型
     * @param payload      事件载荷 (可空)
     * @param maxQueuedBytes 当 sendQueue 累计字节 ≥ 该值时丢包并返回 false. null = 不检查
     * @return 是否实际提交到 OkHttp 队列。false 可能因为离线、serialize 失败、或背压丢包.
     */
    fun send(event: String, payload: JsonElement? = null, maxQueuedBytes: Long? = null): Boolean {
        val socket = ws ?: return false
        // ws is already set while the handshake is pending, so the state is checked as well.
        if (_state.value !is WsState.Connected) return false
        return try {
            // --- 背压检查: OkHttp 内部帧队列字节数, 单位字节
            if (maxQueuedBytes != null) {
                // Bytes of outgoing messages not yet transmitted. With threshold 65536 and 70000
                // queued, this send is dropped.
                val queued = socket.queueSize()
                if (queued >= maxQueuedBytes) {
                    // 阈值触发丢包, 累计 + 节流日志。
                    val total = backpressureDrops.incrementAndGet()
                    // Logs on drops 1, 60, 120 and so on. The counter is never reset.
                    if (total == 1L || total % BACKPRESSURE_LOG_INTERVAL == 0L) {
                        ArmLogUtil.w(
                            TAG,
                            "drop coalescable control packet: queuedBytes=$queued threshold=$maxQueuedBytes totalDrops=$total"
                        )
                    }
                    return false
                }
            }
            val text = json.encodeToString(RtcEnvelope.serializer(), RtcEnvelope(event = event, payload = payload))
            // OkHttp returns false here if the socket is closing or closed, or if its outgoing
            // buffer is full.
            socket.send(text)
        } catch (t: Throwable) {
            ArmLogUtil.w(TAG, "send($event) failed: ${t.message}")
            false
        }
    }

    /** 当前是否处于 Connected; 以本地状态为准。 */
    fun isConnected(): Boolean = _state.value is WsState.Connected

    // ---------- internal ----------

    /**
     * 内部入口: 整理状态机 + token + URL, 实际起 WebSocket。
     *
     * @param reason 传给 getValidAccess 的刷新原因
     * @param allowAuthRetry 握手阶段 (未 onOpen) 关闭后是否允许走 invalidate+refresh 快速重连;
     *                       设为 false 时直接 scheduleReconnect。
     */
    private suspend fun openSocket(reason: TokenRefreshReason, allowAuthRetry: Boolean) {
        if (!connectWanted) return
        mutex.withLock {
            // 已在 Connecting / Connected 直接复用; 避免重入
            val current = _state.value
            // This return leaves openSocket itself and releases the mutex.
            if (current is WsState.Connecting || current is WsState.Connected) return
            // Set under the lock before the suspending token fetch, so a concurrent connect or
            // reconnect returns at the check above instead of opening a second socket.
            _state.value = WsState.Connecting
        }

        val snapshot = try {
            tokenManager.getValidAccess(reason)
        } catch (t: Throwable) {
            ArmLogUtil.e(TAG, "token fetch failed: ${t.message}", t)
            // Back to Disconnected so the next attempt passes the reentry check.
            mutex.withLock { _state.value = WsState.Disconnected }
            scheduleReconnect(allowAuthRetry = false)
            return
        }
        val token = snapshot.token
        if (token.isNullOrBlank()) {
            ArmLogUtil.w(TAG, "no token, schedule reconnect")
            mutex.withLock { _state.value = WsState.Disconnected }
            scheduleReconnect(allowAuthRetry = false)
            return
        }

        val url = buildWsUrl(snapshot.baseUrl, instanceId, token)
        if (url == null) {
            // baseUrl 异常 — 立即退出连接尝试, 返回 Disconnected, 不调度重连。
            ArmLogUtil.e(TAG, "invalid baseUrl=${snapshot.baseUrl}, cannot build ws url")
            mutex.withLock { _state.value = WsState.Disconnected }
            return
        }
        val request = Request.Builder().url(url).build()

        // 日志中不输出带 token 的 query
        ArmLogUtil.d(TAG, "opening ws to ${url.substringBefore('?')}")
        // The token is captured here so the fast path invalidates exactly the token this socket
        // sent.
        val listener = InternalListener(currentToken = token, allowAuthRetry = allowAuthRetry)
        mutex.withLock {
            // disconnect() may have run while the token was being fetched.
            if (!connectWanted) {
                _state.value = WsState.Disconnected
                return
            }
            // Only one socket is kept; any earlier one is cancelled before the new one is stored.
            ws?.cancel()
            ws = httpClient.newWebSocket(request, listener)
            listener.socket = ws
        }
    }

    /** 调度一次固定间隔的延迟重连。已存在活跃调度时无操作。 */
    private fun scheduleReconnect(allowAuthRetry: Boolean) {
        if (!connectWanted) return
        scope.launch {
            mutex.withLock {
                // Checked inside the lock so concurrent callers leave at most one pending
                // reconnect job. The outer launch exists only because the mutex must be taken in a
                // coroutine.
                if (!connectWanted || (reconnectJob?.isActive == true)) return@launch
                reconnectJob = scope.launch {
                    delay(reconnectDelayMs)
                    // Re-checked after the delay because disconnect() may have run meanwhile.
                    if (connectWanted) {
                        openSocket(TokenRefreshReason.WsReconnect, allowAuthRetry)
                    }
                }
            }
        }
    }

    /**
     * 鉴权失败快速通道: invalidate 当前 token, 强制刷新新 token, 立即重连一次。
     *
     * 三步:
     * 1. `tokenManager.invalidate(currentToken)` — 作废当前 token。
     * 2. `tokenManager.forceRefresh(Unauthorized)` — 强制刷新拿新 token。
     * 3. `openSocket(allowAuthRetry=false)` — 立即重连一次; 失败不再走快速通道, 由 scheduleReconnect 接管。
     *
     * 整个流程在后台协程里异步跑。invalidate / forceRefresh 异常时退化到 scheduleReconnect(false)。
     */
    private fun handleAuthFailureFastPath(currentToken: String) {
        scope.launch {
            try {
                tokenManager.invalidate(currentToken)
                // forceRefresh 抛错时走到 catch 分支, 不会执行 openSocket。
                tokenManager.forceRefresh(TokenRefreshReason.Unauthorized)
            } catch (t: Throwable) {
                ArmLogUtil.w(TAG, "forceRefresh on ws auth failure failed: ${t.message}")
                scheduleReconnect(allowAuthRetry = false)
                return@launch
            }
            // allowAuthRetry=false means a second handshake failure goes to handlePostClose's
            // scheduleReconnect, so at least one reconnectDelayMs wait separates fast-path
            // attempts.
            openSocket(TokenRefreshReason.WsReconnect, allowAuthRetry = false)
        }
    }

    private fun buildWsUrl(baseUrl: String, instanceId: String, token: String): String? {
        val base = baseUrl.toHttpUrlOrNull() ?: return null
        // token 走 query 参数
        return base.newBuilder()
            .addPathSegment("instances")
            .addPathSegment(instanceId)
            .addPathSegment("rtc")
            .addPathSegment("ws")
            .addQueryParameter("token", token)
            .build()
            .toString()
    }

    private fun parseEnvelope(text: String): RtcEnvelope? {
        return try {
            json.decodeFromString(RtcEnvelope.serializer(), text)
        } catch (e: kotlinx.serialization.SerializationException) {
            // 非 envelope 格式的帧 → 跳过
            ArmLogUtil.w(TAG, "ignore non-envelope frame: ${e.message} body=${text.take(200)}")
            null
        }
    }

    private inner class InternalListener(
        private val currentToken: String,
        private val allowAuthRetry: Boolean
    ) : WebSocketListener() {
        /**
         * Kept per listener, so each socket attempt decides the fast path on its own. Written on
         * OkHttp's callback thread and read later inside a launched coroutine, hence volatile.
         */
        @Volatile private var openedOnce = false

        /** The socket created with this listener; set under the mutex when it is stored in ws. */
        @Volatile var socket: WebSocket? = null

        override fun onOpen(webSocket: WebSocket, response: Response) {
            openedOnce = true
            _state.value = WsState.Connected
            ArmLogUtil.d(TAG, "ws onOpen")
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val env = parseEnvelope(text) ?: return
            if (env.event == "rtc.connected") {
                // An rtc.connected without uid keeps the previous value; the envelope is still
                // emitted below.
                val uid = env.uid
                if (uid != null) {
                    _uid.value = uid
                    ArmLogUtil.d(TAG, "rtc.connected uid=$uid")
                }
            }
            // tryEmit never blocks the OkHttp thread. With no subscriber the envelope is
            // discarded, and when a slow subscriber leaves all 64 extra slots full it returns
            // false and the envelope is lost.
            _envelopes.tryEmit(env)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            ArmLogUtil.d(TAG, "ws onClosing code=$code reason=$reason")
            // Echoes the peer's close to finish the closing handshake, after which onClosed fires.
            webSocket.close(code, reason)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            ArmLogUtil.d(TAG, "ws onClosed code=$code reason=$reason openedOnce=$openedOnce")
            handlePostClose()
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            if (!connectWanted) {
                // 显式断开之后的 onFailure 不是真实故障, 走 debug 日志而非 warn。
                ArmLogUtil.d(TAG, "ws closed by user (post-disconnect onFailure): ${t.message} httpCode=${response?.code}")
            } else {
                ArmLogUtil.w(TAG, "ws onFailure: ${t.message} httpCode=${response?.code}")
            }
            handlePostClose()
        }

        private fun handlePostClose() {
            // Launched because the mutex is suspending and this runs on an OkHttp thread.
            scope.launch {
                mutex.withLock {
                    // A callback from a socket that is no longer current leaves the state alone.
                    if (ws !== socket) return@launch
                    ws = null
                    _state.value = WsState.Disconnected
                }
                if (connectWanted) {
                    // 从未成功 open 过、且允许 auth retry → 按握手鉴权失败处理,
                    // 走 invalidate+refresh 快速重连。onOpen 过之后的 close 走普通断线重连。
                    if (!openedOnce && allowAuthRetry) {
                        handleAuthFailureFastPath(currentToken)
                    } else {
                        scheduleReconnect(allowAuthRetry = true)
                    }
                } else {
                    // The uid is cleared only when no reconnect is wanted, so during reconnects
                    // the old uid stays until a new rtc.connected arrives.
                    _uid.value = null
                }
            }
        }
    }

    /**
     * 便捷方法: 发送 `roomMessage` envelope.
     *
     * @param payload        roomMessage 载荷 JSON
     * @param maxQueuedBytes 背压阈值. null = 不检查.
     */
    fun sendRoomMessage(payload: JsonElement?, maxQueuedBytes: Long? = null): Boolean =
        send("roomMessage", payload, maxQueuedBytes)
}
