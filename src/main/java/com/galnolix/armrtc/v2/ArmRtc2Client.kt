package com.galnolix.armrtc.v2

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.widget.EditText
import com.galnolix.armrtc.v2.auth.AccessTokenProvider
import com.galnolix.armrtc.v2.innerapi.ICloudControl
import com.galnolix.armrtc.v2.innerapi.IExecuteAdbCommandCallback
import com.galnolix.armrtc.v2.innerapi.IInputStateListener
import com.galnolix.armrtc.v2.innerapi.IPlayerListener
import com.galnolix.armrtc.v2.innerapi.IStreamListener
import com.galnolix.armrtc.v2.innerapi.IVirtualPublishListener
import com.galnolix.armrtc.v2.innerapi.LocationEventListener
import com.galnolix.armrtc.v2.innerapi.ScreenShotCallBack
import com.galnolix.armrtc.v2.innerapi.SetAutoRecycleTimeCallback
import com.galnolix.armrtc.v2.innerapi.StreamProfileChangeCallBack
import com.galnolix.armrtc.v2.internal.ClipBoardServiceImpl
import com.galnolix.armrtc.v2.internal.InputStateDispatcher
import com.galnolix.armrtc.v2.internal.LowLatencyTouchDispatcher
import com.galnolix.armrtc.v2.internal.MessageChannelServiceImpl
import com.galnolix.armrtc.v2.publish.VirtualPublishController
import com.galnolix.armrtc.v2.publish.VirtualPublishCoordinator
import com.galnolix.armrtc.v2.publish.VirtualPublishObserver
import com.galnolix.armrtc.v2.rtc.PeerConnectionManager
import com.galnolix.armrtc.v2.rtc.RemoteAudioSink
import com.galnolix.armrtc.v2.rtc.StreamRenderer
import com.galnolix.armrtc.v2.rtc.TouchAdapter
import com.galnolix.armrtc.v2.session.IdleTimeoutMonitor
import com.galnolix.armrtc.v2.session.SessionManager
import com.galnolix.armrtc.v2.session.StreamQualityProfile
import com.galnolix.armrtc.v2.session.StreamRecoveryCoordinator
import com.galnolix.armrtc.v2.util.ArmLogUtil
import com.galnolix.armrtc.v2.ws.EventDispatcher
import com.galnolix.armrtc.v2.ws.RtcWebSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.json.JsonObject
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicLong

class ArmRtc2Client(context: Context) : ICloudControl {
    @Volatile private var currentVideoRotationMode: Int = 0
    @Volatile private var cachedVideoWidth: Int = 0
    @Volatile private var cachedVideoHeight: Int = 0
    @Volatile private var cachedVideoRotation: Int = 0
    @Volatile private var deviceDisplayWidth: Int = 0
    @Volatile private var deviceDisplayHeight: Int = 0
    @Volatile private var deviceDisplayRotation: Int = 0
    /**
     * Null means no rotation has been reported yet, so the first reported rotation always differs
     * from it.
     */
    @Volatile private var lastScreenRotationNotified: Int? = null
    private var eventDispatcher: EventDispatcher? = null
    private var pcManager: PeerConnectionManager? = null
    private var rtcWs: RtcWebSocket? = null

    private var messageChannelService: MessageChannelServiceImpl? = null
    private var clipBoardService: ClipBoardServiceImpl? = null

    private var publishController: VirtualPublishController? = null
    private var publishCoordinator: VirtualPublishCoordinator? = null
    private var publishObserver: VirtualPublishObserver? = null
    private var virtualPublishListener: IVirtualPublishListener? = null

    private var playerListener: IPlayerListener? = null
    // Whether the current play flow has already reported success to the player listener
    @Volatile private var playSuccessDelivered: Boolean = false

