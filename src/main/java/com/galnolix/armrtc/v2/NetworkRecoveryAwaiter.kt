/*
 * Wraps the client's recovery network wait as a suspend callable that takes a recovery reason and
 * an attempt number.
 */
package com.galnolix.armrtc.v2

import com.galnolix.armrtc.v2.session.StreamRecoveryCoordinator

private class NetworkRecoveryAwaiter(private val client: ArmRtc2Client) {
    suspend operator fun invoke(reason: StreamRecoveryCoordinator.RecoveryReason, attempt: Int): Boolean =
        client.awaitRecoveryNetwork(reason, attempt)
}
