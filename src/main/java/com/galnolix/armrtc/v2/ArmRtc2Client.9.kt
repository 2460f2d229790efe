package com.galnolix.armrtc.v2

import com.galnolix.armrtc.v2.innerapi.ICloudControl
import com.galnolix.armrtc.v2.innerapi.IPlayerListener
import com.galnolix.armrtc.v2.rtc.PeerConnectionManager
import com.galnolix.armrtc.v2.rtc.StreamRenderer
import com.galnolix.armrtc.v2.session.SessionManager
import com.galnolix.armrtc.v2.session.StreamQualityProfile
import com.galnolix.armrtc.v2.session.StreamRecoveryCoordinator
import com.galnolix.armrtc.v2.util.ArmLogUtil
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class ArmRtc2Client : ICloudControl {

    companion object {
        private const val TAG = "ArmRtc2Client"
        private const val RECOVERY_FRAME_TIMEOUT_MS = 8000L
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @Volatile
    internal var playbackWanted = false
    @Volatile
    internal var playSuccessDelivered = false
    @Volatile
    private var expectsRemoteVideo = false
    /**
     * With no signaling error recorded, SESSION_START_FAILED reports this default, which matches
     * the PC_FAILED code.
     */
    @Volatile
    internal var lastRecoveryErrorCode: Int = 7
    @Volatile
    internal var lastRecoveryFailureMessage: String? = null
    @Volatile
    private var remoteVideoFreezeNotified = false
    @Volatile
    internal var hasStreamingSession = false
    @Volatile
    private var remoteVideoMuted = false

    // 存储最后一次播放配置，用于断线后自动重连
    private var lastPlayConfig: ArmRtc2Config? = null

    internal var playerListener: IPlayerListener? = null
    private var sessionManager: SessionManager? = null
    private var pcManager: PeerConnectionManager? = null
    private var statsJob: Job? = null

    internal val streamRenderer = StreamRenderer()
    internal val remoteVideoFrameSequence = AtomicLong(0L)

    internal suspend fun recoverStreamOnce(reason: StreamRecoveryCoordinator.RecoveryReason, attempt: Int): Boolean {
        val manager = sessionManager ?: return false
        val config = lastPlayConfig ?: return false
        if (!playbackWanted) return false

        hasStreamingSession = false
        resetRemoteVideoFrameState()
        runCatching { streamRenderer.setVideoTrack(null) }
        runCatching { getRemoteAudioSink().detach() }

        try {
            manager.stop(true, 2000L)
            // Stop can suspend for up to 2000 ms, and playback may be cancelled during that time,
            // so this is checked again before restarting.
            if (!playbackWanted) return false

            // Captured after stop finishes, so the frame check below compares against the sequence
            // as it stood before the new session began.
            val generation = remoteVideoFrameSequence.get()
            manager.start(
                captureBitrateKbpsHint = config.mBuilder.streamType,
                qualityLevel = effectiveQuality.fpsLevel,
                bitrateLevel = effectiveQuality.bitrateLevel,
                qualityOverride = null,
                resolutionLevel = effectiveQuality.resolutionLevel,
                signalingOverride = { code, error ->
                    lastRecoveryErrorCode = code
                    lastRecoveryFailureMessage = error?.message
                },
                customQuality = effectiveQuality.customQuality
            )
            manager.awaitStreaming()

            hasStreamingSession = true
            // The frame check is skipped when no video is expected, the remote video is muted, or
            // nothing is attached to render. A timeout after 8000 ms yields null, which counts as
            // failure.
            val frameOk = !expectsRemoteVideo
                || remoteVideoMuted
                || !streamRenderer.isAttached()
                || withTimeoutOrNull(RECOVERY_FRAME_TIMEOUT_MS) {
                    streamRenderer.receivedFreshFrame(generation)
                } == true
            if (!frameOk) {
                lastRecoveryFailureMessage = "connected but no fresh video frame"
                ArmLogUtil.w(TAG, "recovery connected but no fresh frame reason=$reason attempt=$attempt")
                return false
            }
            // onPlaySuccess fires at most once across recoveries. The idle monitor starts only if
            // playback is still wanted.
            if (!playSuccessDelivered) {
                playSuccessDelivered = true
                if (playbackWanted) getIdleTimeoutMonitor().start()
                runCatching { playerListener?.onPlaySuccess(0) }
                    .onFailure { ArmLogUtil.w(TAG, "playerListener.onPlaySuccess threw: ${it.message}") }
            }
            return true
        } catch (error: Throwable) {
            lastRecoveryFailureMessage = error.message
            ArmLogUtil.w(TAG, "recovery failed reason=$reason attempt=$attempt: ${error.message}")
            return false
        }
    }

    internal fun notifyRecoveryExhausted(reason: StreamRecoveryCoordinator.RecoveryReason, attempts: Int) {
        if (!playbackWanted) return
        getIdleTimeoutMonitor().stop()
        // Setting this stops further freeze reports once the error below has been sent.
        remoteVideoFreezeNotified = true
        val code = when (reason) {
            StreamRecoveryCoordinator.RecoveryReason.SESSION_START_FAILED -> lastRecoveryErrorCode
            StreamRecoveryCoordinator.RecoveryReason.PC_FAILED -> 7
            else -> 15
        }
        val detail = lastRecoveryFailureMessage?.let { " lastError=$it" }.orEmpty()
        // This when has no else, so adding a new recovery reason requires a message here.
        val message = when (reason) {
            StreamRecoveryCoordinator.RecoveryReason.SESSION_START_FAILED ->
                lastRecoveryFailureMessage ?: "连接云机失败，请稍后重试"
            StreamRecoveryCoordinator.RecoveryReason.PC_FAILED ->
                "云机连接失败，请检查网络后重试"
            StreamRecoveryCoordinator.RecoveryReason.PC_DISCONNECTED,
            StreamRecoveryCoordinator.RecoveryReason.FIRST_FRAME_TIMEOUT,
            StreamRecoveryCoordinator.RecoveryReason.VIDEO_FRAME_STALL ->
                "云机连接已断开，请检查网络后重试"
        }
        ArmLogUtil.e(TAG, "stream recovery exhausted reason=$reason attempts=$attempts$detail")
        runCatching { playerListener?.onError(code, message) }
            .onFailure { ArmLogUtil.w(TAG, "playerListener.onError threw: ${it.message}") }
    }

    private fun startStatsJob() {
        // Only one polling loop runs. If pcManager is null, the old loop is still cancelled and no
        // new one starts.
        statsJob?.cancel()
        val pcm = pcManager ?: return
        statsJob = scope.launch {
            delay(1000)
            while (true) {
                val snapshot = fetchNetworkQualitySnapshot(pcm)
                // Listener failures are logged instead of thrown, so one bad callback does not end
                // the one-second polling.
                runCatching { playerListener?.networkQualityRtt(snapshot.rttMs) }
                    .onFailure { ArmLogUtil.w(TAG, "networkQualityRtt listener threw: ${it.message}") }
                delay(1000)
            }
        }
    }

    private fun resetUserQualityTarget(source: String) {
        val next = StreamQualityProfile(
            fpsLevel = pendingFpsLevel,
            bitrateLevel = pendingBitrateLevel,
            resolutionLevel = pendingResolutionLevel,
            customQuality = pendingCustomQuality
        )
        effectiveQuality = next
        qualityTargetGeneration.incrementAndGet()
        ArmLogUtil.d(TAG, "user quality reset source=$source target=$next")
    }

    // 用户期望的分辨率等级
    private var pendingResolutionLevel: Int = ResolutionLevel.NONE
    // 用户期望的帧率/码率档位
    private var pendingFpsLevel: Int = VideoFpsLevel.FPS_30
    private var pendingBitrateLevel: Int = VideoBitrateLevel.LEVEL_1
    // 可选自定义码率
    private var pendingCustomQuality: CustomStreamQuality? = null
    /**
     * Declared after the pending fields on purpose: Kotlin initializes properties in order, so
     * moving this above them would build the profile from 0 and null.
     */
    @Volatile
    internal var effectiveQuality: StreamQualityProfile =
        StreamQualityProfile(pendingFpsLevel, pendingBitrateLevel, pendingResolutionLevel, null)
    private val qualityTargetGeneration = AtomicLong(1L)

}
