/*
 * Stops the client on idle timeout, then reports an error to its player listener.
 */
package com.galnolix.armrtc.v2

import com.galnolix.armrtc.v2.util.ArmLogUtil

internal class IdleTimeoutListenerNotifier(private val client: ArmRtc2Client) : () -> Unit {
    override fun invoke() {
        // Captured before stop() so the notification goes to the listener present when the timeout
        // fired.
        val listener = client.playerListener
        client.stop()
        runCatching {
            listener?.onError(
                10007,
                "长时间未操作，已自动断开连接，云机内应用仍在运行"
            )
        }.onFailure { e -> ArmLogUtil.w("ArmRtc2Client", "idle timeout listener threw: ${e.message}") }
    }
}