    // Media stream listener
    private var streamListener: IStreamListener? = null
    private var streamProfileChangeCallBack: StreamProfileChangeCallBack? = null
    @Volatile private var remoteVideoConnectedAtMs: Long = 0L
    /**
     * Stays false until the first remote frame arrives. Until then the first-frame timeout applies
     * instead of the freeze check.
     */
    @Volatile private var remoteVideoFrameSeen: Boolean = false
    @Volatile private var lastRemoteVideoFrameAtMs: Long = 0L
    @Volatile private var remoteVideoFreezeNotified: Boolean = false
    @Volatile private var remoteVideoMuted: Boolean = false
    @Volatile private var remoteAudioMuted: Boolean = false
    @Volatile private var lastRecoveryFailureMessage: String? = null
    private var locationEventListener: LocationEventListener? = null
    private var screenShotCallBack: ScreenShotCallBack? = null
    private var executeAdbCommandCallback: IExecuteAdbCommandCallback? = null
    private var autoRecycleTimeCallback: SetAutoRecycleTimeCallback? = null

    private var inputStateDispatcher: InputStateDispatcher? = null
    private var inputStateListener: IInputStateListener? = null
    private var imeBridgeEditText: EditText? = null
    @Volatile private var localKeyboardEnabled: Boolean = false

    @Volatile private var touchDispatcher: LowLatencyTouchDispatcher<JsonObject>? = null
    @Volatile private var currentGestureSeq: Long = 0L
    @Volatile private var currentGestureTraceId: Long = 0L
    @Volatile private var gestureTraceCounter: Long = 0L

    @Volatile
    private var hasStreamingSession = false

    private var sessionManager: SessionManager? = null
    private var boundInstanceId: String? = null

    private var observeVideoJob: Job? = null
    private var observeAudioJob: Job? = null
    private var observeConnStateJob: Job? = null
    private var observeSessionStateJob: Job? = null
    private var statsJob: Job? = null
    private var remoteVideoFrameWatchdogJob: Job? = null
    private var shakeJob: Job? = null

    private var lastPlayConfig: ArmRtc2Config? = null
    private var lastPlayListener: IPlayerListener? = null

    @Volatile
    private var playbackWanted = false

    private var pendingCameraEnabled: Boolean? = null
    private var pendingMicEnabled: Boolean? = null
    private var pendingCustomQuality: CustomStreamQuality? = null

    private var accessTokenProvider: AccessTokenProvider? = null

    // Set by configure()
    private var configuredBaseUrl: String? = null

