package com.galnolix.armrtc.v2

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Surface
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.galnolix.armrtc.v2.auth.AccessTokenProvider
import com.galnolix.armrtc.v2.auth.TokenManager
import com.galnolix.armrtc.v2.bean.SystemKeyStrokeEnum
import com.galnolix.armrtc.v2.bean.VideoDefinitionEnum
import com.galnolix.armrtc.v2.def.AspectAdjustCalc
import com.galnolix.armrtc.v2.def.TouchPolicy
import com.galnolix.armrtc.v2.http.HttpException
import com.galnolix.armrtc.v2.http.StreamApi
import com.galnolix.armrtc.v2.innerapi.IClipBoardServiceManager
import com.galnolix.armrtc.v2.innerapi.ICloudControl
import com.galnolix.armrtc.v2.innerapi.IExecuteAdbCommandCallback
import com.galnolix.armrtc.v2.innerapi.IInputStateListener
import com.galnolix.armrtc.v2.innerapi.ILocalInputManager
import com.galnolix.armrtc.v2.innerapi.ILocationService
import com.galnolix.armrtc.v2.innerapi.IMessageChannel
import com.galnolix.armrtc.v2.innerapi.IPlayerListener
import com.galnolix.armrtc.v2.innerapi.IStreamListener
import com.galnolix.armrtc.v2.innerapi.IVirtualPublishListener
import com.galnolix.armrtc.v2.innerapi.LocationEventListener
import com.galnolix.armrtc.v2.innerapi.ScreenShotCallBack
import com.galnolix.armrtc.v2.innerapi.SetAutoRecycleTimeCallback
import com.galnolix.armrtc.v2.innerapi.StreamProfileChangeCallBack
import com.galnolix.armrtc.v2.internal.ClipBoardServiceImpl
import com.galnolix.armrtc.v2.internal.ClipBoardServiceStub
import com.galnolix.armrtc.v2.internal.InputStateDispatcher
import com.galnolix.armrtc.v2.internal.LocalInputManagerStub
import com.galnolix.armrtc.v2.internal.LocationServiceStub
import com.galnolix.armrtc.v2.internal.LowLatencyTouchDispatcher
import com.galnolix.armrtc.v2.internal.MessageChannelServiceImpl
import com.galnolix.armrtc.v2.internal.MessageChannelStub
import com.galnolix.armrtc.v2.publish.VirtualPublishController
import com.galnolix.armrtc.v2.publish.VirtualPublishCoordinator
import com.galnolix.armrtc.v2.publish.VirtualPublishObserver
import com.galnolix.armrtc.v2.rtc.PeerConnectionManager
import com.galnolix.armrtc.v2.rtc.RemoteAudioSink
import com.galnolix.armrtc.v2.rtc.StreamRenderer
import com.galnolix.armrtc.v2.rtc.TextureViewRenderer
import com.galnolix.armrtc.v2.rtc.TouchAdapter
import com.galnolix.armrtc.v2.rtc.WebRtcInitializer
import com.galnolix.armrtc.v2.session.IdleTimeoutMonitor
import com.galnolix.armrtc.v2.session.NetworkQualitySnapshot
import com.galnolix.armrtc.v2.session.SessionManager
import com.galnolix.armrtc.v2.session.SessionState
import com.galnolix.armrtc.v2.session.StreamQualityProfile
import com.galnolix.armrtc.v2.session.StreamRecoveryCoordinator
import com.galnolix.armrtc.v2.util.ArmLogUtil
import com.galnolix.armrtc.v2.ws.EventDispatcher
import com.galnolix.armrtc.v2.ws.RoomMessage
import com.galnolix.armrtc.v2.ws.RtcEnvelope
import com.galnolix.armrtc.v2.ws.RtcWebSocket
import com.galnolix.armrtc.v2.ws.WsState
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.put
import org.webrtc.PeerConnection
import org.webrtc.RendererCommon

class ArmRtc2Client(context: Context) : ICloudControl {
    /**
     * A value of 1 (VIDEO_ROTATION_MODE_INTERNAL) makes applyAspectAdjust rotate the view for the
     * device, and makes notifyScreenRotation re-apply the aspect instead of calling the listener.
     * It is copied from the config on every play and changed by setVideoRotationMode.
     */
    @Volatile private var currentVideoRotationMode: Int = 0
    /**
     * Last frame size reported by onFrameResolutionChanged. Zero means no frame size is known yet,
     * and every aspect re-apply path returns early while either dimension is zero.
     */
    @Volatile private var cachedVideoWidth: Int = 0
    @Volatile private var cachedVideoHeight: Int = 0
    @Volatile private var cachedVideoRotation: Int = 0
    /**
     * Device screen size from screen-state envelopes, written by updateDeviceDisplay. Zero means
     * unknown, and the display-orientation checks in applyAspectAdjust and
     * notifyScreenRotationFromVideoFrame treat zero as "not known".
     */
    @Volatile private var deviceDisplayWidth: Int = 0
    @Volatile private var deviceDisplayHeight: Int = 0
    /**
     * Holds a Surface.ROTATION_* constant that deviceDisplayRotationDegrees turns into degrees. It
     * keeps its previous value when an envelope has no rotation field.
     */
    @Volatile private var deviceDisplayRotation: Int = 0
    /**
     * Last orientation sent on: 0 is landscape, 1 is portrait. Null guarantees that the next
     * orientation is always delivered. stop, release and a session rebuild reset it to null so a
     * new stream reports its orientation again.
     */
    @Volatile private var lastScreenRotationNotified: Int? = null
    private var eventDispatcher: EventDispatcher? = null
    private var pcManager: PeerConnectionManager? = null
    private var rtcWs: RtcWebSocket? = null

    private var messageChannelService: MessageChannelServiceImpl? = null
    internal var clipBoardService: ClipBoardServiceImpl? = null

    private var publishController: VirtualPublishController? = null
    private var publishCoordinator: VirtualPublishCoordinator? = null
    private var publishObserver: VirtualPublishObserver? = null
    private var virtualPublishListener: IVirtualPublishListener? = null

    internal var playerListener: IPlayerListener? = null
    // Whether the current play flow has already reported success to the player listener
    @Volatile internal var playSuccessDelivered: Boolean = false

    // Media stream listener
    internal var streamListener: IStreamListener? = null
    private var streamProfileChangeCallBack: StreamProfileChangeCallBack? = null
    /**
     * The time the first-frame timeout counts from. It is 0 until the peer connection is seen
     * CONNECTED with no frame yet; the watchdog, attachRenderer and muteVideo(false) start this
     * clock.
     */
    @Volatile internal var remoteVideoConnectedAtMs: Long = 0L
    /**
     * Watchdog inputs. frameSeen selects the first-frame check or the stall check. lastFrameAt is
     * the stall reference. freezeNotified stops repeat recovery requests until a new frame clears
     * it.
     */
    @Volatile private var remoteVideoFrameSeen: Boolean = false
    @Volatile private var lastRemoteVideoFrameAtMs: Long = 0L
    @Volatile private var remoteVideoFreezeNotified: Boolean = false
    /**
     * While true, the watchdog and both frame-based recovery reasons ignore missing frames, so
     * paused video is never treated as a stall.
     */
    @Volatile private var remoteVideoMuted: Boolean = false
    @Volatile internal var remoteAudioMuted: Boolean = false
    /**
     * Last failure text from recovery, network waiting or session start. notifyRecoveryExhausted
     * logs it, and for SESSION_START_FAILED it also becomes the message shown to the user.
     */
    @Volatile internal var lastRecoveryFailureMessage: String? = null
    private var locationEventListener: LocationEventListener? = null
    private var screenShotCallBack: ScreenShotCallBack? = null
    private var executeAdbCommandCallback: IExecuteAdbCommandCallback? = null
    private var autoRecycleTimeCallback: SetAutoRecycleTimeCallback? = null

    private var inputStateDispatcher: InputStateDispatcher? = null
    private var inputStateListener: IInputStateListener? = null
    private var imeBridgeEditText: EditText? = null
    /**
     * Kept even while the websocket is missing. ensureSession starts the new InputStateDispatcher
     * when this is true, and the clipboard focus callback only toggles the local IME while it is
     * true.
     */
    @Volatile internal var localKeyboardEnabled: Boolean = false

    /**
     * Created on first use by requireTouchDispatcher, then kept across sessions; stop and a
     * session rebuild only clear its queued state.
     */
    @Volatile private var touchDispatcher: LowLatencyTouchDispatcher<JsonObject>? = null
    /**
     * Gesture numbering shared by sendTouch and sendTouchMulti. Each DOWN increments the trace
     * counter and resets seq to 0, and every other action increments seq. Example: DOWN, MOVE,
     * MOVE, UP sends trace N with seq 0, 1, 2, 3.
     */
    @Volatile private var currentGestureSeq: Long = 0L
    @Volatile private var currentGestureTraceId: Long = 0L
    @Volatile private var gestureTraceCounter: Long = 0L

    /**
     * Cleared by play, stop, release and at the start of each recovery attempt, and set once a
     * recovery reaches streaming. The resume handler uses it to choose between restoring the
     * render mode and reconnecting.
     */
    @Volatile
    internal var hasStreamingSession = false

    /**
     * ensureSession reuses sessionManager only while boundInstanceId equals the requested instance
     * id; any other id causes a full rebuild.
     */
    private var sessionManager: SessionManager? = null
    private var boundInstanceId: String? = null

    private var observeVideoJob: Job? = null
    private var observeAudioJob: Job? = null
    private var observeConnStateJob: Job? = null
    private var observeSessionStateJob: Job? = null
    private var statsJob: Job? = null
    /** The teardown the last stop() started; release() lets it finish before cancelling the scope. */
    private var teardownJob: Job? = null
    private var remoteVideoFrameWatchdogJob: Job? = null
    private var shakeJob: Job? = null

    /**
     * Kept for recovery, which restarts with this config's stream type. Mic and camera toggles
     * also write into its builder, so a rebuilt publish coordinator starts with the latest
     * switches.
     */
    private var lastPlayConfig: ArmRtc2Config? = null
    private var lastPlayListener: IPlayerListener? = null

    /**
     * True from a configured play until stop or release. The watchdog, shouldRecoverStream, the
     * network wait, recoverStreamOnce and notifyRecoveryExhausted all check it and stop or bail
     * out once it is false.
     */
    @Volatile
    internal var playbackWanted = false

    /**
     * Toggles made while no publish coordinator exists. The next play copies them into the config
     * builder and clears them.
     */
    private var pendingCameraEnabled: Boolean? = null
    private var pendingMicEnabled: Boolean? = null
    private var pendingCustomQuality: CustomStreamQuality? = null

    /**
     * Both are set by configure. While either is null, play returns early after setting the phone
     * state to 3.
     */
    private var accessTokenProvider: AccessTokenProvider? = null

    // Set by configure()
    private var configuredBaseUrl: String? = null

    /**
     * A weak reference to the application context. If it has been collected, ensureSession fails
     * its checkNotNull and hasUsableNetwork reports the network as usable.
     */
    private val ctxRef = WeakReference(context.applicationContext)

    /**
     * Only activity resumes are acted on. The other callbacks are empty because the interface
     * requires them.
     */
    private val activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            scope.launch {
                ArmLogUtil.d(
                    TAG,
                    "onActivityResumed: $activity," +
                            " isSessionAlive=${hasStreamingSession}," +
                            " phoneState=$phoneState," +
                            " isSameConference=${PlatFormUtil.isSameConference()}"
                )
                // With a live session whose view was switched to the HIDDEN mode, a resume
                // restores DEFAULT. Without a session, a resume reconnects only when playback is
                // still wanted, a usable surface is on screen, the phone state equals
                // PhoneState.CALL_STATE_IDLE and the platform check passes.
                if (hasStreamingSession &&
                    currentRenderMode == DefaultRenderMode.HIDDEN &&
                    PlatFormUtil.isSameConference()
                ) {
                    setRenderMode(
                        streamRenderer.renderer,
                        DefaultRenderMode.DEFAULT,
                        streamListener
                    )
                } else if (
                    !hasStreamingSession &&
                    playbackWanted &&
                    hasUsableSurface(streamRenderer.currentTextureView()) &&
                    phoneState == PhoneState.CALL_STATE_IDLE &&
                    PlatFormUtil.isSameConference()
                ) {
                    // Immediate means a zero grace period, so the coordinator starts reconnecting
                    // without the 2-second wait.
                    requestForegroundRecovery(immediate = true)
                }
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityDestroyed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
    }

