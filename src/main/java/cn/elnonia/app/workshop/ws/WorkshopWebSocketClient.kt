/*
 * Wraps an OkHttp WebSocket for one business path. openSocket builds a ws/wss URL from the HTTP
 * base URL, the path and the current user token. InnerListener posts every frame and close event
 * to the Listener on the main thread. Closes and failures go to scheduleReconnect, which counts
 * attempts and retries after a backoff until the limit is passed, then reports onTerminated.
 * closedByUser is shared by close(), the listener and the delayed retry, so a deliberate close
 * stops any further reconnect; connect() resets both the flag and the counter.
 */
package cn.elnonia.app.workshop.ws

import android.os.Handler
import android.os.Looper
import android.util.Log

import cn.elnonia.app.aiassistant.AiChatConfig

import com.galtator.user.UserManager

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

/**
 * 工作室业务 WS 通用客户端封装：连接、自动重连（1/2/4/8秒退避）、listener 分发。
 *
 * 业务 WS 的 host 与 HTTP 同源（复用 [AiChatConfig.BIZ_BASE_URL]），
 * 路径通过构造参数传入，URL query 追加 `?token=xxx`，同时带 token 请求头。
 */
class WorkshopWebSocketClient(
    private val pathWithLeadingSlash: String,
    private val listener: Listener,
    private val bizBaseUrl: String = AiChatConfig.BIZ_BASE_URL,
) {

    interface Listener {
        /** 连接建立（onOpen 时触发） */
        fun onConnected() {}

        /** 收到文本帧 */
        fun onTextMessage(text: String)

        /** 收到二进制帧 */
        fun onBinary(bytes: ByteArray) {}

        /** 连接关闭或失败（code/reason），失败时 code 为 -1 */
        fun onClosing(code: Int, reason: String) {}

        /**
         * 重连耗尽（连续 5 次失败）或缺少 token，不再自动重连。
         * 回调在主线程。
         */
        fun onTerminated(reason: String) {}
    }

    /**
     * Created lazily and shared by every socket this instance opens; a zero read timeout keeps an
     * idle socket from being dropped for silence, while the 30-second ping keeps checking the
     * link.
     */
    private val httpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .pingInterval(30, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build()
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var websocket: WebSocket? = null

    @Volatile
    private var closedByUser: Boolean = false

    private val reconnectAttempts = AtomicInteger(0)

    fun connect() {
        closedByUser = false
        reconnectAttempts.set(0)
        openSocket()
    }

    /**
     * Setting the flag before closing lets onClosed skip the reconnect, and a retry already queued
     * on mainHandler sees it and does nothing.
     */
    fun close() {
        closedByUser = true
        websocket?.close(NORMAL_CLOSURE, "client closed")
        websocket = null
    }

    /**
     * Returns false when no socket is held, for example after close(), or when OkHttp refuses to
     * queue the frame.
     */
    fun send(text: String): Boolean {
        return websocket?.send(text) ?: false
    }

    private fun openSocket() {
        val token = UserManager.getCurrentUserToken()
        if (token.isNullOrBlank()) {
            mainHandler.post { listener.onTerminated("") }
            return
        }
        val baseHttpUrl = bizBaseUrl.trimEnd(*charArrayOf()).toHttpUrl()
        // A path such as "/a/b" loses its leading slash and is added as two segments after the
        // base path; the token is sent both as a query parameter and as a header.
        val httpUrl = baseHttpUrl.newBuilder()
            .addPathSegments(pathWithLeadingSlash.trimStart('/'))
            .addQueryParameter("token", token)
            .build()
        // Only the scheme prefix changes, so http becomes ws and https becomes wss, while host,
        // path and query stay as built.
        val url = httpUrl.toString()
            .replaceFirst("http://", "ws://")
            .replaceFirst("https://", "wss://")
        // Logging only the part before '?' keeps the token query out of the log.
        Log.i(TAG, "open ws: ${url.substringBefore('?')} (attempt=${reconnectAttempts.get()})")
        val request = Request.Builder()
            .url(url)
            .addHeader("token", token)
            .build()
        val client = httpClient
        val ws = client.newWebSocket(request, InnerListener())
        websocket = ws
    }

    private fun scheduleReconnect(reason: String) {
        // With consecutive failures, attempts 1 to 5 wait 1, 2, 4, 8 and 8 seconds; the sixth
        // exceeds MAX_RECONNECT and ends in onTerminated instead of another try.
        val attempt = reconnectAttempts.incrementAndGet()
        if (attempt > MAX_RECONNECT) {
            Log.w(TAG, "ws terminated after $MAX_RECONNECT reconnect attempts: $reason")
            mainHandler.post { listener.onTerminated(reason) }
            return
        }
        val delayMs = backoffMs(attempt)
        Log.w(TAG, "ws will reconnect in ${delayMs}ms (attempt=$attempt, reason=$reason)")
        mainHandler.postDelayed({
            if (!closedByUser) openSocket()
        }, delayMs)
    }

    /** 1 / 2 / 4 / 8 秒退避 */
    private fun backoffMs(attempt: Int): Long = when (attempt) {
        1 -> 1_000L
        2 -> 2_000L
        3 -> 4_000L
        else -> 8_000L
    }

    private inner class InnerListener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            // Resetting here makes the backoff start again at one second after any successful
            // connection.
            reconnectAttempts.set(0)
            mainHandler.post { listener.onConnected() }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            mainHandler.post { listener.onTextMessage(text) }
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            val data = bytes.toByteArray()
            mainHandler.post { listener.onBinary(data) }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            mainHandler.post { listener.onClosing(code, reason) }
            // Echoing the server's close code completes the closing handshake, after which
            // onClosed decides whether to reconnect.
            webSocket.close(code, reason)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            if (!closedByUser) {
                scheduleReconnect("closed by server: code=$code reason=$reason")
            }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            // Holds the exception message, or the class name if there is none, plus the HTTP
            // status when a response exists; otherwise nothing follows http=.
            val reason = "${t.message ?: t.javaClass.simpleName} (http=${response?.code ?: ""})"
            mainHandler.post { listener.onClosing(-1, reason) }
            if (!closedByUser) {
                scheduleReconnect(reason)
            }
        }
    }

    companion object {
        private const val TAG = "WorkshopWS"
        private const val NORMAL_CLOSURE = 1000
        /** 连续重连耗尽上限 */
        private const val MAX_RECONNECT = 5
    }
}
