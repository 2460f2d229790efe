/*
 * Bridges one chat turn from OkHttp WebSocket callbacks into a coroutine channel. The payload is
 * built up front and sent once the socket opens. Each parsed frame is then forwarded until a
 * terminal event, a failure or a server close ends the channel. Meanwhile awaitClose keeps the
 * producer suspended, and it closes the socket when the channel ends or the collector cancels.
 */
package cn.elnonia.app.aiassistant

import android.util.Log

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * 经 WebSocket `/ws/chat` 发送一轮对话，把每帧经 parseFrame 解析出的 [ChatEvent] 送入流；
 * 收到 Completed / Failed 后关闭连接并结束流，收集方取消时关闭连接。
 */
internal suspend fun ProducerScope<ChatEvent>.openChatSession(
    token: String,
    sessionId: String,
    messageId: String,
    userInput: String,
    equipmentId: String?,
    qaId: String?,
    bffBaseUrl: String,
) {
    val payload = AiChatClient.buildChatSendPayload(token, sessionId, messageId, userInput, equipmentId, qaId)
    // Only the payload length is logged, not its content.
    Log.i("AiChatClient", "${qaId ?: ""} payload=<${payload.length} chars>")
    val wsUrl = bffBaseUrl.trimEnd('/')
        .replaceFirst("https://", "wss://")
        .replaceFirst("http://", "ws://") + "/ws/chat"
    val req = Request.Builder().url(wsUrl).build()

    val socket = AiChatClient.httpClient.newWebSocket(
        req,
        object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                webSocket.send(payload)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                AiChatClient.logChatFrame(text)
                // Frames that parseFrame rejects are skipped without ending the stream.
                val event = AiChatClient.parseFrame(text) ?: return
                trySend(event) // WebSocket 回调线程中用非挂起的 trySend
                // 终态后关闭 ws 并结束流
                if (event is ChatEvent.Completed || event is ChatEvent.Failed) {
                    webSocket.close(1000, "chat turn finished")
                    close()
                }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                Log.w("AiChatClient", "WebSocket 异常: ${t.message}")
                // WebSocket 回调线程中：trySend + close
                trySend(ChatEvent.Failed(t.message ?: t.javaClass.simpleName))
                // Closing with t means the collector sees t as the flow's exception after
                // receiving the Failed event.
                close(t)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                close()
            }
        },
    )

    // This runs on every channel close, so after a normal finish this socket close repeats the
    // earlier one.
    awaitClose { socket.close(1000, "collector cancelled") }
}