    init {
        // Registration only happens when the stored context is an Application. A failure is only
        // logged, so resume-triggered recovery is then simply unavailable.
        runCatching {
            (ctxRef.get() as? Application)?.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
        }.onFailure {
            ArmLogUtil.w(TAG, "registerActivityLifecycleCallbacks failed: ${it.message}")
        }
    }

    /**
     * SupervisorJob keeps one failing child from cancelling the observers, the watchdog or the
     * recovery. Every launch in this client uses this scope, and release cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Created lazily on first use. The coordinator calls shouldRecover before acting,
     * awaitAttemptReady before each attempt, recoverAttempt to reconnect, and onExhausted when it
     * gives up.
     */
    internal val streamRecoveryCoordinator by lazy {
        StreamRecoveryCoordinator(
            scope = scope,
            shouldRecover = { reason -> shouldRecoverStream(reason) },
            awaitAttemptReady = { reason, attempt -> awaitRecoveryNetwork(reason, attempt) },
            recoverAttempt = { reason, attempt -> recoverStreamOnce(reason, attempt) },
            onExhausted = { reason, attempts -> notifyRecoveryExhausted(reason, attempts) },
        )
    }

    /**
     * Phone state returned by getStatus while no session exists. It starts at 1, play sets 3 when
     * configure is missing, and stop sets 5.
     */
    @Volatile
    private var phoneState = 1

    internal val streamRenderer = StreamRenderer()
    private val touchAdapter = TouchAdapter()
    /**
     * Incremented on every rendered frame. recoverStreamOnce records it before restarting, so only
     * frames that arrive after the restart count as fresh.
     */
    internal val remoteVideoFrameSequence = AtomicLong(0L)

    // Whether the negotiated answer is expected to carry a remote video track
    @Volatile private var expectsRemoteVideo: Boolean = true
    /**
     * Error code reported when SESSION_START_FAILED recovery gives up. It defaults to 15, and a
     * start failure during recovery overwrites it with that failure's code.
     */
    @Volatile internal var lastRecoveryErrorCode: Int = 15

    /**
     * Created lazily with whatever stream listener exists at first access; setStreamListener
     * pushes later listeners into it.
     */
    internal val remoteAudioSink by lazy {
        RemoteAudioSink(streamListener)
    }

    /**
     * Stored by streamType(). Session start and recovery read the stream type from the config
     * instead.
     */
    private var pendingStreamType: String = "both"
    /**
     * Pending quality levels (fps 3, bitrate 3, resolution 1 by default). resetUserQualityTarget
     * copies them into effectiveQuality.
     */
    private var pendingFpsLevel: Int = 3

    @Volatile
    private var currentRenderMode: Int = 2

    // -1 until the renderer's original layout width has been recorded
    private var originalRendererLayoutWidth: Int = -1

    private var pendingBitrateLevel: Int = 3
    private var pendingResolutionLevel: Int = 1

    @Volatile
    internal var effectiveQuality = StreamQualityProfile(pendingFpsLevel, pendingBitrateLevel, pendingResolutionLevel)

    /**
     * The mutex runs quality updates one at a time. The generation rises on every target reset,
     * and a queued update whose captured generation no longer matches is skipped. Example: two
     * calls in a row capture 1 and 2, so when the first coroutine gets the lock it sees 2 and
     * returns without sending.
     */
    private val qualityUpdateMutex = Mutex()
    private val qualityTargetGeneration = AtomicLong(0L)
    /**
     * Idle timeout in seconds. 0 disables it. This mirrors what was last passed to the idle
     * monitor.
     */
    private var autoRecycleSeconds: Int = 300

    internal val idleTimeoutMonitor by lazy {
        // Runs on the main dispatcher inside the client scope, so release cancels it. It is
        // started after the first successful recovery, fed by every input path through input(),
        // and stopped by play, stop, release and recovery exhaustion.
        IdleTimeoutMonitor(
            CoroutineScope(scope.coroutineContext + Dispatchers.Main.immediate),
            SystemClock::elapsedRealtime
        ) {
            // The stream stops and the listener gets error 10007.
            ArmLogUtil.w(TAG, "Idle timeout reached after ${autoRecycleSeconds}s")
            IdleTimeoutListenerNotifier(this).invoke()
        }
    }

    internal companion object {
        private const val TAG = "ArmRtc2Client"

        // Grace period before a disconnected peer connection triggers full recovery
        const val PC_DISCONNECTED_RECOVERY_GRACE_MS = 2_000L

        // Periodic stats collection interval
        const val STATS_INTERVAL_MS = 1_000L
        // Remote video counts as frozen if no frame arrives for this long
        const val REMOTE_VIDEO_FRAME_FREEZE_MS = 10_000L
        /**
         * Counted from remoteVideoConnectedAtMs, not from play, so negotiation time does not
         * count.
         */
        const val REMOTE_VIDEO_FIRST_FRAME_TIMEOUT_MS = 8_000L
        /**
         * How often the watchdog samples the frame timestamps. Freeze and first-frame detection
         * therefore happen up to this much later than the thresholds.
         */
        const val REMOTE_VIDEO_WATCHDOG_INTERVAL_MS = 1_000L
        /** How long a recovery waits for a fresh frame after the session streams again. */
        const val RECOVERY_FRAME_TIMEOUT_MS = 8_000L
        /** setVideoRotationMode value with which the SDK rotates the picture itself. */
        const val VIDEO_ROTATION_MODE_INTERNAL = 1
        /**
         * Queue-size limit passed with coalesced MOVE payloads, so the socket can drop them when
         * it is backed up. Boundary events are sent with no limit.
         */
        const val MAX_COALESCABLE_TOUCH_QUEUE_BYTES = 16_384L

        /**
         * The network wait polls every 250 ms, for at most 20 s, then waits 500 ms more to confirm
         * the network is stable. The cleanup timeout bounds the remote stop that each recovery
         * attempt runs first.
         */
        const val RECOVERY_NETWORK_POLL_INTERVAL_MS = 250L
        const val RECOVERY_NETWORK_STABILIZATION_MS = 500L
        const val RECOVERY_NETWORK_WAIT_TIMEOUT_MS = 20_000L
        const val RECOVERY_REMOTE_CLEANUP_TIMEOUT_MS = 2_000L

        /**
         * shake() uses these when given a non-positive count or interval.
         */
        const val SHAKE_DEFAULT_COUNT = 8
        const val SHAKE_DEFAULT_INTERVAL_MS = 50L

        /**
         * Each shake frame is sent once for each of these three sensor types.
         */
        val SHAKE_SENSOR_TYPES = arrayOf("acceleration", "gyroscope", "gravity")
        /**
         * Eight (x, y, z) frames with alternating signs. shake() walks through them modulo their
         * count.
         */
        val SHAKE_PATTERN = arrayOf(
            floatArrayOf(20.0f, 20.0f, 15.0f),
            floatArrayOf(-15.0f, -18.0f, -10.0f),
            floatArrayOf(18.0f, -20.0f, 12.0f),
            floatArrayOf(-20.0f, 15.0f, -15.0f),
            floatArrayOf(22.0f, 18.0f, 10.0f),
            floatArrayOf(-18.0f, -22.0f, -12.0f),
            floatArrayOf(15.0f, 20.0f, 14.0f),
            floatArrayOf(-22.0f, -15.0f, -14.0f)
        )
    }

    /** Ends the remote session (unsubscribe, stream/stop, peer connection, socket) of a stopped play. */
    private suspend fun teardownSession(session: SessionManager) {
        // Failures are only logged, so the teardown job always completes and release's completion
        // handler can still cancel the scope.
        runCatching { session.stop() }
            .onFailure { ArmLogUtil.w(TAG, "teardownSession: stop failed: ${it.message}") }
    }

    /**
     * Trickles the peer connection's local ICE candidates to the server as `rtc.candidate`
     * envelopes while [ws] stays connected.
     */
    private fun ferryCandidates(
        manager: PeerConnectionManager,
        ws: RtcWebSocket,
        @Suppress("UNUSED_PARAMETER") scope: CoroutineScope,
    ): Flow<Boolean> = manager.localCandidates
        .takeWhile { ws.isConnected() }
        .map { c ->
            ws.send("rtc.candidate", buildJsonObject {
                // Each local candidate becomes one send. The flow emits the send result, and
                // takeWhile stops collecting at the first candidate that arrives after the socket
                // has disconnected.
                put("sdpMid", c.sdpMid)
                put("sdpMLineIndex", c.sdpMLineIndex)
                put("candidate", c.sdp)
            })
        }

    /** A renderer that is on screen with its surface ready can show a recovered stream. */
    private fun hasUsableSurface(view: TextureViewRenderer?): Boolean =
        view != null && view.isAttachedToWindow && view.isAvailable

    /** Back in the foreground without a live session while playback is still wanted: reconnect. */
    private fun requestForegroundRecovery(immediate: Boolean) {
        ArmLogUtil.d(TAG, "foreground recovery immediate=$immediate")
        // SESSION_START_FAILED is used because shouldRecoverStream accepts it whenever playback, a
        // session and a config exist. Immediate requests pass a zero grace; otherwise
        // PC_DISCONNECTED_RECOVERY_GRACE_MS applies.
        requestStreamRecovery(
            StreamRecoveryCoordinator.RecoveryReason.SESSION_START_FAILED,
            if (immediate) 0L else PC_DISCONNECTED_RECOVERY_GRACE_MS,
        )
    }

    /** Restores [mode] on the renderer and reports the known video size again for the new layout. */
    private fun setRenderMode(renderer: TextureViewRenderer?, mode: Int, listener: IStreamListener?) {
        // Runs on the view's thread through post. The size is re-reported after the mode changes
        // so the listener can lay out again; it is skipped while no frame size is known.
        val view = renderer ?: return
        view.post {
            updateVideoRenderMode(mode)
            if (cachedVideoWidth > 0 && cachedVideoHeight > 0) {
                runCatching { listener?.onVideoSizeChanged(currentRemoteUid(), cachedVideoWidth, cachedVideoHeight) }
            }
        }
    }

    /**
     * Must be called before play. The provider and base URL are used only when ensureSession
     * builds a new session, so changing them does not affect a session already bound.
     */
    fun configure(provider: AccessTokenProvider, defaultBaseUrl: String) {
        accessTokenProvider = provider
        configuredBaseUrl = defaultBaseUrl
    }


