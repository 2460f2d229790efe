package com.galnolix.armrtc.v2

import android.content.Context
import android.content.pm.PackageManager
import com.galnolix.armrtc.v2.auth.AccessTokenProvider
import com.galnolix.armrtc.v2.auth.TokenManager
import com.galnolix.armrtc.v2.http.StreamApi
import com.galnolix.armrtc.v2.innerapi.ICloudControl
import com.galnolix.armrtc.v2.innerapi.IInputStateListener
import com.galnolix.armrtc.v2.innerapi.IPlayerListener
import com.galnolix.armrtc.v2.innerapi.IStreamListener
import com.galnolix.armrtc.v2.innerapi.IVirtualPublishListener
import com.galnolix.armrtc.v2.internal.ClipBoardServiceImpl
import com.galnolix.armrtc.v2.internal.InputStateDispatcher
import com.galnolix.armrtc.v2.internal.MessageChannelServiceImpl
import com.galnolix.armrtc.v2.publish.PublishPipeline
import com.galnolix.armrtc.v2.publish.VirtualPublishController
import com.galnolix.armrtc.v2.publish.VirtualPublishCoordinator
import com.galnolix.armrtc.v2.publish.VirtualPublishObserver
import com.galnolix.armrtc.v2.rtc.PeerConnectionManager
import com.galnolix.armrtc.v2.rtc.StreamRenderer
import com.galnolix.armrtc.v2.rtc.WebRtcInitializer
import com.galnolix.armrtc.v2.session.SessionManager
import com.galnolix.armrtc.v2.util.ArmLogUtil
import com.galnolix.armrtc.v2.ws.EventDispatcher
import com.galnolix.armrtc.v2.ws.RtcWebSocket
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import org.webrtc.PeerConnection

