/*
 * Adapts the client's stream-recovery check to a function type, so that each recovery reason maps
 * to a yes-or-no decision.
 */
package com.galnolix.armrtc.v2

import com.galnolix.armrtc.v2.session.StreamRecoveryCoordinator

private class RecoveryDecisionHandler(private val client: ArmRtc2Client) : (StreamRecoveryCoordinator.RecoveryReason) -> Boolean {
    override fun invoke(reason: StreamRecoveryCoordinator.RecoveryReason): Boolean = client.shouldRecoverStream(reason)
}