    fun attachRenderer(renderer: TextureViewRenderer, touchPolicy: TouchPolicy?) {
        // Wires three frame sources into the watchdog: first frame, resolution change and the
        // per-frame callback passed last. All three call onRemoteVideoFrameRendered.
        streamRenderer.attach(renderer, object : RendererCommon.RendererEvents {
            // One flag per attach, so the resolution callback reports a first frame only if
            // onFirstFrameRendered has not already done so.
            @Volatile private var firstFrameReported: Boolean = false
            override fun onFirstFrameRendered() {
                ArmLogUtil.d("ArmRtc2Client", "renderer onFirstFrameRendered")
                onRemoteVideoFrameRendered()
                firstFrameReported = true
                // The size is unknown in this callback, so 0 x 0 is reported and
                // onVideoSizeChanged follows from the resolution event.
                runCatching { streamListener?.onFirstRemoteVideoFrame(currentRemoteUid(), 0, 0) }
            }
            override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
                ArmLogUtil.d("ArmRtc2Client", "renderer onFrameResolutionChanged ${videoWidth}x${videoHeight} rot=$rotation")
                onRemoteVideoFrameRendered()
                // Orientation is derived before the cache update, from the new frame size and
                // rotation together with the device display size.
                notifyScreenRotationFromVideoFrame(videoWidth, videoHeight, rotation)
                cachedVideoWidth = videoWidth
                cachedVideoHeight = videoHeight
                cachedVideoRotation = rotation
                // The touch adapter needs the frame size and rotation to map view coordinates into
                // video coordinates.
                touchAdapter.onVideoSizeChanged(videoWidth, videoHeight, rotation)
                if (currentRenderMode == 2 || currentRenderMode == 4) {
                    runCatching { applyAspectAdjust(currentRenderMode, renderer, videoWidth, videoHeight, rotation) }
                }
                runCatching {
                    streamListener?.let { l ->
                        val s = currentRemoteUid()
                        // When the resolution event comes first, the first-frame callback gets the
                        // real size here, and the flag is set before the listener is called.
                        if (!firstFrameReported) { firstFrameReported = true; l.onFirstRemoteVideoFrame(s, videoWidth, videoHeight) }
                        l.onVideoSizeChanged(s, videoWidth, videoHeight)
                    }
                }
            }
        }, { onRemoteVideoFrameRendered() })
        // If the connection is already up and no frame has arrived, the first-frame clock restarts
        // at attach time, so time spent without a renderer does not count toward the 8 s timeout.
        if (playbackWanted && !remoteVideoFrameSeen && pcManager?.connectionState?.value ==
            PeerConnection.PeerConnectionState.CONNECTED
        ) {
            remoteVideoConnectedAtMs = SystemClock.elapsedRealtime()
        }
        // Cancels any previous watchdog and starts a new one for this renderer.
        startRemoteVideoFrameWatchdog()
        // Saved for restoreRendererLayout. Without layout params this is -1, the value of
        // MATCH_PARENT.
        originalRendererLayoutWidth = renderer.layoutParams?.width ?: -1
        // The track collector only reacts to changes, so a track negotiated before this attach is
        // bound here directly.
        pcManager?.remoteVideoTrack?.value?.let { streamRenderer.setVideoTrack(it) }
        // A null policy counts as AUTO.
        if (touchPolicy != TouchPolicy.MANUAL) {
            // Each pointer is mapped through the touch adapter. If a pointer cannot be mapped, its
            // raw coordinates and the view size are used, and the target size comes from the last
            // mapped pointer. The raw action, including the pointer index bits, is forwarded and
            // the event is always consumed.
            renderer.setOnTouchListener { v, event ->
                val n = event.pointerCount; if (n <= 0) return@setOnTouchListener true
                val xs = FloatArray(n); val ys = FloatArray(n); var w = v.width; var h = v.height
                for (i in 0 until n) {
                    val out = touchAdapter.compute(event.actionMasked, event.getX(i), event.getY(i), v.width, v.height)
                    if (out != null) { xs[i] = out.x; ys[i] = out.y; w = out.widthPixels; h = out.heightPixels }
                    else { xs[i] = event.getX(i); ys[i] = event.getY(i) }
                }
                sendTouchMulti(event.action, n, xs, ys, w, h); true
            }
        }
    }
    /**
     * Empty when there is no websocket or no uid yet. Listener callbacks still fire with that
     * empty id.
     */
    private fun currentRemoteUid(): String = rtcWs?.uid?.value ?: ""
    /**
     * Detaching resets the frame state, so a later attach starts the first-frame timeout again.
     */
    fun detachRenderer() { stopRemoteVideoFrameWatchdog(true); streamRenderer.detach() }
    fun release() {
        // The idle monitor, the wanted flags and the recovery coordinator are stopped first, so no
        // watchdog tick or recovery attempt starts work while the components are torn down.
        idleTimeoutMonitor.stop()
        playbackWanted = false; hasStreamingSession = false
        streamRecoveryCoordinator.cancel()
        clearTouchDispatcher()
        observeVideoJob?.cancel(); observeVideoJob = null
        observeAudioJob?.cancel(); observeAudioJob = null
        observeConnStateJob?.cancel(); observeConnStateJob = null
        observeSessionStateJob?.cancel(); observeSessionStateJob = null
        stopRemoteVideoFrameWatchdog(true); lastScreenRotationNotified = null
        statsJob?.cancel(); statsJob = null
        // Each close is wrapped so that one failing component cannot stop the rest of the
        // teardown.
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
        // The peer connection is closed before the socket disconnects, then both references are
        // cleared so sends through rtcWs become no-ops.
        runCatching { pcManager?.close() }; runCatching { rtcWs?.disconnect() }
        sessionManager = null
        pcManager = null; rtcWs = null
        boundInstanceId = null
        // Undoes the registration made in init, so a later activity resume no longer touches this
        // released client.
        runCatching { (ctxRef.get() as? Application)?.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks) }
        // The scope is cancelled last, once a teardown that stop() started has finished (so the
        // server still hears the unsubscribe and stream stop); then the client cannot be played again.
        teardownJob?.invokeOnCompletion { scope.cancel() } ?: scope.cancel()
        ArmLogUtil.d("ArmRtc2Client", "ArmRtc2Client released")
    }
    override fun play(config: ArmRtc2Config, playListener: IPlayerListener?) {
        // 播放期间停止闲时超时监控
        idleTimeoutMonitor.stop()
        // Re-applies the config's idle timeout on every play, overwriting any earlier
        // autoRecycleTime call.
        autoRecycleTime(config.mBuilder.autoRecycleTime)
        if (playListener != null) this.playerListener = playListener  // 不传则沿用已设 listener
        // The config's stream listener is used only when none is set yet, so an explicitly
        // registered listener takes priority.
        config.mBuilder.mStreamListener?.takeIf { streamListener == null }?.let { setStreamListener(it) }
        // Without an explicit mode, the current render mode is kept. The rotation mode is always
        // taken from the config.
        if (config.mBuilder.videoRenderModeExplicitlySet) {
            currentRenderMode = config.mBuilder.videoRenderMode
        }
        currentVideoRotationMode = config.mBuilder.videoRotationMode
        // 缓存 config + listener
        lastPlayConfig = config
        // Remembers the listener passed to this call, even when it is null.
        lastPlayListener = playListener
        // The config's quality is what this play's stream/start asks for (the definition is a resolution level only in 1..9).
        config.mBuilder.videoStreamProfileDto.let {
            pendingFpsLevel = it.frameRate
            pendingBitrateLevel = it.bitrate
            if (it.definition in 1..9) pendingResolutionLevel = it.definition
        }
        // 应用之前挂起的 pendingMicEnabled/pendingCameraEnabled
        pendingMicEnabled?.let { config.mBuilder.enableMic = it }
        pendingCameraEnabled?.let { config.mBuilder.enableCamera = it }
        pendingMicEnabled = null
        pendingCameraEnabled = null
        // The early return happens after the listener, mode and quality fields have already been
        // updated, so they are kept for the next configured play.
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
        // For an audio-only stream, the watchdog and the recovery frame checks ignore missing
        // video.
        expectsRemoteVideo = config.mBuilder.streamType != "audio"
        remoteVideoMuted = false
        playSuccessDelivered = false
        lastRecoveryFailureMessage = null
        // Resets the exhaustion code to 15 (0x000F) until a start failure records a specific code.
        lastRecoveryErrorCode = 0x000F
        resetRemoteVideoFrameState()
        // Rebuilds effectiveQuality from the levels just copied out of the config, and bumps the
        // generation so quality updates queued before this play are skipped.
        resetUserQualityTarget("play")
        // ensureSession（按需创建）+ 状态监听 + publishCoordinator + 音视频轨道 + 统计
        val sm = ensureSession(provider, baseUrl, config.mBuilder.padCode)
        observeSessionState()
        // Applies the mic and camera switches from the config, which may include the pending
        // toggles copied above. Nothing happens until a coordinator exists.
        publishCoordinator?.applyConfiguration(config.mBuilder.enableMic, config.mBuilder.enableCamera)
        observeRemoteVideoTrack()
        observeRemoteAudioTrack()
        observeConnState()
        startRemoteVideoFrameWatchdog()
        startStatsJob()
        // 启动播放流程
        scope.launch { runPlay(config, this@ArmRtc2Client, playListener, sm) }
        // Asks the device for its screen state after 1 s and again after 3 s.
        requestDeviceStateBestEffort()
    }

    override fun resumePlay() {
        // Both resume and pause need a session. They only toggle the remote tracks and keep the
        // connection alive.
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
        // A listener exception is caught so that it cannot escape pause().
        runCatching { streamListener?.onStreamPaused() }
            .onFailure { ArmLogUtil.w(TAG, "onStreamPaused listener threw: ${it.message}") }
    }

    /**
     * Stop the stream and tear down the session.
     * Sets the phone state to 5.
     */
    override fun stop() {
        // The flags are cleared before anything else, so the watchdog and the recovery coordinator
        // stop treating the missing stream as a fault.
        idleTimeoutMonitor.stop()
        playbackWanted = false
        hasStreamingSession = false
        streamRecoveryCoordinator.cancel()
        clearTouchDispatcher()
        // Stops local camera and mic capture whether or not a session exists.
        publishCoordinator?.stopLocalMedia(true, true)
        val activeSession = sessionManager
        // Without a session there is nothing to tear down. The state still becomes 5 and the frame
        // state is reset.
        if (activeSession == null) {
            phoneState = 5
            lastScreenRotationNotified = null
            stopRemoteVideoFrameWatchdog(resetFrameState = true)
            ArmLogUtil.w(TAG, "stop() — no active session, no-op")
            return
        }
        lastScreenRotationNotified = null
        stopRemoteVideoFrameWatchdog(resetFrameState = true)
        // Unbinding the video and audio right away stops rendering at once, without waiting for
        // the network teardown.
        runCatching { streamRenderer.setVideoTrack(null) }
        runCatching { remoteAudioSink.detach() }
        // Teardown runs in the background. The session manager and components stay bound, so a
        // play with the same instance id reuses them.
        teardownJob = scope.launch {
            teardownSession(activeSession)
        }
        phoneState = 5
    }

    // ── Informational ──────────────────────────────────────────────────────────

    /**
     * Returns the current phone state, mapped from the session's [SessionState]
     * when a session exists.
     */
    override fun getStatus(): Int {
        // With a session, its live state wins over phoneState. Example: Negotiating maps to 3,
        // Streaming to 4, Failed to 5.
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
        // A new custom quality resets the target, so both the next play and any recovery request
        // it.
        pendingCustomQuality = CustomStreamQuality(fps, bitrateKbps, resolutionScale)
        resetUserQualityTarget("custom")
        // Without a session, only the target is stored.
        val activeSession = sessionManager ?: return
        val target = effectiveQuality
        val requestGeneration = qualityTargetGeneration.get()
        // The update runs in the background under the mutex; the generation check skips it if
        // another target was set in the meantime.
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
     * Applied immediately via updateQuality() if a session is active; the next play() takes its config's quality.
     */
    override fun videoStreamProfileId(definitionId: Int, frameRateId: Int, bitrateId: Int) {
        // Clears any custom quality so the level triplet takes over.
        pendingCustomQuality = null
        pendingFpsLevel = frameRateId
        pendingBitrateLevel = bitrateId
        // Example: definitionId 5 sets resolution level 5, while definitionId 12 keeps the
        // previous level and only the fps and bitrate change.
        if (definitionId in 1..9) pendingResolutionLevel = definitionId
        resetUserQualityTarget("manual")
        ArmLogUtil.d(TAG, "videoStreamProfileId fps=$frameRateId bitrate=$bitrateId resolution=$pendingResolutionLevel (raw definitionId=$definitionId)")
        val activeSession = sessionManager ?: return
        val targetQuality = effectiveQuality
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
        // The mode is saved and pushed to the renderer and the touch mapping even when no view is
        // reachable.
        currentRenderMode = renderMode
        streamRenderer.setRenderMode(renderMode)
        touchAdapter.setRenderMode(renderMode)
        // Modes 2 and 4 need the aspect adjustment; other modes restore the default layout
        val renderer = currentRenderer() ?: return
        if (renderMode != 2 && renderMode != 4) {
            runCatching { restoreRendererLayout(renderer) }
            return
        }
        // Before the first frame size is known there is nothing to fit; onFrameResolutionChanged
        // applies the mode once it is.
        if (cachedVideoWidth <= 0 || cachedVideoHeight <= 0) return
        runCatching { applyAspectAdjust(renderMode, renderer, cachedVideoWidth, cachedVideoHeight, cachedVideoRotation) }
    }

    /** Re-applies the current aspect-ratio adjustment for render modes 2 and 4
     *  once the video size is known, e.g. after the surface dimensions change.
     */
    fun reapplyAspect() {
        // Called from rotation-mode changes, orientation changes and the INTERNAL rotation path.
        // It does nothing until a renderer, a frame size and mode 2 or 4 are all present.
        val renderer = currentRenderer() ?: return
        if (cachedVideoWidth <= 0 || cachedVideoHeight <= 0) return
        if (currentRenderMode != 2 && currentRenderMode != 4) return
        runCatching { applyAspectAdjust(currentRenderMode, renderer, cachedVideoWidth, cachedVideoHeight, cachedVideoRotation) }
    }


    /**
     * StreamRenderer 内部 TextureViewRenderer 的反射引用（setRotation/setLayoutParams 用）。
     * 失败返 null 静默降级。
     */
    private fun currentRenderer(): TextureViewRenderer? {
        // Reads StreamRenderer's private "renderer" field through reflection. Any failure, such as
        // a missing field or a different type, returns null, and callers then skip their view
        // work.
        return try {
            val f = StreamRenderer::class.java.getDeclaredField("renderer")
            f.isAccessible = true
            f.get(streamRenderer) as? TextureViewRenderer
        } catch (_: Throwable) {
            null
        }
    }

    private fun applyAspectAdjust(
        viewScale: Int,
        renderer: TextureViewRenderer,
        videoWidth: Int,
        videoHeight: Int,
        rotation: Int,
    ) {
        // All layout work is posted to the view's thread. Without a parent ViewGroup, nothing can
        // be measured and the call does nothing.
        renderer.post {
            val parent = renderer.parent as? android.view.ViewGroup
            val parentW = parent?.width ?: return@post
            val parentH = parent?.height ?: return@post

            // True when the parent and the video differ in orientation, for example a portrait
            // parent showing a landscape video.
            val shouldRotateForDevice = shouldRotateVideoForDevice(
                videoWidth = videoWidth,
                videoHeight = videoHeight,
                parentWidth = parentW,
                parentHeight = parentH,
            )
            // INTERNAL rotation mode with mismatched orientations: the wrapper (the renderer's
            // parent) is rotated and given swapped dimensions, while the renderer itself keeps its
            // normal sizing.
            if (shouldRotateForDevice && currentVideoRotationMode == 1) {
                // 旋转外层容器来矫正方向，renderer 本身不旋转。
                val rotator = renderer.parent as? android.view.ViewGroup
                val extraFrameRotation = deviceDisplayRotationDegrees()
                // Example: an unknown or ROTATION_0 display rotation maps to 270, so the frame
                // gets an extra 270 and the view rotates (360 - 270) % 360 = 90; ROTATION_270 maps
                // to 90, so the view rotates 270.
                val viewRotation = ((360 - extraFrameRotation) % 360).toFloat()
                streamRenderer.setExtraFrameRotationDegrees(extraFrameRotation)
                touchAdapter.setLocalViewRotationDegrees(viewRotation)
                if (rotator != null) {
                    rotator.rotation = viewRotation
                    val lp = rotator.layoutParams
                    // Width and height are swapped so the rotated box fills the parent. Example: a
                    // 1080 x 1920 parent gives a 1920 x 1080 wrapper, which fits exactly after a
                    // 90-degree turn. Nothing changes if the sizes already match.
                    if (lp != null && (lp.width != parentH || lp.height != parentW)) {
                        lp.width = parentH
                        lp.height = parentW
                        (lp as? android.widget.FrameLayout.LayoutParams)?.gravity = android.view.Gravity.CENTER
                        rotator.layoutParams = lp
                    }
                    ArmLogUtil.d("ArmRtc2Client", "renderer INTERNAL wrapper-rotated viewRot=$viewRotation frameExtraRot=$extraFrameRotation wrapper=${lp?.width}x${lp?.height} for video ${videoWidth}x${videoHeight} rot=$rotation device=${deviceDisplayWidth}x${deviceDisplayHeight} (parent ${parentW}x${parentH})")
                } else {
                    // 兜底：父布局不可达时才直接旋转内部 renderer。
                    val lp = renderer.layoutParams ?: return@post
                    if (lp.width != parentH || lp.height != parentW || renderer.rotation != viewRotation) {
                        renderer.rotation = viewRotation
                        lp.width = parentH
                        lp.height = parentW
                        (lp as? android.widget.FrameLayout.LayoutParams)?.gravity = android.view.Gravity.CENTER
                        renderer.layoutParams = lp
                    }
                    ArmLogUtil.d("ArmRtc2Client", "renderer INTERNAL view-rotated (no wrapper fallback) viewRot=$viewRotation frameExtraRot=$extraFrameRotation for video ${videoWidth}x${videoHeight}")
                }
                return@post
            }

            // 普通路径：按 AspectAdjustCalc 结果调整 renderer 尺寸
            val adjusted = AspectAdjustCalc.calc(
                mode = viewScale,
                videoWidth = videoWidth,
                videoHeight = videoHeight,
                rotation = if (shouldRotateForDevice) 90 else rotation,
                parentWidth = parentW,
                parentHeight = parentH,
            ) ?: return@post
            val newW = adjusted.width
            val newH = adjusted.height

            // The extra frame rotation is set only for mismatched orientations and is 0 otherwise.
            val extraFrameRotation = if (shouldRotateForDevice) deviceDisplayRotationDegrees() else 0
            val lp = renderer.layoutParams ?: return@post
            streamRenderer.setExtraFrameRotationDegrees(extraFrameRotation)
            val videoLandscape = videoWidth > videoHeight
            val displayLandscape = deviceDisplayWidth > deviceDisplayHeight && deviceDisplayWidth > 0
            // The view stays unrotated on this path. When INTERNAL mode is on and the video
            // orientation differs from the device display (but not from the parent), only touch
            // input is rotated, by the display rotation in degrees.
            val viewRotation = if (
                !shouldRotateForDevice &&
                currentVideoRotationMode == 1 &&
                deviceDisplayWidth > 0 &&
                deviceDisplayHeight > 0 &&
                videoLandscape != displayLandscape
            ) {
                deviceDisplayRotationDegrees().toFloat()
            } else {
                0f
            }
            touchAdapter.setLocalViewRotationDegrees(viewRotation)
            // Skips the relayout when the size is already right and the view is unrotated,
            // avoiding a layout pass on every frame event.
            if (lp.width == newW &&
                lp.height == newH &&
                renderer.rotation == 0f
            ) return@post

            renderer.rotation = 0f
            lp.width = newW
            lp.height = newH
            (lp as? android.widget.FrameLayout.LayoutParams)?.gravity = android.view.Gravity.CENTER
            renderer.layoutParams = lp
            val modeStr = if (viewScale == 4) "FILL_PRIMARY" else "FIT-letterbox"
            ArmLogUtil.d("ArmRtc2Client", "renderer aspect-adjusted ($modeStr) to ${newW}x${newH} frameExtraRot=$extraFrameRotation viewRot=0.0 touchRot=$viewRotation for video ${videoWidth}x${videoHeight} rot=$rotation device=${deviceDisplayWidth}x${deviceDisplayHeight} (parent ${parentW}x${parentH})")
        }
    }

    /**
     * Clears every rotation, for the frame, the view and the touches, before restoring the size.
     * The width goes back to the recorded original and the height to MATCH_PARENT; an unrecorded
     * width of -1 is MATCH_PARENT as well.
     */
    private fun restoreRendererLayout(renderer: TextureViewRenderer) {
        renderer.post {
            renderer.rotation = 0f
            streamRenderer.setExtraFrameRotationDegrees(0)
            touchAdapter.setLocalViewRotationDegrees(0f)
            val lp = renderer.layoutParams ?: return@post
            if (lp.width == originalRendererLayoutWidth && lp.height == ViewGroup.LayoutParams.MATCH_PARENT) return@post
            lp.width = originalRendererLayoutWidth
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            renderer.layoutParams = lp
            ArmLogUtil.d("ArmRtc2Client", "renderer layout restored to ${lp.width}x${lp.height}")
        }
    }

    override fun setVideoRotationMode(mode: Int) {
        val oldMode = currentVideoRotationMode
        currentVideoRotationMode = mode
        ArmLogUtil.d("ArmRtc2Client", "setVideoRotationMode=$mode (was $oldMode)")
        // Mode 1 is always re-applied, even when unchanged, because its rotation depends on the
        // current device display.
        if (oldMode != mode || mode == 1) {
            try {
                reapplyAspect()
            } catch (t: Throwable) {
                ArmLogUtil.w("ArmRtc2Client", "setVideoRotationMode reapplyAspect failed: ${t.message}")
            }
        }
    }

    // ---- 控制指令 ----

    override fun screenShot(screenShotType: Int) {
        ArmLogUtil.w("ArmRtc2Client", "screenShot($screenShotType) — TODO M5 真机实现，no-op")
    }

    override fun muteAudio(isMute: Boolean) {
        // The flag is recorded even without a track. When a track exists it is enabled or
        // disabled, and the return skips the log.
        remoteAudioMuted = isMute
        pcManager?.remoteAudioTrack?.value?.let { track ->
            track.setEnabled(!isMute)
            return
        }
        ArmLogUtil.d("ArmRtc2Client", "muteAudio($isMute) — pending remote audio track")
    }

    override fun muteVideo(isMute: Boolean) {
        remoteVideoMuted = isMute
        // Unmuting clears the old frame timestamps so the watchdog does not read the paused time
        // as a stall. If the connection is up, the first-frame timeout starts counting now.
        if (!isMute) {
            resetRemoteVideoFrameState()
            pcManager?.connectionState?.value?.let { state ->
                if (state == PeerConnection.PeerConnectionState.CONNECTED) {
                    remoteVideoConnectedAtMs = SystemClock.elapsedRealtime()
                }
            }
        }
        pcManager?.remoteVideoTrack?.value?.let { track ->
            track.setEnabled(!isMute)
            return
        }
        ArmLogUtil.w("ArmRtc2Client", "muteVideo($isMute) — no remote video track yet")
    }

    /** 懒创建 [LowLatencyTouchDispatcher] 单例。 */
    private fun requireTouchDispatcher(): LowLatencyTouchDispatcher<JsonObject> {
        // Double-checked creation: the volatile field is read without the lock, then checked again
        // inside synchronized(this), so concurrent touch paths share a single dispatcher.
        touchDispatcher?.let { return it }
        synchronized(this) {
            touchDispatcher?.let { return it }
            // Delayed sends run on the main looper, and their cancel removes the posted runnable.
            // The dispatcher's clock is uptimeMillis, which is the clock Handler.postDelayed uses.
            val handler = Handler(Looper.getMainLooper())
            val dispatcher = LowLatencyTouchDispatcher<JsonObject>(
                scheduler = object : LowLatencyTouchDispatcher.Scheduler {
                    override fun schedule(delayMs: Long, task: () -> Unit): LowLatencyTouchDispatcher.Cancellable {
                        val r = Runnable { task() }
                        handler.postDelayed(r, delayMs)
                        return object : LowLatencyTouchDispatcher.Cancellable {
                            override fun cancel() { handler.removeCallbacks(r) }
                        }
                    }
                },
                nowMs = { SystemClock.uptimeMillis() },
                send = { payload, coalesced ->
                    // 可合并的 MOVE 包在发送队列积压时允许丢弃
                    rtcWs?.sendRoomMessage(payload, if (coalesced) MAX_COALESCABLE_TOUCH_QUEUE_BYTES else null) == true
                },
            )
            touchDispatcher = dispatcher
            return dispatcher
        }
    }

    /** 清理 touch dispatcher 状态（不销毁实例）。 */
    private fun clearTouchDispatcher() {
        // Only the queued state is cleared; the same instance and its scheduler are reused
        // afterwards.
        touchDispatcher?.clear()
    }

    /**
     * 发送单点触屏事件（本地像素 + 自动累积 traceId / seq）。
     *
     * 链路：
     *  1. MotionEvent action 映射（DOWN / UP / MOVE / CANCEL，其它直接返回 false）
     *  2. 自动累积 traceId + seq（DOWN 起 traceId；其余 seq+1）
     *  3. RoomMessage.gesture → [LowLatencyTouchDispatcher]（MOVE 节流，其余走 boundary）
     *
     * @param motionAction MotionEvent.ACTION_DOWN / MOVE / UP / CANCEL
     * @param x 本地像素 x
     * @param y 本地像素 y
     * @param widthPixels 目标宽度（像素）
     * @param heightPixels 目标高度（像素）
     */
    fun sendTouch(motionAction: Int, x: Float, y: Float, widthPixels: Int, heightPixels: Int): Boolean {
        // Touches count as activity for the idle timeout even if sending fails below. Any action
        // other than the four mapped ones returns false without touching the counters.
        idleTimeoutMonitor.input()
        val companionAction = when (motionAction) {
            MotionEvent.ACTION_DOWN -> 0
            MotionEvent.ACTION_MOVE -> 2
            MotionEvent.ACTION_UP -> 1
            MotionEvent.ACTION_CANCEL -> 3
            else -> return false
        }
        // The counters advance before the socket check, so a touch that cannot be sent still
        // consumes a sequence number.
        if (companionAction == 0) {
            gestureTraceCounter++
            currentGestureTraceId = gestureTraceCounter
            currentGestureSeq = 0L
        } else {
            currentGestureSeq++
        }
        val ws = rtcWs
        if (ws == null) {
            ArmLogUtil.w("ArmRtc2Client", "sendTouch: ws not ready")
            return false
        }
        if (!ws.isConnected()) {
            ArmLogUtil.w("ArmRtc2Client", "sendTouch: ws not connected")
            return false
        }
        val payload = RoomMessage.gesture(
            action = companionAction,
            x = x,
            y = y,
            widthPixels = widthPixels,
            heightPixels = heightPixels,
            gestureTraceId = currentGestureTraceId,
            gestureSeq = currentGestureSeq,
        )
        // MOVEs go through the throttled path, where they can be merged. DOWN, UP and CANCEL are
        // boundary events; only DOWN is flagged as starting a gesture.
        val ok = if (companionAction == 2 /* MOVE */) {
            requireTouchDispatcher().dispatchMove(payload)
        } else {
            // DOWN (0) / UP (1) / CANCEL (3) 走 boundary；仅 DOWN 强制 reliable
            val forceReliable = companionAction == 0 /* DOWN reliable 起手锚点 */
            requireTouchDispatcher().dispatchBoundary(payload, startsGesture = forceReliable)
        }
        // Only DOWN and UP are logged, keeping the log free of high-rate MOVEs.
        if (companionAction == 0 || companionAction == 1) {
            ArmLogUtil.d(
                "ArmRtc2Client",
                "sendTouch action=$companionAction x=$x y=$y target=${widthPixels}x${heightPixels} ok=$ok",
            )
        }
        return ok
    }

    /**
     * 发送多点触控事件（含坐标）。
     *
     * - action 路由（rawAction and ACTION_MASK）：
     *     - ACTION_DOWN (0): 起手 — traceId++，seq=0，走 boundary 且 force=true
     *     - ACTION_MOVE (2): seq++ 走 MOVE 节流
     *     - 其它: seq++ 走 boundary
     *
     * @param rawAction MotionEvent.action（含 pointer index 高位）
     * @param pointCount 实际有效点数
     * @param xs 平铺本地像素坐标（前 pointCount 项有效）
     * @param ys 平铺本地像素坐标
     */
    fun sendTouchMulti(
        rawAction: Int,
        pointCount: Int,
        xs: FloatArray,
        ys: FloatArray,
        widthPixels: Int,
        heightPixels: Int,
    ): Boolean {
        // The point count must be positive and must not exceed either coordinate array; otherwise
        // nothing is sent and no counter changes.
        if (pointCount <= 0 || pointCount > xs.size || pointCount > ys.size) {
            ArmLogUtil.w("ArmRtc2Client", "sendTouchMulti: bad args pointCount=$pointCount xs=${xs.size} ys=${ys.size}")
            return false
        }
        // The mask strips the pointer index. Example: ACTION_POINTER_DOWN for pointer 1 is 0x0105,
        // which masks to 5, so it is numbered like any other non-DOWN action. The unmasked action
        // is still what the payload carries.
        val armAction = rawAction and MotionEvent.ACTION_MASK
        idleTimeoutMonitor.input()
        if (armAction == MotionEvent.ACTION_DOWN) {
            // 起手 — 新 traceId，seq 归零
            gestureTraceCounter++
            currentGestureTraceId = gestureTraceCounter
            currentGestureSeq = 0L
        } else {
            currentGestureSeq++
        }
        val ws = rtcWs ?: run {
            ArmLogUtil.w("ArmRtc2Client", "sendTouchMulti: ws not ready")
            return false
        }
        if (!ws.isConnected()) {
            ArmLogUtil.w("ArmRtc2Client", "sendTouchMulti: ws not connected")
            return false
        }
        val payload = RoomMessage.gestureMulti(
            action = rawAction,
            pointCount = pointCount,
            xs = xs,
            ys = ys,
            widthPixels = widthPixels,
            heightPixels = heightPixels,
            gestureTraceId = currentGestureTraceId,
            gestureSeq = currentGestureSeq,
        )
        // ACTION_MOVE(2) — 走 move 节流
        // 其它 — 走 boundary，仅 ACTION_DOWN(0) force
        val ok = if (armAction == MotionEvent.ACTION_MOVE) {
            // Only masked ACTION_MOVE is throttled. POINTER_DOWN, POINTER_UP, UP and CANCEL are
            // boundary events, and only ACTION_DOWN starts a gesture.
            requireTouchDispatcher().dispatchMove(payload)
        } else {
            val forceReliable = armAction == MotionEvent.ACTION_DOWN
            requireTouchDispatcher().dispatchBoundary(payload, startsGesture = forceReliable)
        }
        if (armAction == MotionEvent.ACTION_DOWN ||
            armAction == MotionEvent.ACTION_UP ||
            armAction == MotionEvent.ACTION_POINTER_DOWN ||
            armAction == MotionEvent.ACTION_POINTER_UP
        ) {
            ArmLogUtil.d("ArmRtc2Client", "sendTouchMulti action=$rawAction n=$pointCount target=${widthPixels}x${heightPixels} ok=$ok")
        }
        return ok
    }

    override fun sendKeyEvent(systemKeyStrokeEnum: SystemKeyStrokeEnum) {
        // Key presses count as activity. Unlike the touch paths, there is no connection check; the
        // message is handed to the socket and the result is ignored.
        idleTimeoutMonitor.input()
        val ws = rtcWs
        if (ws == null) {
            ArmLogUtil.w("ArmRtc2Client", "sendKeyEvent: ws not ready")
            return
        }
        ws.sendRoomMessage(RoomMessage.keystroke(systemKeyStrokeEnum.keyCode))
    }

    fun sendKeystroke(keyCode: Int) {
        idleTimeoutMonitor.input()
        val ws = rtcWs
        if (ws == null) {
            ArmLogUtil.w("ArmRtc2Client", "sendKeystroke($keyCode): ws not ready")
            return
        }
        val ok = ws.sendRoomMessage(RoomMessage.keystroke(keyCode))
        ArmLogUtil.d("ArmRtc2Client", "sendKeystroke($keyCode) ok=$ok")
    }

    override fun sendInputText(inputTxt: String) {
        // Empty text does not count as activity, but it is still sent.
        if (inputTxt.isNotEmpty()) idleTimeoutMonitor.input()
        val ws = rtcWs
        if (ws == null) {
            ArmLogUtil.w("ArmRtc2Client", "sendInputText: ws not ready")
            return
        }
        val ok = ws.sendRoomMessage(RoomMessage.input(inputTxt))
        ArmLogUtil.d("ArmRtc2Client", "sendInputText(len=${inputTxt.length}) ok=$ok")
    }


    override fun enableLocalKeyboard(enable: Boolean) {
        // The flag is stored first, so a session built later picks it up even when this call
        // returns early.
        localKeyboardEnabled = enable
        val ws = rtcWs
        if (ws == null) {
            // ws 还没建好：暂存到 localKeyboardEnabled，由 ensureSession() 在 ws 就绪后补发
            ArmLogUtil.w("ArmRtc2Client", "enableLocalKeyboard($enable) — ws not ready, deferred until ensureSession picks up localKeyboardEnabled")
            return
        } else {
            val ok = ws.sendRoomMessage(RoomMessage.keyBoardType(enable))
            ArmLogUtil.d("ArmRtc2Client", "enableLocalKeyboard($enable) ws sent ok=$ok")
        }
        // 联动 InputStateDispatcher：enable=true 时启动，enable=false 时停止
        inputStateDispatcher?.let { if (enable) it.start() else it.stop() }
        // 联动系统键盘：外部 listener 注册后由 listener 自己接管 IME，不再做内部 IMM 控制，
        // 避免双重弹起 / 双重焦点抢夺。listener 为空时仍走 SDK 内部 IME 逻辑（默认路径）。
        if (inputStateListener != null) {
            ArmLogUtil.d("ArmRtc2Client", "enableLocalKeyboard($enable) inputStateListener registered → 跳过 SDK 内部 IME 控制（由 listener 接管）")
        } else {
            // IMM 操作必须跑主线程；renderer 可能尚未就绪，此时本次跳过
            val renderer = currentRenderer()
            if (renderer == null) {
                ArmLogUtil.d("ArmRtc2Client", "enableLocalKeyboard: renderer not ready, skip local IME control")
            } else {
                renderer.post {
                    runCatching {
                        if (enable) showLocalIme(renderer) else hideLocalIme(renderer)
                    }.onFailure { e ->
                        ArmLogUtil.w("ArmRtc2Client", "local IME toggle($enable) failed: ${e.message}")
                    }
                }
            }
        }
    }

    /**
     * 上层注册输入法状态接收器。
     *
     * **联动效果**：
     * - listener != null：**跳过 enableLocalKeyboard 内部调用 showLocalIme/hideLocalIme**，
     *   由上层接管系统键盘弹起 / 收起。
     * - listener == null（默认）：保留 SDK 内部 IME 控制。
     */
    fun setInputStateListener(listener: IInputStateListener?) {
        // Takes effect at once on a live dispatcher, and ensureSession hands the same listener to
        // dispatchers it creates later.
        inputStateListener = listener
        inputStateDispatcher?.setListener(listener)
    }

    /**
     * 在 renderer 所在的 ViewGroup 中放一个隐藏 EditText，让它获得焦点并请求弹出系统键盘。
     */
    private fun showLocalIme(renderer: TextureViewRenderer) {
        // The hidden EditText must sit in the renderer's parent so it shares the window; without a
        // parent ViewGroup nothing happens.
        val parent: ViewGroup = renderer.parent as? ViewGroup ?: return
        val editText = ensureImeBridge(parent)
        // Focusability is set before requestFocus, since an unfocusable view cannot take focus or
        // receive IME input.
        if (!editText.isFocusable) {
            editText.isFocusable = true
            editText.isFocusableInTouchMode = true
        }
        editText.requestFocus()
        val imm = renderer.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        ArmLogUtil.d("ArmRtc2Client", "showLocalIme: requested IMM showSoftInput on hidden EditText")
    }

    private fun hideLocalIme(renderer: TextureViewRenderer) {
        // Nothing to hide if the bridge was never created. Focus is cleared, but the view stays
        // attached for reuse.
        val editText = imeBridgeEditText ?: return
        editText.clearFocus()
        val imm = renderer.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // editText 没有 window token 时退回 renderer 的 token；editText 仍然保留以复用
        val tok = editText.windowToken ?: renderer.windowToken
        if (tok != null && imm != null) imm.hideSoftInputFromWindow(tok, 0)
        ArmLogUtil.d("ArmRtc2Client", "hideLocalIme: requested IMM hideSoftInputFromWindow")
    }

    private fun ensureImeBridge(parent: ViewGroup): EditText {
        // The existing bridge is reused if it already sits in this parent; otherwise it is
        // detached from its old parent and a new EditText is created.
        imeBridgeEditText?.let { existing ->
            if (existing.parent === parent) return existing
            (existing.parent as? ViewGroup)?.removeView(existing)
        }
        val ctx: Context = parent.context
        // 隐藏 1×1 EditText：弹起 IME 但视觉透明；输入的字符经 TextWatcher 转发
        val edit = EditText(ctx).apply {
            background = null
            setTextColor(Color.TRANSPARENT)
            setHintTextColor(Color.TRANSPARENT)
            alpha = 0f
            isCursorVisible = false
            layoutParams = ViewGroup.LayoutParams(1, 1)
            isSingleLine = true
            // DONE keeps the IME single-line, and NO_EXTRACT_UI keeps landscape IMEs from covering
            // the screen with their own full-screen editor.
            imeOptions = EditorInfo.IME_ACTION_DONE or EditorInfo.IME_FLAG_NO_EXTRACT_UI
            addTextChangedListener(ImeBridgeWatcher(this, this@ArmRtc2Client))
            // 退格 + 回车：这两个是 IME 不会写入 editable 的"控制键"，在这里直接转发
            setOnKeyListener { _, keyCode, event ->
                if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
                when (keyCode) {
                    KeyEvent.KEYCODE_DEL -> { rtcWs?.sendRoomMessage(RoomMessage.keystroke(KeyEvent.KEYCODE_DEL)); true }
                    KeyEvent.KEYCODE_ENTER -> { rtcWs?.sendRoomMessage(RoomMessage.keystroke(KeyEvent.KEYCODE_ENTER)); true }
                    else -> false
                }
            }
        }
        // The bridge is 1 x 1 pixel and fully transparent, so it can hold focus without being
        // visible.
        parent.addView(edit)
        imeBridgeEditText = edit
        return edit
    }

    override fun startCaptureVideoAndAudio(isOpenVideo: Boolean, isOpenAudio: Boolean) {
        // Always publishes with the rear camera, the default of startVirtualPublish.
        startVirtualPublish(camera = isOpenVideo, audio = isOpenAudio)
    }

    override fun stopRecord(isStopVideo: Boolean, isStopAudio: Boolean) {
        publishCoordinator?.stopLocalMedia(camera = isStopVideo, audio = isStopAudio)
        // Clearing the config switches means a coordinator rebuilt later starts with the stopped
        // media off.
        if (isStopAudio) lastPlayConfig?.mBuilder?.enableMic = false
        if (isStopVideo) lastPlayConfig?.mBuilder?.enableCamera = false
    }

    override fun switchCamera(isBack: Boolean) {
        ArmLogUtil.w("ArmRtc2Client", "switchCamera(isBack=$isBack) — pending M6+ real impl, no-op")
    }

    override fun enableCamera(isEnable: Boolean) {
        // The config is always updated. The pending value is recorded only while no coordinator
        // exists, and the next play copies it into the config.
        lastPlayConfig?.mBuilder?.enableCamera = isEnable
        // 协调器尚未构造时暂存到 pendingCameraEnabled
        if (publishCoordinator == null) pendingCameraEnabled = isEnable
        publishCoordinator?.enableCamera(isEnable)
    }

    override fun enableMic(isEnable: Boolean) {
        lastPlayConfig?.mBuilder?.enableMic = isEnable
        if (publishCoordinator == null) pendingMicEnabled = isEnable
        publishCoordinator?.enableMic(isEnable)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // 录音或相机权限结果返回后，让推流协调器刷新权限状态
        val relevant = permissions.any {
            it == Manifest.permission.RECORD_AUDIO || it == Manifest.permission.CAMERA
        }
        if (!relevant) return
        publishCoordinator?.refreshPermissions()
    }

    override fun rotate(rotationType: Int) {
        ArmLogUtil.w("ArmRtc2Client", "rotate($rotationType) not supported by plex backend (need M8.2), no-op")
    }

    override fun executeAdbCommand(command: String) {
        ArmLogUtil.w("ArmRtc2Client", "executeAdbCommand($command) not supported (need M13), no-op")
    }

    override fun enableVibrator(enable: Boolean) {
        // 启用或禁用设备震动。
        ArmLogUtil.w("ArmRtc2Client", "enableVibrator($enable) not supported (need M12.2), no-op")
    }

    override fun enableGyroscopeSensor(enable: Boolean) {
        // 启用或禁用设备陀螺仪。
        ArmLogUtil.w("ArmRtc2Client", "enableGyroscopeSensor($enable) not supported (need M12.1), no-op")
    }

    override fun enableAccelerometerSensor(enable: Boolean) {
        // 启用或禁用设备加速计。
        ArmLogUtil.w("ArmRtc2Client", "enableAccelerometerSensor($enable) not supported (need M12.1), no-op")
    }

    /**
     * 模拟摇一摇：按 SHAKE_PATTERN 依次发送 count 帧传感器数据，帧间隔 intervalMs。
     * 非正数参数退回默认值；再次调用会取消上一轮。
     */
    fun shake(count: Int = SHAKE_DEFAULT_COUNT, intervalMs: Long = SHAKE_DEFAULT_INTERVAL_MS) {
        // Requires a socket at the time of the call. Frames sent after the socket goes away are
        // silently dropped by emitShakeFrame.
        if (rtcWs == null) {
            ArmLogUtil.w("ArmRtc2Client", "shake($count, $intervalMs) — ws not ready, no-op")
            return
        }
        // Example: count 10 sends pattern frames 0 through 7, then 0 and 1 again; each frame goes
        // out as three sensor messages, one interval apart.
        val frames = if (count <= 0) SHAKE_DEFAULT_COUNT else count
        val interval = if (intervalMs <= 0L) SHAKE_DEFAULT_INTERVAL_MS else intervalMs
        // A new shake cancels the previous one, so two shakes never interleave their frames.
        shakeJob?.cancel()
        shakeJob = scope.launch {
            repeat(frames) { index ->
                val frame = SHAKE_PATTERN[index % SHAKE_PATTERN.size]
                emitShakeFrame(frame[0], frame[1], frame[2])
                delay(interval)
            }
        }
    }

    internal fun emitShakeFrame(x: Float, y: Float, z: Float) {
        val ws = rtcWs ?: return
        for (type in SHAKE_SENSOR_TYPES) {
            ws.sendRoomMessage(RoomMessage.sdkSensor(type, x, y, z))
        }
    }

    override fun autoRecycleTime(recycleTime: Int) {
        // 闲置超时断开延迟（0 = 关闭，单位秒）。
        idleTimeoutMonitor.configure(recycleTime)
        autoRecycleSeconds = recycleTime
        ArmLogUtil.d("ArmRtc2Client", "autoRecycleTime=$recycleTime seconds (0=disabled)")
    }

    override fun getAutoRecycleTime(): Int = autoRecycleSeconds

    override fun setLocationServiceMode(mode: Int) {
        // 设置虚拟地理位置模式。
        ArmLogUtil.w("ArmRtc2Client", "setLocationServiceMode($mode) not supported (need M11), no-op")
    }

    override fun getLocationServer(): ILocationService = LocationServiceStub

    override fun getClipBoardServiceManager(): IClipBoardServiceManager =
        clipBoardService ?: ClipBoardServiceStub

    override fun getLocalInputManager(): ILocalInputManager =
        LocalInputManagerStub

    override fun getMessageChannel(): IMessageChannel =
        messageChannelService ?: MessageChannelStub

    override fun setScreenShotCallBack(screenShotCallBack: ScreenShotCallBack) {
        this.screenShotCallBack = screenShotCallBack
    }

    override fun setStreamListener(streamListener: IStreamListener) {
        // The first call also creates the lazy audio sink, bound to this listener.
        this.streamListener = streamListener
        remoteAudioSink.setListener(streamListener)
    }

    override fun setExecuteAdbCommandCallback(iExecuteAdbCommandCallback: IExecuteAdbCommandCallback) {
        // 注册 executeAdbCommand 的输出回调。
        executeAdbCommandCallback = iExecuteAdbCommandCallback
        ArmLogUtil.d("ArmRtc2Client", "setExecuteAdbCommandCallback registered (will fire after M13)")
    }

    override fun setPlayListener(playerListener: IPlayerListener) {
        this.playerListener = playerListener
    }

    override fun setStreamProfileChangeCallBack(streamProfileChangeCallBack: StreamProfileChangeCallBack) {
        this.streamProfileChangeCallBack = streamProfileChangeCallBack
    }

    override fun setAutoRecycleTimeCallback(autoRecycleTimeCallback: SetAutoRecycleTimeCallback) {
        // 设置允许自动断开时间的回调
        this.autoRecycleTimeCallback = autoRecycleTimeCallback
        ArmLogUtil.d("ArmRtc2Client", "legacy recycle callback registered; idle timeout is reported via onError(10007)")
    }

    override fun setLocationEventListener(locationEventListener: LocationEventListener) {
        // 设置虚拟地理位置事件回调。
        this.locationEventListener = locationEventListener
        ArmLogUtil.d("ArmRtc2Client", "setLocationEventListener registered (will fire after M11.2)")
    }

    // ==================== 虚拟推流入口 ====================

    /**
     * 上层发起"本机摄像头/麦克风 → 服务端"虚拟推流。
     *
     * @param camera 是否开摄像头
     * @param audio  是否开麦克风
     * @param front  true=前置 / false=后置（默认后置）
     *
     * 没有 session（未先 play）时通过 [IVirtualPublishListener.onPublishError] 回调。
     */
    fun startVirtualPublish(camera: Boolean = true, audio: Boolean = false, front: Boolean = false) {
        val coordinator = publishCoordinator
        // Without a coordinator (no play yet), the publish listener gets an error and nothing is
        // captured.
        if (coordinator == null) {
            ArmLogUtil.w("ArmRtc2Client", "startVirtualPublish: no session yet (call play first)")
            virtualPublishListener?.onPublishError(
                "no_rtc_uid", "no session, call play() first",
            )
            return
        }
        // Enabled media are written into the config, so recovery and a rebuilt coordinator keep
        // them on.
        if (audio) lastPlayConfig?.mBuilder?.enableMic = true
        if (camera) lastPlayConfig?.mBuilder?.enableCamera = true
        coordinator.requestCapture(camera = camera, audio = audio, front = front)
    }


    // 停止本地虚拟采集，并清除上次播放配置中的麦克风/摄像头开关。
    fun stopVirtualPublish() {
        // Both media are stopped, and both config switches are cleared to match.
        publishCoordinator?.stopLocalMedia(true, true)
        lastPlayConfig?.mBuilder?.enableMic = false
        lastPlayConfig?.mBuilder?.enableCamera = false
    }

    fun setVirtualPublishListener(l: IVirtualPublishListener) {
        virtualPublishListener = l
        publishController?.setListener(l)
    }

    /**
     * 已绑定同一 instanceId 时复用现有会话；instanceId 变化时先拆除旧会话的全部组件，再重新创建。
     */
    private fun ensureSession(
        provider: AccessTokenProvider,
        baseUrl: String,
        instanceId: String,
    ): SessionManager {
        val existing = sessionManager
        // Same instance id: everything is reused as it is, including the existing socket and peer
        // connection.
        if (existing != null && boundInstanceId == instanceId) return existing

        // For a new instance id, every observer and component of the old session is cancelled or
        // closed and its reference cleared before anything is rebuilt, so no old collector writes
        // into the new session's state.
        if (existing != null) {
            ArmLogUtil.w(TAG, "ensureSession: instanceId changed $boundInstanceId → $instanceId, recreating")
            clearTouchDispatcher()
            observeVideoJob?.cancel(); observeVideoJob = null
            observeAudioJob?.cancel(); observeAudioJob = null
            observeConnStateJob?.cancel(); observeConnStateJob = null
            observeSessionStateJob?.cancel(); observeSessionStateJob = null
            stopRemoteVideoFrameWatchdog(resetFrameState = true)
            lastScreenRotationNotified = null
            runCatching { remoteAudioSink.detach() }
            runCatching { inputStateDispatcher?.stop() }
            inputStateDispatcher = null
            eventDispatcher = null
            runCatching { publishObserver?.stop() }
            publishObserver = null
            publishCoordinator?.close()
            publishCoordinator = null
            publishController = null
            runCatching { streamRenderer.setVideoTrack(null) }
            runCatching { clipBoardService?.close() }
            clipBoardService = null
            runCatching { messageChannelService?.close() }
            messageChannelService = null
            runCatching { pcManager?.close() }
            runCatching { rtcWs?.disconnect() }
            sessionManager = null
            pcManager = null
            rtcWs = null
        }

        // Throws if the application context has been collected, aborting play.
        val context = checkNotNull(ctxRef.get()) { "Context already collected" }
        // WebRTC is initialized once per process, and the shared factory is handed to the peer
        // connection and the publish pipeline.
        WebRtcInitializer.ensureInitialized(context)
        val factory = WebRtcInitializer.factory()
        // One token manager serves both the REST API and the websocket for this instance.
        val tokenManager = TokenManager(provider, baseUrl)
        val api = StreamApi(tokenManager)
        val ws = RtcWebSocket(
            tokenManager = tokenManager,
            instanceId = instanceId,
            scope = scope,
        )
        val pc = PeerConnectionManager(factory = factory, scope = scope)
        rtcWs = ws
        pcManager = pc

        // When the socket connects, local ICE candidates are trickled to the server. The candidate
        // flow runs inside the state collector, so later socket states are handled only after that
        // flow ends.
        scope.launch {
            ws.state.collect { s ->
                when (s) {
                    is WsState.Connected -> {
                        val manager = pcManager ?: return@collect
                        ferryCandidates(manager, ws, scope).collect { }
                    }
                    else -> {}
                }
            }
        }

        clipBoardService = ClipBoardServiceImpl(
            ws = ws,
            scope = scope,
            streamListenerProvider = { streamListener },
            contextProvider = { ctxRef.get() },
            onCloudInputFocusInternal = { visible ->
                if (localKeyboardEnabled && inputStateListener == null) {
                    currentRenderer()?.apply {
                        post {
                            runCatching {
                                if (visible) showLocalIme(this) else hideLocalIme(this)
                            }.onFailure {
                                ArmLogUtil.w(TAG, "auto local IME toggle on inputState($visible) failed: ${it.message}")
                            }
                        }
                    }
                }
            },
        )
        messageChannelService = MessageChannelServiceImpl(ws = ws, scope = scope)
        boundInstanceId = instanceId

        val publishController = VirtualPublishController(
            instanceId = instanceId,
            uidProvider = UidProvider(ws),
            publishSessionApi = { id, uid, sdp, source -> api.virtualPublishSession(id, uid, sdp, source) },
            sendRoomMessage = RoomPayloadSender(ws),
            pipelineFactory = PublishPipelineFactory(context, factory),
            scope = scope,
        )
        // A publish listener registered before this session is carried over to the new controller.
        virtualPublishListener?.let(publishController::setListener)
        this@ArmRtc2Client.publishController = publishController

        // Initial switches come from the last config, defaulting to mic off and camera on when
        // there is no config yet.
        val coordinator = VirtualPublishCoordinator(
            controller = publishController,
            rtcUid = ws.uid,
            scope = scope,
            initialMicEnabled = lastPlayConfig?.mBuilder?.enableMic ?: false,
            initialCameraEnabled = lastPlayConfig?.mBuilder?.enableCamera ?: true,
            hasMicPermission = RecordAudioPermissionCheck(context),
            hasCameraPermission = CameraPermissionCheck(context),
            onPermissionDenied = { permission ->
                virtualPublishListener?.onPublishError("permission_denied", permission)
                    ?: playerListener?.onWarning(-5002, "virtual publish permission denied: $permission")
            }
        )
        publishCoordinator = coordinator
        coordinator.start()

        // The dispatcher reads the socket's envelope stream. The screen-state handler is
        // registered so orientation and size updates reach the layout code.
        val dispatcher = EventDispatcher(source = ws.envelopes, scope = scope)
        dispatcher.start()
        // 屏幕状态推送交给 handleScreenStateEnvelope 处理。
        dispatcher.register { env ->
            handleScreenStateEnvelope(env)
        }
        eventDispatcher = dispatcher

        val inputDispatcher = InputStateDispatcher(eventDispatcher = dispatcher).also {
            it.setListener(inputStateListener)
            // A local keyboard enabled before the socket existed takes effect here.
            if (localKeyboardEnabled) it.start()
        }
        inputStateDispatcher = inputDispatcher
        // Publish signaling envelopes from the socket are fed into the coordinator.
        val publishObserver = VirtualPublishObserver(ws.envelopes, coordinator, scope).also { it.start() }
        this@ArmRtc2Client.publishObserver = publishObserver

        // The session manager is created last and stored only once all the components it relies on
        // are in place.
        val manager = SessionManager(
            instanceId = instanceId,
            streamApi = api,
            rtcWs = ws,
            pcManager = pc,
            scope = scope,
        )
        sessionManager = manager
        return manager
    }

    private fun observeRemoteVideoTrack() {
        // Each call replaces the previous collector. A null track stops the watchdog and unbinds
        // the renderer.
        observeVideoJob?.cancel()
        val pc = pcManager ?: return
        observeVideoJob = scope.launch {
            pc.remoteVideoTrack.collect { track ->
                if (track != null) {
                    streamRenderer.setVideoTrack(track)
                } else {
                    stopRemoteVideoFrameWatchdog(resetFrameState = true)
                    streamRenderer.setVideoTrack(null)
                }
            }
        }
    }

    private fun observeRemoteAudioTrack() {
        // The sink follows the current remote audio track and detaches when the track disappears.
        observeAudioJob?.cancel()
        val pc = pcManager ?: return
        observeAudioJob = scope.launch {
            pc.remoteAudioTrack.collect { track ->
                if (track != null) remoteAudioSink.attach(track)
                else remoteAudioSink.detach()
            }
        }
    }

    private fun observeSessionState() {
        observeSessionStateJob?.cancel()
        val manager = sessionManager ?: return
        // The collector object handles every state. On disconnect or failure the watchdog also
        // stops and the frame state resets, so a dead session is not reported as a frozen stream.
        observeSessionStateJob = scope.launch {
            val collector = SessionStateCollector(this@ArmRtc2Client)
            manager.state.collect { state ->
                collector.emit(state)
                // 会话断开或出错时停止冻屏检测并重置首帧状态。
                if (state is SessionState.Disconnected || state is SessionState.Failed) {
                    stopRemoteVideoFrameWatchdog(resetFrameState = true)
                }
            }
        }
    }

    private fun observeConnState() {
        observeConnStateJob?.cancel()
        val pc = pcManager ?: return
        observeConnStateJob = scope.launch {
            // Reports each mapped state to the stream listener and starts recovery on DISCONNECTED/FAILED.
            pc.connectionState.collect(StreamConnStateCollector(this@ArmRtc2Client, this))
        }
    }

    // 将 PeerConnection 状态映射为对外的连接状态码。
    internal fun mapPcStateToConnectState(state: PeerConnection.PeerConnectionState): Int = when (state) {
        // Maps each connection state to its reported code. Example: CONNECTED becomes 3 and
        // DISCONNECTED 15, the same code requestStreamRecovery reports.
        PeerConnection.PeerConnectionState.NEW -> 10
        PeerConnection.PeerConnectionState.CONNECTING -> 11
        PeerConnection.PeerConnectionState.CONNECTED -> 3
        PeerConnection.PeerConnectionState.FAILED -> 7
        PeerConnection.PeerConnectionState.DISCONNECTED -> 15
        PeerConnection.PeerConnectionState.CLOSED -> 16
    }


    /**
     * Handles screen state updates (refreshUiType / deviceState) carried by
     * room broadcasts and user messages.
     */
    private fun handleScreenStateEnvelope(env: RtcEnvelope) {
        // Only room broadcasts and user messages whose key is refreshUiType or deviceState are
        // handled; everything else is ignored.
        if (env.event != "roomBroadcast" && env.event != "userMessage") return

        val payload = env.payload as? JsonObject ?: return
        val key = (payload["key"] as? JsonPrimitive)?.contentOrNull ?: return
        if (key != "refreshUiType" && key != "deviceState") return

        val data = parseEnvelopeDataObject(payload) ?: return
        // For deviceState, the size sits under data.screen when present; otherwise, as for
        // refreshUiType, data itself is used. Example: data
        // {"screen":{"width":1080,"height":1920}} yields that inner object.
        val screen = when (key) {
            "deviceState" -> (data["screen"] as? JsonObject) ?: data
            else -> data
        }
        // The device size is stored first so the aspect re-apply below sees it.
        updateDeviceDisplay(screen)
        // Re-apply the aspect adjustment with the cached video size.
        currentRenderer()?.let { renderer ->
            if (cachedVideoWidth > 0 && cachedVideoHeight > 0) {
                runCatching {
                    applyAspectAdjust(
                        currentRenderMode,
                        renderer,
                        cachedVideoWidth,
                        cachedVideoHeight,
                        cachedVideoRotation
                    )
                }
            }
        }
        // A missing or square size stops here after the layout update, without any orientation
        // notification.
        val rotation = parseScreenRotation(screen) ?: return
        notifyScreenRotation(rotation, "roomBroadcast key=$key data=$screen")
    }

    private fun updateDeviceDisplay(screen: JsonObject) {
        // A message without a valid positive width and height is ignored entirely.
        val width = (screen["width"] as? JsonPrimitive)?.intOrNull ?: return
        val height = (screen["height"] as? JsonPrimitive)?.intOrNull ?: return
        if (width <= 0 || height <= 0) return
        // The first valid message is never counted as an orientation change. Example: going from
        // 1080 x 1920 to 1920 x 1080 is a change, which triggers a re-apply below.
        val wasSet = deviceDisplayWidth > 0 && deviceDisplayHeight > 0
        val oldIsLandscape = wasSet && deviceDisplayWidth > deviceDisplayHeight
        val newIsLandscape = width > height
        val orientationChanged = wasSet && oldIsLandscape != newIsLandscape
        deviceDisplayWidth = width
        deviceDisplayHeight = height
        val rot = (screen["rotation"] as? JsonPrimitive)?.intOrNull
        deviceDisplayRotation = rot ?: deviceDisplayRotation
        if (orientationChanged) {
            ArmLogUtil.d(TAG, "updateDeviceDisplay: orientation changed to ${if (newIsLandscape) "LANDSCAPE" else "PORTRAIT"} (${width}x${height})")
        }
        // The touch mapping always receives the latest device size, even when the orientation is
        // unchanged.
        touchAdapter.setDeviceDisplaySize(width, height)
        if (orientationChanged) {
            // Re-apply the aspect now that deviceDisplayWidth/Height reflects the new orientation.
            runCatching { reapplyAspect() }
                .onFailure { ArmLogUtil.w(TAG, "updateDeviceDisplay reapplyAspect failed: ${it.message}") }
        }
    }

    /** Maps the device display rotation to degrees. */
    private fun deviceDisplayRotationDegrees(): Int = when (deviceDisplayRotation) {
        // ROTATION_90 and ROTATION_270 map to 270 and 90, ROTATION_180 to 180. ROTATION_0 and any
        // unknown value fall into the else branch and give 270.
        Surface.ROTATION_90 -> 270
        Surface.ROTATION_180 -> 180
        Surface.ROTATION_270 -> 90
        else -> 270
    }

    /**
     * Extracts the business payload object from a room/user message envelope.
     */
    private fun parseEnvelopeDataObject(payload: JsonObject): JsonObject? {
        // The data field may be an object or a JSON string holding one; a string that does not
        // parse as an object, and any other type, gives null.
        val rawData = payload["data"] ?: return null
        return when (rawData) {
            is JsonObject -> rawData
            is JsonPrimitive -> {
                val raw = rawData.contentOrNull ?: return null
                runCatching { StreamApi.DEFAULT_JSON.parseToJsonElement(raw) as? JsonObject }
                    .getOrNull()
            }
            else -> null
        }
    }

    /**
     * Derives the screen orientation from `screen.width/height`:
     * 0 for landscape, 1 for portrait, null when the size is missing or square.
     */
    private fun parseScreenRotation(screen: JsonObject): Int? {
        val width = (screen["width"] as? JsonPrimitive)?.intOrNull ?: return null
        val height = (screen["height"] as? JsonPrimitive)?.intOrNull ?: return null
        // Example: 1920 x 1080 gives 0 (landscape), 1080 x 1920 gives 1 (portrait), and 1080 x
        // 1080 gives null.
        if (width <= 0 || height <= 0 || width == height) return null
        return if (width > height) 0 else 1
    }

    /**
     * Derives the screen orientation from the video frame size and rotation:
     * 0 for landscape, 1 for portrait.
     */
    private fun notifyScreenRotationFromVideoFrame(videoWidth: Int, videoHeight: Int, rotation: Int) {
        if (videoWidth <= 0 || videoHeight <= 0) return
        // Rotation modulo 180 decides whether the sides swap. Example: a 720 x 1280 frame with
        // rotation 90 is shown as 1280 x 720, so it is landscape.
        val r = rotation % 180
        val displayWidth = if (r == 0) videoWidth else videoHeight
        val displayHeight = if (r == 0) videoHeight else videoWidth
        // Corroborate with the locally known device display size when available.
        val deviceLandscape = deviceDisplayWidth > 0 && deviceDisplayHeight > 0 &&
                deviceDisplayWidth > deviceDisplayHeight
        // Square frames never notify. Otherwise a landscape device display forces landscape even
        // when the frame looks portrait.
        if (videoWidth != videoHeight) {
            val landscape = displayWidth > displayHeight || deviceLandscape
            notifyScreenRotation(
                if (landscape) 0 else 1,
                "device=${deviceDisplayWidth}x${deviceDisplayHeight} video=${videoWidth}x${videoHeight} rot=$rotation"
            )
        }
    }

    private fun notifyScreenRotation(rotationType: Int, source: String) {
        // Repeated orientations are dropped, so frame events and envelopes can both report freely
        // without duplicate callbacks.
        if (lastScreenRotationNotified == rotationType) return
        lastScreenRotationNotified = rotationType
        // In INTERNAL mode the rotation is absorbed by re-fitting the view, and the listener is
        // never told.
        if (currentVideoRotationMode == VIDEO_ROTATION_MODE_INTERNAL) {
            // INTERNAL mode: the SDK re-applies the aspect itself instead of notifying the listener.
            ArmLogUtil.d(TAG, "→ INTERNAL absorb rotation=$rotationType from $source (no biz callback)")
            runCatching { reapplyAspect() }
                .onFailure { ArmLogUtil.w(TAG, "INTERNAL reapplyAspect failed: ${it.message}") }
        } else {
            ArmLogUtil.d(TAG, "→ listener.onScreenRotation($rotationType) from $source")
            runCatching { streamListener?.onScreenRotation(rotationType) }
                .onFailure { ArmLogUtil.w(TAG, "onScreenRotation listener threw: ${it.message}") }
        }
    }

    private fun requestDeviceStateBestEffort() {
        // Both requests are best-effort. A missing socket only logs sent=false, and no answer is
        // awaited here.
        scope.launch {
            delay(1_000)
            val sent1 = rtcWs?.sendRoomMessage(RoomMessage.deviceState()) == true
            ArmLogUtil.d(TAG, "deviceState request sent=$sent1")
            delay(2_000)
            val sent2 = rtcWs?.sendRoomMessage(RoomMessage.deviceState()) == true
            ArmLogUtil.d(TAG, "deviceState request retry sent=$sent2")
        }
    }

    private fun onRemoteVideoFrameRendered() {
        // Each frame refreshes the stall reference, clears the freeze latch and bumps the sequence
        // that recovery waits on.
        lastRemoteVideoFrameAtMs = SystemClock.elapsedRealtime()
        remoteVideoFrameSeen = true
        remoteVideoFreezeNotified = false
        remoteVideoFrameSequence.incrementAndGet()
    }

    private fun startRemoteVideoFrameWatchdog() {
        remoteVideoFrameWatchdogJob?.cancel()
        remoteVideoFrameWatchdogJob = scope.launch {
            // The loop checks once per interval. It skips ticks while video is not wanted, muted,
            // unrendered, already reported, recovering or not CONNECTED.
            while (true) {
                delay(REMOTE_VIDEO_WATCHDOG_INTERVAL_MS)
                if (!playbackWanted || !expectsRemoteVideo || remoteVideoMuted || !streamRenderer.isAttached) {
                    continue
                }
                if (remoteVideoFreezeNotified || streamRecoveryCoordinator.isRecovering) continue
                if (pcManager?.connectionState?.value != PeerConnection.PeerConnectionState.CONNECTED) continue
                val now = SystemClock.elapsedRealtime()
                if (!remoteVideoFrameSeen) {
                    // Don't start the clock until the peer connection is fully connected.
                    // We check this above already — only reach here when CONNECTED.
                    if (remoteVideoConnectedAtMs <= 0L) remoteVideoConnectedAtMs = now
                    if (now - remoteVideoConnectedAtMs >= REMOTE_VIDEO_FIRST_FRAME_TIMEOUT_MS) {
                        // The latch is set before requesting, so the next tick does not request
                        // again; only a rendered frame or a reset clears it.
                        remoteVideoFreezeNotified = true
                        requestStreamRecovery(StreamRecoveryCoordinator.RecoveryReason.FIRST_FRAME_TIMEOUT)
                    }
                } else if (now - lastRemoteVideoFrameAtMs >= REMOTE_VIDEO_FRAME_FREEZE_MS) {
                    remoteVideoFreezeNotified = true
                    requestStreamRecovery(StreamRecoveryCoordinator.RecoveryReason.VIDEO_FRAME_STALL)
                }
            }
        }
    }

    private fun stopRemoteVideoFrameWatchdog(resetFrameState: Boolean) {
        // Cancels the loop; with resetFrameState, the timestamps and flags are cleared too, so the
        // next watchdog starts from scratch.
        remoteVideoFrameWatchdogJob?.cancel()
        remoteVideoFrameWatchdogJob = null
        if (resetFrameState) {
            resetRemoteVideoFrameState()
        }
    }


    private fun resetRemoteVideoFrameState() {
        // Zero timestamps mean no frame has been seen and the first-frame clock has not started.
        this.lastRemoteVideoFrameAtMs = 0L
        this.remoteVideoConnectedAtMs = 0L
        this.remoteVideoFrameSeen = false
        this.remoteVideoFreezeNotified = false
    }

    internal fun requestStreamRecovery(
        reason: StreamRecoveryCoordinator.RecoveryReason,
        graceMs: Long = 0L,
    ) {
        ArmLogUtil.w("ArmRtc2Client", "request stream recovery reason=$reason graceMs=$graceMs")
        // The listener is told 15 before the coordinator starts, the same code a DISCONNECTED peer
        // connection maps to.
        runCatching { streamListener?.onStreamConnectionStateChanged(15, 0) }
            .onFailure { ArmLogUtil.w("ArmRtc2Client", "onStreamConnectionStateChanged listener threw: ${it.message}") }
        streamRecoveryCoordinator.request(reason, graceMs)
    }

    internal fun shouldRecoverStream(reason: StreamRecoveryCoordinator.RecoveryReason): Boolean {
        // No recovery without a wanted play, a session and a config, whatever the reason.
        if (!playbackWanted || sessionManager == null || lastPlayConfig == null) {
            return false
        }
        return when (reason) {
            // The state is checked again here because it may have changed during the grace period;
            // DISCONNECTED still qualifies once it has progressed to FAILED.
            StreamRecoveryCoordinator.RecoveryReason.PC_DISCONNECTED -> {
                val state = pcManager?.connectionState?.value
                state == PeerConnection.PeerConnectionState.DISCONNECTED ||
                    state == PeerConnection.PeerConnectionState.FAILED
            }
            StreamRecoveryCoordinator.RecoveryReason.PC_FAILED -> {
                pcManager?.connectionState?.value == PeerConnection.PeerConnectionState.FAILED
            }
            StreamRecoveryCoordinator.RecoveryReason.SESSION_START_FAILED -> true
            // Both frame reasons check the same conditions as the watchdog again, so a frame or a
            // mute that arrived during the grace period cancels the recovery.
            StreamRecoveryCoordinator.RecoveryReason.FIRST_FRAME_TIMEOUT -> {
                expectsRemoteVideo && !remoteVideoMuted && streamRenderer.isAttached && !remoteVideoFrameSeen
            }
            StreamRecoveryCoordinator.RecoveryReason.VIDEO_FRAME_STALL -> {
                expectsRemoteVideo &&
                    !remoteVideoMuted &&
                    streamRenderer.isAttached &&
                    remoteVideoFrameSeen &&
                    (SystemClock.elapsedRealtime() - lastRemoteVideoFrameAtMs) >= REMOTE_VIDEO_FRAME_FREEZE_MS
            }
        }
    }

    internal fun isRecoverableStartFailure(failure: Throwable): Boolean {
        // Non-HTTP failures count as recoverable, because the null result is not false. HTTP
        // status -3 or 500 and above is recoverable; example: 404 is not.
        return (failure as? HttpException)?.let { exception ->
            exception.statusCode == -3 || exception.statusCode >= 500
        } != false
    }

    internal suspend fun awaitRecoveryNetwork(reason: StreamRecoveryCoordinator.RecoveryReason, attempt: Int): Boolean {
        // With a usable network, the attempt proceeds at once without the 500 ms settling delay.
        if (hasUsableNetwork()) return true
        val waitStartedAt = SystemClock.elapsedRealtime()
        ArmLogUtil.w("ArmRtc2Client", "recovery waiting for network reason=$reason attempt=$attempt")
        // Polls every 250 ms for up to 20 s. A stop during the wait ends the loop and makes the
        // attempt fail.
        val network = withTimeoutOrNull(RECOVERY_NETWORK_WAIT_TIMEOUT_MS) {
            while (playbackWanted && !hasUsableNetwork()) delay(RECOVERY_NETWORK_POLL_INTERVAL_MS)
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
        // The network must still be usable after 500 ms, so a link that flaps is not used for the
        // attempt.
        delay(RECOVERY_NETWORK_STABILIZATION_MS)
        val stable = playbackWanted && hasUsableNetwork()
        ArmLogUtil.i(
            "ArmRtc2Client",
            "recovery network ${if (stable) "available" else "lost-again"} reason=$reason attempt=$attempt waitedMs=${SystemClock.elapsedRealtime() - waitStartedAt}",
        )
        return stable
    }

    private fun hasUsableNetwork(): Boolean {
        // Reports the network as usable when the context, the service or the state lookup is
        // unavailable, so recovery goes ahead instead of waiting. Otherwise the active network
        // must have both the INTERNET and VALIDATED capabilities.
        val context = ctxRef.get() ?: return true
        return runCatching {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return true
            val active = manager.activeNetwork ?: return false
            val caps = manager.getNetworkCapabilities(active) ?: return false
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }.getOrElse {
            ArmLogUtil.w("ArmRtc2Client", "network state unavailable, fall back to direct recovery: ${it.message}")
            true
        }
    }


    internal suspend fun recoverStreamOnce(reason: StreamRecoveryCoordinator.RecoveryReason, attempt: Int): Boolean {
        val manager = sessionManager ?: return false
        val config = lastPlayConfig ?: return false
        if (!playbackWanted) return false

        // The local stream state is cleared and the tracks unbound first, so stale frames from the
        // old connection cannot pass the fresh-frame check.
        hasStreamingSession = false
        resetRemoteVideoFrameState()
        runCatching { streamRenderer.setVideoTrack(null) }
        runCatching { remoteAudioSink.detach() }

        try {
            // The remote session is stopped with a 2-second cleanup limit, and playbackWanted is
            // checked again because stop() may have been called meanwhile.
            manager.stop(true, RECOVERY_REMOTE_CLEANUP_TIMEOUT_MS)
            if (!playbackWanted) return false

            // Captured before starting, so any frame counted after this point proves the new
            // stream is live.
            val generation = remoteVideoFrameSequence.get()
            // The restart uses the config's stream type and the current effective quality. The
            // start failure callback records the code and message used if recovery gives up.
            manager.start(
                streamType = config.mBuilder.streamType,
                fpsLevel = effectiveQuality.fpsLevel,
                bitrateLevel = effectiveQuality.bitrateLevel,
                listener = null,
                resolutionLevel = effectiveQuality.resolutionLevel,
                onFailure = { code, error ->
                    lastRecoveryErrorCode = code
                    lastRecoveryFailureMessage = error.message
                },
                customQuality = effectiveQuality.customQuality
            )
            manager.awaitStreaming()

            hasStreamingSession = true
            // The frame check is skipped for audio-only, muted or unrendered video; otherwise a
            // fresh frame must arrive within 8 s of streaming.
            val frameOk = !expectsRemoteVideo
                || remoteVideoMuted
                || !streamRenderer.isAttached
                || withTimeoutOrNull(RECOVERY_FRAME_TIMEOUT_MS) {
                    FreshFrameWaiter(this@ArmRtc2Client, generation)()
                } == true
            if (!frameOk) {
                lastRecoveryFailureMessage = "connected but no fresh video frame"
                ArmLogUtil.w(TAG, "recovery connected but no fresh frame reason=$reason attempt=$attempt")
                return false
            }
            // Only the first successful start of a play sends onPlaySuccess and starts the idle
            // timeout; later recoveries do neither.
            if (!playSuccessDelivered) {
                playSuccessDelivered = true
                if (playbackWanted) idleTimeoutMonitor.start()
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
        // Nothing is reported after stop. Otherwise idle tracking stops and the freeze latch is
        // set, so the watchdog does not start another recovery.
        if (!playbackWanted) return
        idleTimeoutMonitor.stop()
        remoteVideoFreezeNotified = true
        // SESSION_START_FAILED reports the recorded start code, which defaults to 15, PC_FAILED
        // reports 7, and every other reason reports 15.
        val code = when (reason) {
            StreamRecoveryCoordinator.RecoveryReason.SESSION_START_FAILED -> lastRecoveryErrorCode
            StreamRecoveryCoordinator.RecoveryReason.PC_FAILED -> 7
            else -> 15
        }
        val detail = lastRecoveryFailureMessage?.let { " lastError=$it" }.orEmpty()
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
        statsJob?.cancel()
        val pcm = pcManager ?: return
        // Samples once per second after a one-second delay and passes the round-trip time to the
        // player listener. It runs until cancelled.
        statsJob = scope.launch {
            delay(STATS_INTERVAL_MS)
            while (true) {
                val snapshot = fetchNetworkQualitySnapshot(pcm)
                runCatching { playerListener?.networkQualityRtt(snapshot.rttMs) }
                    .onFailure { ArmLogUtil.w(TAG, "networkQualityRtt listener threw: ${it.message}") }
                delay(STATS_INTERVAL_MS)
            }
        }
    }

    private fun resetUserQualityTarget(source: String) {
        // The target is built from the pending levels and custom quality. Bumping the generation
        // invalidates every quality update queued before it.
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

    /** Fetches stats through the wrapper's getStatsAsync and resumes with the resulting snapshot. */
    private suspend fun fetchNetworkQualitySnapshot(pcm: PeerConnectionManager): NetworkQualitySnapshot =
        suspendCancellableCoroutine { cont ->
            pcm.getStatsAsync(NetworkStatsCallback(cont))
        }

    // --- Video rotation ---
    /**
     * True when the parent and the video differ in orientation (one landscape, the other not);
     * false if any size is not positive.
     */
    private fun shouldRotateVideoForDevice(videoWidth: Int, videoHeight: Int, parentWidth: Int, parentHeight: Int): Boolean {
        // Non-positive sizes return false. Example: a 1080 x 1920 parent with a 1920 x 1080 video
        // gives true, and a square parent counts as portrait.
        if (videoWidth <= 0 || videoHeight <= 0) return false
        if (parentWidth <= 0 || parentHeight <= 0) return false
        val screenLandscape = parentWidth > parentHeight
        val videoLandscape = videoWidth > videoHeight
        return screenLandscape != videoLandscape
    }

    /**
     * Attaching without a policy keeps automatic touch forwarding.
     */
    fun attachRenderer(renderer: TextureViewRenderer) = attachRenderer(renderer, null)
}