class ArmRtc2Client internal constructor(
    context: Context,
) : ICloudControl {

    companion object {
        private const val TAG = "ArmRtc2Client"
    }

    /**
     * Held weakly so this client does not keep the context alive. ensureSession fails once it is
     * gone.
     */
    private val ctxRef = WeakReference(context)

    private var publishController: VirtualPublishController? = null
    private var publishCoordinator: VirtualPublishCoordinator? = null
    private var publishObserver: VirtualPublishObserver? = null
    private var virtualPublishListener: IVirtualPublishListener? = null
    private val scope: CoroutineScope
    private var rtcWs: RtcWebSocket? = null
    private var pcManager: PeerConnectionManager? = null
    private var sessionManager: SessionManager? = null
    private var clipBoardService: ClipBoardServiceImpl? = null
    private var messageChannelService: MessageChannelServiceImpl? = null
    private var eventDispatcher: EventDispatcher? = null
    private var inputStateDispatcher: InputStateDispatcher? = null
    private var inputStateListener: IInputStateListener? = null
    private var playerListener: IPlayerListener? = null
    private var streamListener: IStreamListener? = null
    val streamRenderer: StreamRenderer

    private var boundInstanceId: String? = null

    // 各 observe 协程的句柄
    private var observeVideoJob: Job? = null
    private var observeAudioJob: Job? = null
    private var observeConnStateJob: Job? = null
    private var observeSessionStateJob: Job? = null

    private var lastPlayConfig: ArmRtc2Config? = null

    @Volatile
    private var lastScreenRotationNotified: Int? = null

    @Volatile
    private var localKeyboardEnabled: Boolean = false

    // 停止本地虚拟采集，并清除上次播放配置中的麦克风/摄像头开关。
    fun stopVirtualPublish() {
        // Clearing both flags in lastPlayConfig makes a later ensureSession seed the coordinator
        // with mic and camera off, rather than the camera's default of true.
        publishCoordinator?.stopLocalMedia(true, true)
        lastPlayConfig?.mBuilder?.enableMic = false
        lastPlayConfig?.mBuilder?.enableCamera = false
    }

    fun setVirtualPublishListener(l: IVirtualPublishListener) {
        virtualPublishListener = l
        // The listener is also stored, so controllers created by a later ensureSession get it
        // through the call below.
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
        if (existing != null && boundInstanceId == instanceId) return existing

        // Every component bound to the old instanceId is torn down before new ones are built.
        // Observer jobs are cancelled first, so their collectors cannot react while the old track
        // and connection flows close. Most closes are wrapped in runCatching, so one failure does
        // not stop the rest of the teardown.
        if (existing != null) {
            ArmLogUtil.w(TAG, "ensureSession: instanceId changed $boundInstanceId → $instanceId, recreating")
            clearTouchDispatcher()
            observeVideoJob?.cancel(); observeVideoJob = null
            observeAudioJob?.cancel(); observeAudioJob = null
            observeConnStateJob?.cancel(); observeConnStateJob = null
            observeSessionStateJob?.cancel(); observeSessionStateJob = null
            stopRemoteVideoFrameWatchdog(resetFrameState = true)
            // Reset so rotation state from the previous instance is not carried over.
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

        // Throws IllegalStateException once the weakly held context has been collected. No
        // component is created in that case.
        val context = checkNotNull(ctxRef.get()) { "Context already collected" }
        WebRtcInitializer.ensureInitialized(context)
        val factory = WebRtcInitializer.factory()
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

        scope.launch {
            ws.state.collect { s ->
                when (s) {
                    is RtcWebSocketState.Connected -> {
                        // pcManager is read when Connected arrives, not when this job is launched.
                        // If it is null then, this emission is skipped.
                        val manager = pcManager ?: return@collect
                        // This inner collect suspends the outer state collector until the
                        // candidate flow completes, so later socket states wait until then.
                        ferryCandidates(manager, ws, scope).collect { }
                    }
                    else -> {}
                }
            }
        }

        clipBoardService = ClipBoardServiceImpl(
            ws = ws,
            scope = scope,
            streamListener = { streamListener },
            contextProvider = { ctxRef.get() },
            onGlobalLocalIme = { visible ->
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
        messageChannelService = MessageChannelServiceImpl(ws = ws, sendScope = scope)
        // Set after the socket, peer connection and services exist, so the reuse check matches
        // only a fully built session.
        boundInstanceId = instanceId

        val publishController = VirtualPublishController(
            podCode = instanceId,
            uidProvider = { ws.uid.value },
            requestRunner = { podCode, uid, micEnabled, cameraEnabled ->
                api.publishVirtual(podCode, uid, micEnabled, cameraEnabled)
            },
            jsonSender = { payload: JsonElement -> ws.send(payload) },
            pipelineFactory = { PublishPipeline(context, factory) },
            sendScope = scope
        )
        virtualPublishListener?.let(publishController::setListener)
        this@ArmRtc2Client.publishController = publishController

        val coordinator = VirtualPublishCoordinator(
            controller = publishController,
            uid = ws.uid,
            scope = scope,
            initialMicEnabled = lastPlayConfig?.mBuilder?.enableMic ?: false,
            initialCameraActive = lastPlayConfig?.mBuilder?.enableCamera ?: true,
            microphoneDevicePresent = { context.packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE) },
            cameraDevicePresent = { context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) },
            permissionDeniedListener = { permission ->
                virtualPublishListener?.onPublishError("permission_denied", permission)
                    ?: playerListener?.onWarning(-5002, "virtual publish permission denied: $permission")
            }
        )
        publishCoordinator = coordinator
        coordinator.start()

        val dispatcher = EventDispatcher(events = ws.envelopes, scope = scope)
        dispatcher.start()
        // 屏幕状态推送交给 handleScreenStateEnvelope 处理。
        dispatcher.register { env ->
            handleScreenStateEnvelope(env)
        }
        eventDispatcher = dispatcher

        val inputDispatcher = InputStateDispatcher(eventDispatcher = dispatcher).also {
            it.setListener(inputStateListener)
            // The input state dispatcher is created for every session but started only while the
            // local keyboard is enabled.
            if (localKeyboardEnabled) it.start()
        }
        inputStateDispatcher = inputDispatcher
        val publishObserver = VirtualPublishObserver(ws.envelopes, coordinator, scope).also { it.start() }
        this@ArmRtc2Client.publishObserver = publishObserver

        val manager = SessionManager(
            instanceId = instanceId,
            api = api,
            ws = ws,
            pcManager = pc,
            scope = scope,
        )
        sessionManager = manager
        return manager
    }

    private fun observeRemoteVideoTrack() {
        // Cancelling the previous job keeps at most one collector per flow. If pcManager is null,
        // no new job is started.
        observeVideoJob?.cancel()
        val pc = pcManager ?: return
        observeVideoJob = scope.launch {
            pc.remoteVideoTrack.collect { track ->
                if (track != null) {
                    streamRenderer.setVideoTrack(track)
                } else {
                    // The frame watchdog is stopped and its frame state reset before the renderer
                    // drops the track.
                    stopRemoteVideoFrameWatchdog(resetFrameState = true)
                    streamRenderer.setVideoTrack(null)
                }
            }
        }
    }

    private fun observeRemoteAudioTrack() {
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
        observeSessionStateJob = scope.launch {
            manager.state.collect { state ->
                // 会话回到 Idle 或出错时停止冻屏检测并重置首帧状态。
                if (state is SessionState.Idle || state is SessionState.Error) {
                    stopRemoteVideoFrameWatchdog(resetFrameState = true)
                }
            }
        }
    }

    private fun observeConnState() {
        observeConnStateJob?.cancel()
        val pc = pcManager ?: return
        observeConnStateJob = scope.launch {
            pc.connectionState.collect { state ->
                val mapped = mapPcStateToConnectState(state)
                safeSetConnectState(mapped)
            }
        }
    }

    // 将 PeerConnection 状态映射为对外的连接状态码。
    private fun mapPcStateToConnectState(state: PeerConnection.PeerConnectionState): Int = when (state) {
        PeerConnection.PeerConnectionState.NEW -> 10
        PeerConnection.PeerConnectionState.CONNECTING -> 11
        PeerConnection.PeerConnectionState.CONNECTED -> 3
        PeerConnection.PeerConnectionState.FAILED -> 7
        PeerConnection.PeerConnectionState.DISCONNECTED -> 15
        PeerConnection.PeerConnectionState.CLOSED -> 16
    }
}
