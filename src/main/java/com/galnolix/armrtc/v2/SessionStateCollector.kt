/*
 * Keeps the client's streaming-session flag in step with session state: set on Streaming, cleared
 * on Disconnected or Failed.
 */
package com.galnolix.armrtc.v2

import com.galnolix.armrtc.v2.session.SessionState
import kotlinx.coroutines.flow.FlowCollector

internal class SessionStateCollector(private val client: ArmRtc2Client) : FlowCollector<SessionState> {
    override suspend fun emit(state: SessionState) {
        when (state) {
            is SessionState.Streaming -> client.hasStreamingSession = true
            is SessionState.Disconnected, is SessionState.Failed ->
                if (!client.streamRecoveryCoordinator.isRecovering) {
                    client.hasStreamingSession = false
                }
            else -> Unit
        }
    }
}
