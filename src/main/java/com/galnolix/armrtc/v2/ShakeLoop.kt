/*
 * Emits pattern frames at a fixed step delay, then a zero frame to return to rest. With zero
 * frames, only the rest frame is sent.
 */
package com.galnolix.armrtc.v2

import kotlinx.coroutines.delay

private class ShakeLoop(
    private val frames: Int,
    private val client: ArmRtc2Client,
    private val step: Long,
) {
    suspend operator fun invoke() {
        for (i in 0 until frames) {
            // The index wraps, so a 4-entry pattern reuses entry 1 when i is 5.
            val frame = ArmRtc2Client.SHAKE_PATTERN[i % ArmRtc2Client.SHAKE_PATTERN.size]
            client.emitShakeFrame(frame[0], frame[1], frame[2])
            delay(step)
        }
        // Return to rest once the pattern is done.
        client.emitShakeFrame(0f, 0f, 0f)
    }
}
