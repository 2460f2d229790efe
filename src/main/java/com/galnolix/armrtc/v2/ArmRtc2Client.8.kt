package com.galnolix.armrtc.v2

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock
import com.galnolix.armrtc.v2.http.HttpException
import com.galnolix.armrtc.v2.innerapi.ICloudControl
import com.galnolix.armrtc.v2.innerapi.IStreamListener
import com.galnolix.armrtc.v2.rtc.PeerConnectionManager
import com.galnolix.armrtc.v2.rtc.StreamRenderer
import com.galnolix.armrtc.v2.session.SessionManager
import com.galnolix.armrtc.v2.session.StreamRecoveryCoordinator
import com.galnolix.armrtc.v2.util.ArmLogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import org.webrtc.PeerConnection
import java.lang.ref.WeakReference

// This file is one excerpt of the ArmRtc2Client class. It covers stream recovery:
// requesting a recovery, deciding whether a stream should be recovered, and waiting
// for a usable network before retrying. The member used here but declared in other
// parts of the class is:
//   fun getStreamRecoveryCoordinator(): StreamRecoveryCoordinator
public class ArmRtc2Client(context: Context) : ICloudControl {
    private val ctxRef: WeakReference<Context> = WeakReference(context)

    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val streamRenderer: StreamRenderer = StreamRenderer()

    private var streamListener: IStreamListener? = null

    @Volatile
    private var expectsRemoteVideo: Boolean = true

    private val VIDEO_FREEZE_TIMEOUT_MS: Long = 10_000L

    private var sessionManager: SessionManager? = null

    private var pcManager: PeerConnectionManager? = null

    private var lastPlayConfig: ArmRtc2Config? = null

    @Volatile
    private var remoteVideoMuted: Boolean = false

    @Volatile
    private var remoteVideoFrameSeen: Boolean = false

    @Volatile
    private var lastRemoteVideoFrameAtMs: Long = 0L

    @Volatile
    private var remoteVideoConnectedAtMs: Long = 0L

    @Volatile
    private var remoteVideoFreezeNotified: Boolean = false

    @Volatile
    private var lastRecoveryFailureMessage: String? = null

    @Volatile
    private var playbackWanted: Boolean = false


    /**
     * Clears frame tracking so first-frame and stall checks start fresh.
     */
    private fun resetRemoteVideoFrameState() {
        this.lastRemoteVideoFrameAtMs = 0L
        this.remoteVideoConnectedAtMs = 0L
        this.remoteVideoFrameSeen = false
        this.remoteVideoFreezeNotified = false
    }

    private fun requestStreamRecovery(
        reason: StreamRecoveryCoordinator.RecoveryReason,
        graceMs: Long = 0L,
    ) {
        ArmLogUtil.w("ArmRtc2Client", "request stream recovery reason=$reason graceMs=$graceMs")
        // A throwing listener is logged so the recovery request below is still issued.
        runCatching { streamListener?.onStreamConnectionStateChanged(15, 0) }
            .onFailure { ArmLogUtil.w("ArmRtc2Client", "onStreamConnectionStateChanged listener threw: ${it.message}") }
        getStreamRecoveryCoordinator().request(reason, graceMs)
    }

    /**
     * Recovery needs playback still wanted, a session manager and a saved play config, whatever
     * the reason.
     */
    private fun shouldRecoverStream(reason: StreamRecoveryCoordinator.RecoveryReason): Boolean {
        if (!playbackWanted || sessionManager == null || lastPlayConfig == null) {
            return false
        }
        return when (reason) {
            // FAILED is accepted too, since the connection may have moved past DISCONNECTED by the
            // time this runs.
            StreamRecoveryCoordinator.RecoveryReason.PC_DISCONNECTED -> {
                val state = pcManager?.connectionState?.value
                state == PeerConnection.PeerConnectionState.DISCONNECTED ||
                    state == PeerConnection.PeerConnectionState.FAILED
            }
            StreamRecoveryCoordinator.RecoveryReason.PC_FAILED -> {
                pcManager?.connectionState?.value == PeerConnection.PeerConnectionState.FAILED
            }
            StreamRecoveryCoordinator.RecoveryReason.SESSION_START_FAILED -> true
            // These two video reasons are mutually exclusive on remoteVideoFrameSeen: one applies
            // before any frame, the other after one.
            StreamRecoveryCoordinator.RecoveryReason.FIRST_FRAME_TIMEOUT -> {
                expectsRemoteVideo && !remoteVideoMuted && streamRenderer.isAttached() && !remoteVideoFrameSeen
            }
            // With the last frame at 5000 ms and now 15000 ms, the 10000 ms gap meets the timeout
            // and recovers.
            StreamRecoveryCoordinator.RecoveryReason.VIDEO_FRAME_STALL -> {
                expectsRemoteVideo &&
                    !remoteVideoMuted &&
                    streamRenderer.isAttached() &&
                    remoteVideoFrameSeen &&
                    (SystemClock.elapsedRealtime() - lastRemoteVideoFrameAtMs) >= VIDEO_FREEZE_TIMEOUT_MS
            }
        }
    }

    /**
     * Any failure that is not an HttpException counts as recoverable. An HttpException is
     * recoverable only with status -3 or 500 and above, so 503 retries and 404 does not.
     */
    private fun isRecoverableStartFailure(failure: Throwable): Boolean {
        return (failure as? HttpException)?.let { exception ->
            exception.statusCode == -3 || exception.statusCode >= 500
        } != false
    }

    private suspend fun awaitRecoveryNetwork(reason: StreamRecoveryCoordinator.RecoveryReason, attempt: Int): Boolean {
        if (hasUsableNetwork()) return true
        val waitStartedAt = SystemClock.elapsedRealtime()
        ArmLogUtil.w("ArmRtc2Client", "recovery waiting for network reason=$reason attempt=$attempt")
        // Polls every 250 ms for up to 20 s. The loop also stops early once playback is no longer
        // wanted, and then the result is false.
        val network = withTimeoutOrNull(20_000L) {
            while (playbackWanted && !hasUsableNetwork()) delay(250L)
            playbackWanted && hasUsableNetwork()
        }
        if (network != true) {
            lastRecoveryFailureMessage = "network unavailable for 20000ms"
            ArmLogUtil.w(
                "ArmRtc2Client",
                "recovery network wait timed out reason=$reason attempt=$attempt waitedMs=${SystemClock.elapsedRealtime() - waitStartedAt}",
            )
            return false
        }
        // Waits 500 ms and checks again, so a network that drops right after reconnecting returns
        // false.
        delay(500L)
        val stable = playbackWanted && hasUsableNetwork()
        ArmLogUtil.i(
            "ArmRtc2Client",
            "recovery network ${if (stable) "available" else "lost-again"} reason=$reason attempt=$attempt waitedMs=${SystemClock.elapsedRealtime() - waitStartedAt}",
        )
        return stable
    }

    private fun hasUsableNetwork(): Boolean {
        // If the context is gone, the connectivity service is missing, or the query throws, this
        // reports a usable network so recovery goes ahead instead of waiting.
        val context = ctxRef.get() ?: return true
        return runCatching {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return true
            // No active network or no capabilities counts as offline.
            val active = manager.activeNetwork ?: return false
            val caps = manager.getNetworkCapabilities(active) ?: return false
            // The network must be both internet-capable and validated.
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }.getOrElse {
            ArmLogUtil.w("ArmRtc2Client", "network state unavailable, fall back to direct recovery: ${it.message}")
            true
        }
    }

}
