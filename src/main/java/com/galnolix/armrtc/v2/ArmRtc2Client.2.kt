package com.galnolix.armrtc.v2

import android.app.Application
import android.content.Context
import android.os.SystemClock
import com.galnolix.armrtc.v2.auth.AccessTokenProvider
import com.galnolix.armrtc.v2.def.TouchPolicy
import com.galnolix.armrtc.v2.innerapi.ICloudControl
import com.galnolix.armrtc.v2.innerapi.IPlayerListener
import com.galnolix.armrtc.v2.innerapi.IStreamListener
import com.galnolix.armrtc.v2.internal.ClipBoardServiceImpl
import com.galnolix.armrtc.v2.internal.InputStateDispatcher
import com.galnolix.armrtc.v2.internal.MessageChannelServiceImpl
import com.galnolix.armrtc.v2.publish.VirtualPublishController
import com.galnolix.armrtc.v2.publish.VirtualPublishCoordinator
import com.galnolix.armrtc.v2.publish.VirtualPublishObserver
import com.galnolix.armrtc.v2.rtc.PeerConnectionManager
import com.galnolix.armrtc.v2.rtc.RemoteAudioSink
import com.galnolix.armrtc.v2.rtc.StreamRenderer
import com.galnolix.armrtc.v2.rtc.TextureViewRenderer
import com.galnolix.armrtc.v2.rtc.TouchAdapter
import com.galnolix.armrtc.v2.session.IdleTimeoutMonitor
import com.galnolix.armrtc.v2.session.SessionManager
import com.galnolix.armrtc.v2.session.StreamRecoveryCoordinator
import com.galnolix.armrtc.v2.util.ArmLogUtil
import com.galnolix.armrtc.v2.ws.EventDispatcher
import com.galnolix.armrtc.v2.ws.RtcWebSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.webrtc.PeerConnection
import org.webrtc.RendererCommon
import java.lang.ref.WeakReference

class ArmRtc2Client(context: Context) : ICloudControl {
    private var accessTokenProvider: AccessTokenProvider? = null
    private var boundInstanceId: String? = null
    @Volatile private var cachedVideoHeight: Int = 0
    @Volatile private var cachedVideoRotation: Int = 0
    @Volatile private var cachedVideoWidth: Int = 0
    private var clipBoardService: ClipBoardServiceImpl? = null
    private var configuredBaseUrl: String? = null
    @Volatile private var currentVideoRotationMode: Int
    private var eventDispatcher: EventDispatcher? = null
    @Volatile private var hasStreamingSession: Boolean
    private var inputStateDispatcher: InputStateDispatcher? = null
    private var lastPlayConfig: ArmRtc2Config? = null
    private var lastPlayListener: IPlayerListener? = null
    @Volatile private var lastRecoveryFailureMessage: String? = null
    @Volatile private var lastScreenRotationNotified: Int? = null
    private var messageChannelService: MessageChannelServiceImpl? = null
    private var observeAudioJob: Job? = null
    private var observeConnStateJob: Job? = null
    private var observeSessionStateJob: Job? = null
    private var observeVideoJob: Job? = null
    private var pcManager: PeerConnectionManager? = null
    private var pendingCameraEnabled: Boolean? = null
    private var pendingMicEnabled: Boolean? = null
    @Volatile private var playSuccessDelivered: Boolean
    @Volatile private var playbackWanted: Boolean
    private var playerListener: IPlayerListener? = null
    private var publishController: VirtualPublishController? = null
    private var publishCoordinator: VirtualPublishCoordinator? = null
    private var publishObserver: VirtualPublishObserver? = null
    @Volatile private var remoteVideoConnectedAtMs: Long
    @Volatile private var remoteVideoFrameSeen: Boolean
    @Volatile private var remoteVideoMuted: Boolean
    private var rtcWs: RtcWebSocket? = null
    private var sessionManager: SessionManager? = null
    private var statsJob: Job? = null
    private var streamListener: IStreamListener? = null
    private val ctxRef: WeakReference<Context>
    private val activityLifecycleCallbacks: Application.ActivityLifecycleCallbacks
    private val scope: CoroutineScope
    private val streamRecoveryCoordinatorDelegate: Lazy<StreamRecoveryCoordinator>
    @Volatile private var phoneState: Int = 3
    private val streamRenderer: StreamRenderer
    private val touchAdapter: TouchAdapter
    @Volatile private var expectsRemoteVideo: Boolean
    @Volatile private var lastRecoveryErrorCode: Int
    private val remoteAudioSinkDelegate: Lazy<RemoteAudioSink>
    @Volatile private var currentRenderMode: Int
    private var originalRendererLayoutWidth: Int = -1
    private val idleTimeoutMonitorDelegate: Lazy<IdleTimeoutMonitor>

