/*
 * Adapts the websocket to a plain (JsonElement) -> Boolean function, so callers can send room
 * messages without holding the socket.
 */
package com.galnolix.armrtc.v2

import com.galnolix.armrtc.v2.ws.RtcWebSocket
import kotlinx.serialization.json.JsonElement

// ====================================================================
// 内部 helper class
// ====================================================================

/**
 * 以 `(JsonElement) -> Boolean` 形式提供"房间透传消息发送"，
 * 转发到 [RtcWebSocket.sendRoomMessage]，返回是否发送成功。
 */
internal class RoomPayloadSender(private val ws: RtcWebSocket) : (JsonElement) -> Boolean {
    /**
     * The payload goes through unchanged, and the result is what sendRoomMessage reports.
     */
    override fun invoke(payload: JsonElement): Boolean = ws.sendRoomMessage(payload)
}
