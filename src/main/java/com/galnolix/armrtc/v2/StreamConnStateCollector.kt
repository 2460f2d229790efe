/*
 * Reports each peer-connection state to the stream listener and then reacts to it: CONNECTED
 * records a timestamp, while DISCONNECTED and FAILED request stream recovery when playback is
 * wanted and a streaming session exists. While recovery is running, FAILED, DISCONNECTED and
 * CLOSED are kept from the listener, so internal reconnects do not surface as drops. The reaction
 * step runs whether or not the callback was suppressed.
 */
package com.galnolix.armrtc.v2

import android.os.SystemClock
import com.galnolix.armrtc.v2.session.StreamRecoveryCoordinator
import com.galnolix.armrtc.v2.util.ArmLogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import org.webrtc.PeerConnection

internal class StreamConnStateCollector(
    private val client: ArmRtc2Client,
    private val scope: CoroutineScope,
) : FlowCollector<PeerConnection.PeerConnectionState> {
    override suspend fun emit(state: PeerConnection.PeerConnectionState) {
        val mapped = client.mapPcStateToConnectState(state)
        // Suppression needs both an active recovery and a loss state; for example, CONNECTING
        // during recovery is still reported.
        val suppressDuringRecovery = client.streamRecoveryCoordinator.isRecovering &&
            state in setOf(
                PeerConnection.PeerConnectionState.FAILED,
                PeerConnection.PeerConnectionState.DISCONNECTED,
                PeerConnection.PeerConnectionState.CLOSED
            )
        if (suppressDuringRecovery) {
            ArmLogUtil.d("ArmRtc2Client", "suppress $state callback during internal stream recovery")
        } else {
            ArmLogUtil.d("ArmRtc2Client", "→ listener.onStreamConnectionStateChanged($mapped) from PC state=$state")
            // Listener exceptions are caught and logged, so the state handling below still runs.
            runCatching {
                client.streamListener?.onStreamConnectionStateChanged(mapped, 0)
            }.onFailure { e ->
                ArmLogUtil.w("ArmRtc2Client", "onStreamConnectionStateChanged listener threw: ${e.message}")
            }
        }
        when (state) {
            // elapsedRealtime is monotonic and counts deep sleep, so the stamp is unaffected by
            // wall-clock changes.
            PeerConnection.PeerConnectionState.CONNECTED -> client.remoteVideoConnectedAtMs = SystemClock.elapsedRealtime()
            PeerConnection.PeerConnectionState.DISCONNECTED -> {
                if (client.playbackWanted && client.hasStreamingSession) {
                    client.requestStreamRecovery(StreamRecoveryCoordinator.RecoveryReason.PC_DISCONNECTED, 2_000)
                }
            }
            PeerConnection.PeerConnectionState.FAILED -> {
                if (client.playbackWanted && client.hasStreamingSession) {
                    client.requestStreamRecovery(StreamRecoveryCoordinator.RecoveryReason.PC_FAILED)
                }
            }
            else -> Unit
        }
    }
}
