/*
 * Stores a failed recovery's error code and throwable message on the client; the message can be
 * null.
 */
package com.galnolix.armrtc.v2

private class RecoverStreamFailureHandler(private val client: ArmRtc2Client) : (Int, Throwable) -> Unit {
    override fun invoke(code: Int, cause: Throwable) {
        client.lastRecoveryErrorCode = code
        client.lastRecoveryFailureMessage = cause.message
    }
}
