package com.galnolix.armrtc.v2

import com.galnolix.armrtc.v2.bean.VideoDefinitionEnum
import com.galnolix.armrtc.v2.innerapi.ICloudControl
import com.galnolix.armrtc.v2.innerapi.IStreamListener
import com.galnolix.armrtc.v2.publish.VirtualPublishCoordinator
import com.galnolix.armrtc.v2.rtc.StreamRenderer
import com.galnolix.armrtc.v2.rtc.TextureViewRenderer
import com.galnolix.armrtc.v2.rtc.TouchAdapter
import com.galnolix.armrtc.v2.session.SessionManager
import com.galnolix.armrtc.v2.session.SessionState
import com.galnolix.armrtc.v2.session.StreamQualityProfile
import com.galnolix.armrtc.v2.util.ArmLogUtil
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private const val TAG = "ArmRtc2Client"

class ArmRtc2Client : ICloudControl {
    @Volatile
    private var cachedVideoHeight: Int = 0

    @Volatile
    private var cachedVideoRotation: Int = 0

    @Volatile
    private var cachedVideoWidth: Int = 0

    @Volatile
    private var hasStreamingSession: Boolean = false

    @Volatile
    private var lastScreenRotationNotified: Int? = null

    private var pendingCustomQuality: CustomStreamQuality? = null

    @Volatile
    private var playbackWanted: Boolean = false

    private var publishCoordinator: VirtualPublishCoordinator? = null

    private var sessionManager: SessionManager? = null

    private var streamListener: IStreamListener? = null

    private val scope: CoroutineScope

    @Volatile
    private var phoneState: Int

    private val streamRenderer: StreamRenderer

    private val touchAdapter: TouchAdapter

    private var pendingStreamType: String

    private var pendingFpsLevel: Int

    @Volatile
    private var currentRenderMode: Int

    private var pendingBitrateLevel: Int

    private var pendingResolutionLevel: Int

    @Volatile
    private var effectiveQuality: StreamQualityProfile

    /** Serialises quality updates sent to the active session. */
    private val qualityUpdateMutex = Mutex()

    /** Bumped whenever the user quality target changes; stale updates are skipped. */
    private val qualityTargetGeneration = AtomicLong()

    override fun resumePlay() {
        // Without a session there is nothing to unmute, so both mutes stay as they are.
        if (sessionManager == null) {
            ArmLogUtil.w(TAG, "resumePlay() — no active session, no-op")
            return
        }
        muteVideo(false)
        muteAudio(false)
    }

    /**
     * Pause playback — delegates to [muteVideo(true)] and [muteAudio(true)].
     */
    override fun pause() {
        if (sessionManager == null) {
            ArmLogUtil.w(TAG, "pause() — no active session, no-op")
            return
        }
        muteVideo(true)
        muteAudio(true)
        // A throwing listener is logged and not rethrown, so pause() still completes after muting.
        runCatching { streamListener?.onStreamPaused() }
            .onFailure { ArmLogUtil.w(TAG, "onStreamPaused listener threw: ${it.message}") }
    }

    /**
     * Stop the stream and tear down the session.
     * Sets the phone state to 5.
     */
    override fun stop() {
        // These steps run before the session check, so they apply even when no session exists.
        getIdleTimeoutMonitor().stop()
        playbackWanted = false
        hasStreamingSession = false
        getStreamRecoveryCoordinator().cancel()
        clearTouchDispatcher()
        publishCoordinator?.stopLocalMedia(true, true)
        val activeSession = sessionManager
        if (activeSession == null) {
            phoneState = 5
            lastScreenRotationNotified = null
            stopRemoteVideoFrameWatchdog(resetFrameState = true)
            ArmLogUtil.w(TAG, "stop() — no active session, no-op")
            return
        }
        lastScreenRotationNotified = null
        stopRemoteVideoFrameWatchdog(resetFrameState = true)
        runCatching { streamRenderer.setVideoTrack(null) }
        runCatching { getRemoteAudioSink().detach() }
        // Teardown runs on the scope, so stop() returns before the session is closed. The renderer
        // and audio sink are already detached above.
        scope.launch {
            teardownSession(activeSession)
        }
        // Set right after launching, without waiting for teardown to finish.
        phoneState = 5
    }

    // ── Informational ──────────────────────────────────────────────────────────

    /**
     * Returns the current phone state, mapped from the session's [SessionState]
     * when a session exists.
     */
    override fun getStatus(): Int {
        // phoneState is used only when there is no session manager. Otherwise it is mapped from
        // the session state: Streaming gives 4, Connecting or Negotiating gives 3, and
        // Disconnected or Failed gives 5.
        val s = sessionManager?.state?.value ?: return phoneState
        return when (s) {
            is SessionState.Streaming -> 4
            is SessionState.Connecting, is SessionState.Negotiating -> 3
            is SessionState.Disconnected,
            is SessionState.Failed -> 5
        }
    }

    /**
     * Sets the preferred stream type for the next [play] call.
     */
    override fun streamType(type: String) {
        pendingStreamType = type
        ArmLogUtil.d(TAG, "streamType=$type (effective on next play)")
    }

