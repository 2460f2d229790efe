/*
 * Suspend callable that runs one stream recovery attempt on the client for the given reason and
 * attempt number.
 */
package com.galnolix.armrtc.v2

import com.galnolix.armrtc.v2.session.StreamRecoveryCoordinator

private class StreamRecoveryRunner(private val client: ArmRtc2Client) {
    suspend operator fun invoke(reason: StreamRecoveryCoordinator.RecoveryReason, attempt: Int): Boolean =
        client.recoverStreamOnce(reason, attempt)
}