    fun attachRenderer(renderer: TextureViewRenderer, touchPolicy: TouchPolicy) {
        streamRenderer.attach(renderer, object : RendererCommon.RendererEvents {
            // Shared by both callbacks: the resolution callback reports the first frame only if
            // onFirstFrameRendered has not already reported it with 0x0 sizes, so that path fires
            // at most once.
            @Volatile private var firstFrameReported: Boolean = false
            override fun onFirstFrameRendered() {
                ArmLogUtil.d("ArmRtc2Client", "renderer onFirstFrameRendered")
                onRemoteVideoFrameRendered()
                firstFrameReported = true
                runCatching { streamListener?.onFirstRemoteVideoFrame(currentRemoteUid(), 0, 0) }
            }
            override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
                ArmLogUtil.d("ArmRtc2Client", "renderer onFrameResolutionChanged ${videoWidth}x${videoHeight} rot=$rotation")
                onRemoteVideoFrameRendered()
                notifyScreenRotationFromVideoFrame(videoWidth, videoHeight, rotation)
                cachedVideoWidth = videoWidth
                cachedVideoHeight = videoHeight
                cachedVideoRotation = rotation
                touchAdapter.onVideoSizeChanged(videoWidth, videoHeight, rotation)
                if (currentRenderMode == 2 || currentRenderMode == 4) {
                    runCatching { applyAspectAdjust(currentRenderMode, renderer, videoWidth, videoHeight, rotation) }
                }
                runCatching {
                    streamListener?.let { l ->
                        val s = currentRemoteUid()
                        if (!firstFrameReported) { firstFrameReported = true; l.onFirstRemoteVideoFrame(s, videoWidth, videoHeight) }
                        l.onVideoSizeChanged(s, videoWidth, videoHeight)
                    }
                }
            }
        }, { onRemoteVideoFrameRendered() })
        // If the connection is already CONNECTED when a renderer is attached and no frame has been
        // seen yet, the connected time restarts now, so the wait for a first frame is measured
        // from this attach.
        if (playbackWanted && !remoteVideoFrameSeen && pcManager?.connectionState?.value ==
            PeerConnection.PeerConnectionState.CONNECTED
        ) {
            remoteVideoConnectedAtMs = SystemClock.elapsedRealtime()
        }
        startRemoteVideoFrameWatchdog()
        // Records the layout width before any aspect adjustment from this renderer's callbacks; it
        // is -1 when the renderer has no layout params.
        originalRendererLayoutWidth = renderer.layoutParams?.width ?: -1
        // When attaching after play has started, the remote track may already exist, so it is
        // bound immediately instead of waiting for the next emission.
        pcManager?.remoteVideoTrack?.value?.let { streamRenderer.setVideoTrack(it) }
        if (touchPolicy == TouchPolicy.AUTO) {
            renderer.setOnTouchListener { v, event ->
                val n = event.pointerCount; if (n <= 0) return@setOnTouchListener true
                // The width and height default to the view size, but each pointer that is mapped
                // overwrites them, so the last mapped pointer decides the size that is sent.
                val xs = FloatArray(n); val ys = FloatArray(n); var w = v.width; var h = v.height
                for (i in 0 until n) {
                    val out = touchAdapter.compute(event.actionMasked, event.getX(i), event.getY(i), v.width, v.height)
                    // A pointer the adapter cannot map falls back to its raw view coordinates.
                    if (out != null) { xs[i] = out.x; ys[i] = out.y; w = out.widthPixels; h = out.heightPixels }
                    else { xs[i] = event.getX(i); ys[i] = event.getY(i) }
                }
                // The mapping uses actionMasked, but the raw action, including pointer index bits,
                // is what gets sent.
                sendTouchMulti(event.action, n, xs, ys, w, h); true
            }
        }
    }
    /**
     * This is an empty string until the socket has a uid.
     */
    private fun currentRemoteUid(): String = rtcWs?.uid?.value ?: ""
    fun detachRenderer() { stopRemoteVideoFrameWatchdog(true); streamRenderer.detach() }
    fun release() {
        idleTimeoutMonitor.stop()
        // The flags are cleared before recovery is cancelled and jobs are stopped, so any callback
        // still in flight sees playback as unwanted.
        playbackWanted = false; hasStreamingSession = false
        streamRecoveryCoordinator.cancel()
        clearTouchDispatcher()
        observeVideoJob?.cancel(); observeVideoJob = null
        observeAudioJob?.cancel(); observeAudioJob = null
        observeConnStateJob?.cancel(); observeConnStateJob = null
        observeSessionStateJob?.cancel(); observeSessionStateJob = null
        stopRemoteVideoFrameWatchdog(true); lastScreenRotationNotified = null
        statsJob?.cancel(); statsJob = null
        runCatching { remoteAudioSink.detach() }
        runCatching { inputStateDispatcher?.stop() }; inputStateDispatcher = null; eventDispatcher = null
        runCatching { publishObserver?.stop() }; publishObserver = null
        publishCoordinator?.close(); publishCoordinator = null; publishController = null
        // 停止 keepalive
        runCatching { sessionManager?.stopKeepalive() }
            .onFailure { ArmLogUtil.w("ArmRtc2Client", "release: stopKeepalive failed: ${it.message}") }
        runCatching { streamRenderer.detach() }
        runCatching { clipBoardService?.close() }; clipBoardService = null
        runCatching { messageChannelService?.close() }; messageChannelService = null
        // Each close is wrapped in runCatching so that one failure cannot skip the remaining
        // teardown.
        runCatching { pcManager?.close() }; runCatching { rtcWs?.disconnect() }
        sessionManager = null
        pcManager = null; rtcWs = null
        boundInstanceId = null
        // This only unregisters when the held context is an Application. For any other context, or
        // one already collected, it does nothing.
        runCatching { (ctxRef.get() as? Application)?.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks) }
        // The scope is cancelled last, so a client cannot be played again after release.
        scope.cancel()
        ArmLogUtil.d("ArmRtc2Client", "ArmRtc2Client released")
    }
    private val streamRecoveryCoordinator: StreamRecoveryCoordinator
        get() = streamRecoveryCoordinatorDelegate.value
    private val remoteAudioSink: RemoteAudioSink
        get() = remoteAudioSinkDelegate.value
    private val idleTimeoutMonitor: IdleTimeoutMonitor
        get() = idleTimeoutMonitorDelegate.value
    override fun play(config: ArmRtc2Config, playListener: IPlayerListener?) {
        // 播放期间停止闲时超时监控
        idleTimeoutMonitor.stop()
        autoRecycleTime(config.mBuilder.autoRecycleTime)
        if (playListener != null) this.playerListener = playListener  // 不传则沿用已设 listener
        // A stream listener from the config is adopted only when none is set yet, and it never
        // replaces an existing one.
        config.mBuilder.mStreamListener?.takeIf { streamListener == null }?.let { setStreamListener(it) }
        // The render mode changes only when the config set it explicitly. Otherwise the mode from
        // an earlier play or setter is kept.
        if (config.mBuilder.videoRenderModeExplicitlySet) {
            currentRenderMode = config.mBuilder.videoRenderMode
        }
        currentVideoRotationMode = config.mBuilder.videoRotationMode
        // 缓存 config + listener
        lastPlayConfig = config
        // Unlike playerListener, this stores the argument as given, even when it is null.
        lastPlayListener = playListener
        // 应用之前挂起的 pendingMicEnabled/pendingCameraEnabled
        pendingMicEnabled?.let { config.mBuilder.enableMic = it }
        pendingCameraEnabled?.let { config.mBuilder.enableCamera = it }
        pendingMicEnabled = null
        pendingCameraEnabled = null
        // Without configure(), play returns after setting phoneState to 3. The idle monitor was
        // already stopped and the config was already cached.
        val provider = accessTokenProvider ?: run {
            phoneState = 3; ArmLogUtil.w("ArmRtc2Client", "play(padCode=${config.mBuilder.padCode}) — configure() not called, fall back to no-op"); return
        }
        val baseUrl = configuredBaseUrl ?: run {
            phoneState = 3; ArmLogUtil.w("ArmRtc2Client", "play(padCode=${config.mBuilder.padCode}) — configure() not called, fall back to no-op"); return
        }
        // 新一次 play：取消恢复协程并清空上一轮的恢复状态
        streamRecoveryCoordinator.cancel()
        playbackWanted = true
        hasStreamingSession = false
        // Every stream type other than "audio" expects remote video.
        expectsRemoteVideo = config.mBuilder.streamType != "audio"
        remoteVideoMuted = false
        playSuccessDelivered = false
        lastRecoveryFailureMessage = null
        lastRecoveryErrorCode = 0x000F
        // All per-play state is reset before the session and observers start, so the asynchronous
        // run never sees values left over from an earlier play.
        resetRemoteVideoFrameState()
        resetUserQualityTarget("play")
        // ensureSession（按需创建）+ 状态监听 + publishCoordinator + 音视频轨道 + 统计
        val sm = ensureSession(provider, baseUrl, config.mBuilder.padCode)
        observeSessionState()
        publishCoordinator?.applyConfiguration(config.mBuilder.enableMic, config.mBuilder.enableCamera)
        observeRemoteVideoTrack()
        observeRemoteAudioTrack()
        observeConnState()
        startRemoteVideoFrameWatchdog()
        startStatsJob()
        // 启动播放流程
        scope.launch { runPlay(config, this@ArmRtc2Client, playListener, sm) }
        requestDeviceStateBestEffort()
    }
}
