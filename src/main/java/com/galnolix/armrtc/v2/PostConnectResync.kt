package com.galnolix.armrtc.v2

import kotlinx.coroutines.flow.first

// ====================================================================
// 内部 helper
// ====================================================================

/**
 * post-connect 状态重新同步 suspend helper。
 *
 * WS 连上后发一次 `keyBoardType(localKeyboardEnabled)` 把当前键盘开关态回灌云端:
 *   - 等首条 WsState.Connected（[first] 谓词匹配）
 *   - sendRoomMessage(RoomMessage.keyBoardType(client.localKeyboardEnabled))
 *
 * runCatching 软失败：发送异常仅 ArmLogUtil.w 留痕迹，不向外抛出。
 */
internal suspend fun ArmRtc2Client.postConnectResync(
    socket: com.galnolix.armrtc.v2.ws.RtcWebSocket,
    client: ArmRtc2Client,
) {
    // runCatching also catches CancellationException; onFailure rethrows it so cancellation
    // while waiting for Connected still propagates.
    runCatching {
        // 等首条 Connected 状态再发送
        socket.state.first { it is com.galnolix.armrtc.v2.ws.WsState.Connected }
        // localKeyboardEnabled is read only after Connected arrives, so the value sent is the one
        // current at that moment.
        val sent = socket.sendRoomMessage(
            com.galnolix.armrtc.v2.ws.RoomMessage.keyBoardType(client.localKeyboardEnabled),
        )
        // A false sent is only logged, never retried.
        com.galnolix.armrtc.v2.util.ArmLogUtil.d(
            "ArmRtc2Client",
            "post-connect resync keyBoardType(${client.localKeyboardEnabled}) sent=$sent",
        )
    }.onFailure {
        if (it is kotlinx.coroutines.CancellationException) throw it
        com.galnolix.armrtc.v2.util.ArmLogUtil.w(
            "ArmRtc2Client",
            "post-connect resync failed: ${it.message}",
        )
    }
}
