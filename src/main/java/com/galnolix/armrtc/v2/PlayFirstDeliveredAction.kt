/*
 * Marks play success as delivered and starts idle monitoring only if playback is still wanted.
 */
package com.galnolix.armrtc.v2

internal class PlayFirstDeliveredAction(private val client: ArmRtc2Client) : () -> Unit {
    override fun invoke() {
        client.playSuccessDelivered = true
        if (client.playbackWanted) client.idleTimeoutMonitor.start()
    }
}
