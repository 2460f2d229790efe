/*
 * Polls every 50 ms until the remote frame sequence passes the pre-recovery value, and returns
 * true only if playback is still wanted then.
 */
package com.galnolix.armrtc.v2

import kotlinx.coroutines.delay

internal class FreshFrameWaiter(
    private val client: ArmRtc2Client,
    private val frameSequenceBeforeRecovery: Long,
) {
    suspend operator fun invoke(): Boolean {
        while (client.playbackWanted && client.remoteVideoFrameSequence.get() <= frameSequenceBeforeRecovery) {
            delay(50L)
        }
        return client.playbackWanted && client.remoteVideoFrameSequence.get() > frameSequenceBeforeRecovery
    }
}
