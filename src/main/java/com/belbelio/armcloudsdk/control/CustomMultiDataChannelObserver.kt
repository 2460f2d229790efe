/*
 * Logs the connect, error and incoming-message callbacks of a custom data channel under the
 * TencentControlImpl tag and does nothing else with them.
 */
package com.belbelio.armcloudsdk.control

import com.galnolix.sdk.util.SdkLogger
import com.tencent.tcr.sdk.api.CustomDataChannel
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

class CustomMultiDataChannelObserver: CustomDataChannel.Observer {
    override fun onConnected(channelId: Int) {
        SdkLogger.info("TencentControlImpl", "Multi DataChannel onConnected")
    }

    override fun onError(code1: Int, code2: Int, msg: String?) {
        SdkLogger.info(
            "TencentControlImpl",
            "Multi DataChannel onError code1:$code1 code2:$code2 msg: $msg"
        )
    }

    override fun onMessage(channelId: Int, buffer: ByteBuffer?) {
        // Decoding reads the buffer from its position to its limit and advances the position, so
        // the buffer's bytes are consumed here.
        val message = StandardCharsets.UTF_8.decode(buffer).toString()
        SdkLogger.info(
            "TencentControlImpl",
            "Multi 收到点对点消息:$message ${Thread.currentThread()}"
        )
    }
}
