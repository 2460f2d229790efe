/*
 * Handles a play start failure by recording its code and message on the client, then either
 * requesting stream recovery or reporting the error.
 */
package com.galnolix.armrtc.v2

import com.galnolix.armrtc.v2.session.StreamRecoveryCoordinator
import com.galnolix.armrtc.v2.util.ArmLogUtil
import kotlinx.coroutines.CoroutineScope

internal class PlayRecoveryErrorHandler(
    private val client: ArmRtc2Client,
    private val scope: CoroutineScope,
) : (Int, Throwable) -> Unit {
    override fun invoke(code: Int, throwable: Throwable) {
        client.lastRecoveryErrorCode = code
        client.lastRecoveryFailureMessage = throwable.message
        // Recovery is tried only while playback is wanted and the failure counts as recoverable;
        // otherwise the listener receives the raw code.
        if (client.playbackWanted && client.isRecoverableStartFailure(throwable)) {
            client.requestStreamRecovery(
                StreamRecoveryCoordinator.RecoveryReason.SESSION_START_FAILED
            )
        } else {
            runCatching {
                // A null message becomes "unknown error"; listener exceptions are logged, not
                // rethrown.
                client.playerListener?.onError(code, throwable.message ?: "unknown error")
            }.onFailure { e -> ArmLogUtil.w("ArmRtc2Client", "playerListener.onError threw: ${e.message}") }
        }
    }
}