    /**
     * A WeakReference to the application context. If the context is not an Application, the cast
     * yields null and no callbacks are registered.
     */
    private val ctxRef = WeakReference(context.applicationContext)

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
                // When a session is live but rendering was switched to HIDDEN, resuming only
                // restores DEFAULT rendering and does not reconnect.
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
                    // Resume happens with no live session while the user still wants playback.
                    // Recovery starts only if there is a usable surface and the phone state equals
                    // PhoneState.CALL_STATE_IDLE.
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
        // A registration failure is only logged, so construction still succeeds without
        // resume-driven recovery.
        runCatching {
            (ctxRef.get() as? Application)?.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
        }.onFailure {
            ArmLogUtil.w(TAG, "registerActivityLifecycleCallbacks failed: ${it.message}")
        }
    }

    /**
     * Declared after the init block and the lifecycle callbacks, but their code only reads it when
     * a callback fires, not during construction.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val streamRecoveryCoordinator by lazy {
        StreamRecoveryCoordinator(
            scope = scope,
            isPlaybackWanted = { instanceId -> playbackWanted && instanceId == boundInstanceId },
            onQuality = { preserve, _ -> connect(preserve) },
            onCleanup = { waitForRemote, _ -> cleanupConnections(waitForRemote) },
            onStateChanged = { state, error -> sendStreamChanged(state, error) }
        )
    }

    @Volatile
    private var phoneState = 1

    internal val streamRenderer = StreamRenderer()
    private val touchAdapter = TouchAdapter()
    private val remoteVideoFrameSequence = AtomicLong(0L)

    // Whether the negotiated answer is expected to carry a remote video track
    @Volatile private var expectsRemoteVideo: Boolean = true
    @Volatile private var lastRecoveryErrorCode: Int = 15

    /**
     * The sink receives whatever streamListener holds on first access. Reassigning streamListener
     * later does not change the instance already passed.
     */
    private val remoteAudioSink by lazy {
        RemoteAudioSink(streamListener)
    }

    private var pendingStreamType: String = "both"
    private var pendingFpsLevel: Int = 3

    @Volatile
    private var currentRenderMode: Int = 2

    // -1 until the renderer's original layout width has been recorded
    private var originalRendererLayoutWidth: Int = -1

    private var pendingBitrateLevel: Int = 3
    private var pendingResolutionLevel: Int = 1

    @Volatile
    private var effectiveQuality = StreamQualityProfile(pendingFpsLevel, pendingBitrateLevel, pendingResolutionLevel)

    private val qualityUpdateMutex = Mutex()
    private val qualityTargetGeneration = AtomicLong(0L)
    private var autoRecycleSeconds: Int = 300

    private val idleTimeoutMonitor by lazy {
        // Runs on Main.immediate inside scope's context, so it shares the SupervisorJob and is
        // cancelled with it. elapsedRealtime is monotonic, so wall-clock changes do not shift the
        // timeout.
        IdleTimeoutMonitor(
            CoroutineScope(scope.coroutineContext + Dispatchers.Main.immediate),
            SystemClock::elapsedRealtime
        ) {
            // On timeout this callback only logs.
            ArmLogUtil.w(TAG, "Idle timeout reached after ${autoRecycleSeconds}s")
        }
    }

    private companion object {
        const val TAG = "ArmRtc2Client"

        // Grace period before a disconnected peer connection triggers full recovery
        const val PC_DISCONNECTED_RECOVERY_GRACE_MS = 2_000L

        // Periodic stats collection interval
        const val STATS_INTERVAL_MS = 1_000L
        // Remote video counts as frozen if no frame arrives for this long
        const val REMOTE_VIDEO_FRAME_FREEZE_MS = 10_000L
        /**
         * Applies before any frame arrives. It is shorter than the 10 s freeze window, which
         * applies after frames have been seen.
         */
        const val REMOTE_VIDEO_FIRST_FRAME_TIMEOUT_MS = 8_000L
        const val REMOTE_VIDEO_WATCHDOG_INTERVAL_MS = 1_000L
        /**
         * 16,384 bytes, which is 16 KiB.
         */
        const val MAX_COALESCABLE_TOUCH_QUEUE_BYTES = 16_384L

        /**
         * Polling every 250 ms for up to 20 s gives at most 80 checks. The 500 ms stabilization
         * equals two poll intervals.
         */
        const val RECOVERY_NETWORK_POLL_INTERVAL_MS = 250L
        const val RECOVERY_NETWORK_STABILIZATION_MS = 500L
        const val RECOVERY_NETWORK_WAIT_TIMEOUT_MS = 20_000L
        /**
         * Limits how long cleanup waits on the remote side during recovery.
         */
        const val RECOVERY_REMOTE_CLEANUP_TIMEOUT_MS = 2_000L

        /**
         * 8 samples at 50 ms each make a shake of about 400 ms. SHAKE_PATTERN has exactly 8 rows
         * to match.
         */
        const val SHAKE_DEFAULT_COUNT = 8
        const val SHAKE_DEFAULT_INTERVAL_MS = 50L

        /**
         * Each pattern sample is sent for each of these three sensor types.
         */
        val SHAKE_SENSOR_TYPES = arrayOf("acceleration", "gyroscope", "gravity")
        /**
         * Each row is an x, y, z triple. Signs alternate between rows so consecutive samples
         * reverse direction.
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

    /**
     * Only stores the values. It does no validation, and calling it again overwrites the previous
     * provider and base URL.
     */
    fun configure(provider: AccessTokenProvider, defaultBaseUrl: String) {
        accessTokenProvider = provider
        configuredBaseUrl = defaultBaseUrl
    }

}
