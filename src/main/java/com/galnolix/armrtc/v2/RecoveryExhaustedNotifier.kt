/*
 * A function-type adapter that passes a recovery reason and an attempt number unchanged to the
 * client's exhausted-recovery notification.
 */
package com.galnolix.armrtc.v2

import com.galnolix.armrtc.v2.session.StreamRecoveryCoordinator

private class RecoveryExhaustedNotifier(private val client: ArmRtc2Client) : (StreamRecoveryCoordinator.RecoveryReason, Int) -> Unit {
    override fun invoke(reason: StreamRecoveryCoordinator.RecoveryReason, attemptNumber: Int) {
        client.notifyRecoveryExhausted(reason, attemptNumber)
    }
}