    /**
     * Sets a custom pixel-level stream quality.
     * Applied on the next play() or immediately via updateQuality() if a session is active.
     */
    fun setCustomStreamQuality(fps: Int, bitrateKbps: Int, resolutionScale: Double) {
        pendingCustomQuality = CustomStreamQuality(fps, bitrateKbps, resolutionScale)
        resetUserQualityTarget("custom")
        val activeSession = sessionManager ?: return
        // Snapshot taken before launching, so the coroutine sends the target as of this call, not
        // whatever the field holds when it runs.
        val target = effectiveQuality
        // Read after the target is reset. If the generation moves on before the mutex is taken, a
        // newer request has replaced this one, so the queued update is skipped and does not
        // overwrite it.
        val requestGeneration = qualityTargetGeneration.get()
        scope.launch {
            qualityUpdateMutex.withLock {
                if (requestGeneration != qualityTargetGeneration.get()) return@withLock
                runCatching {
                    activeSession.updateQuality(target.fpsLevel, target.bitrateLevel, target.resolutionLevel, target.customQuality)
                }.onFailure { ArmLogUtil.w(TAG, "custom quality update failed: ${it.message}") }
            }
        }
    }

    /**
     * Sets the desired stream quality using a (definitionId, frameRateId, bitrateId) triplet.
     *
     * `definitionId` is taken as the resolution level only when it lies in 1–9;
     * otherwise the previous resolution level is kept.
     *
     * To use a [VideoDefinitionEnum] value directly, see
     * [videoStreamProfileId(VideoDefinitionEnum)].
     *
     * Applied immediately via updateQuality() if a session is active, otherwise cached for the next play().
     */
    override fun videoStreamProfileId(definitionId: Int, frameRateId: Int, bitrateId: Int) {
        // Cleared so the level triplet takes effect instead of an earlier custom quality.
        pendingCustomQuality = null
        pendingFpsLevel = frameRateId
        pendingBitrateLevel = bitrateId
        // Values outside 1..9 keep the previous resolution level. For example, definitionId 0 with
        // frameRateId 2 only changes the fps and bitrate levels.
        if (definitionId in 1..9) pendingResolutionLevel = definitionId
        resetUserQualityTarget("manual")
        ArmLogUtil.d(TAG, "videoStreamProfileId fps=$frameRateId bitrate=$bitrateId resolution=$pendingResolutionLevel (raw definitionId=$definitionId)")
        val activeSession = sessionManager ?: return
        val targetQuality = effectiveQuality
        // Same generation check as the custom path: a queued update that a newer request has
        // superseded is dropped.
        val requestGeneration = qualityTargetGeneration.get()
        scope.launch {
            qualityUpdateMutex.withLock {
                if (requestGeneration != qualityTargetGeneration.get()) return@withLock
                runCatching {
                    activeSession.updateQuality(targetQuality.fpsLevel, targetQuality.bitrateLevel, targetQuality.resolutionLevel, targetQuality.customQuality)
                }.onFailure { ArmLogUtil.w(TAG, "videoStreamProfileId updateQuality failed: ${it.message}") }
            }
        }
    }

    /**
     * Convenience overload: applies the definition, frame-rate and bitrate levels
     * of a [VideoDefinitionEnum] constant.
     *
     * Equivalent to calling:
     * ```kotlin
     * client.videoStreamProfileId(
     *     definitionId = videoDefinitionEnum.definition,
     *     frameRateId  = videoDefinitionEnum.frameRate,
     *     bitrateId    = videoDefinitionEnum.bitrate
     * )
     * ```
     *
     * @param videoDefinitionEnum The target resolution, frame-rate and bitrate level to apply.
     */
    override fun videoStreamProfileId(videoDefinitionEnum: VideoDefinitionEnum) {
        videoStreamProfileId(
            definitionId = videoDefinitionEnum.definition,
            frameRateId = videoDefinitionEnum.frameRate,
            bitrateId = videoDefinitionEnum.bitrate
        )
    }

    /**
     * Updates the [StreamRenderer] and [TouchAdapter] render mode.
     */
    override fun updateVideoRenderMode(renderMode: Int) {
        // Stored so that reapplyAspect() can later use the same mode.
        currentRenderMode = renderMode
        streamRenderer.setRenderMode(renderMode)
        touchAdapter.setRenderMode(renderMode)
        // Modes 2 and 4 need the aspect adjustment; other modes restore the default layout
        val renderer = currentRenderer() ?: return
        // Modes other than 2 and 4 restore the layout without checking the video size.
        if (renderMode != 2 && renderMode != 4) {
            runCatching { restoreRendererLayout(renderer) }
            return
        }
        // The aspect adjustment needs a positive cached width and height. Until both are known,
        // the layout is left unchanged.
        if (cachedVideoWidth <= 0 || cachedVideoHeight <= 0) return
        runCatching { applyAspectAdjust(renderMode, renderer, cachedVideoWidth, cachedVideoHeight, cachedVideoRotation) }
    }

    /** Re-applies the current aspect-ratio adjustment for render modes 2 and 4
     *  once the video size is known, e.g. after the surface dimensions change.
     */
    fun reapplyAspect() {
        val renderer = currentRenderer() ?: return
        if (cachedVideoWidth <= 0 || cachedVideoHeight <= 0) return
        // Same mode and size guards as updateVideoRenderMode. For any other mode this does
        // nothing, and the layout is not restored here.
        if (currentRenderMode != 2 && currentRenderMode != 4) return
        runCatching { applyAspectAdjust(currentRenderMode, renderer, cachedVideoWidth, cachedVideoHeight, cachedVideoRotation) }
    }

}
