package com.galnolix.armrtc.v2

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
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
import com.galnolix.armrtc.v2.internal.MessageChannelServiceImpl
import com.galnolix.armrtc.v2.internal.MessageChannelStub
import com.galnolix.armrtc.v2.publish.VirtualPublishCoordinator
import com.galnolix.armrtc.v2.rtc.TextureViewRenderer
import com.galnolix.armrtc.v2.util.ArmLogUtil
import com.galnolix.armrtc.v2.ws.RoomMessage
import com.galnolix.armrtc.v2.ws.RtcWebSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ArmRtc2Client : ICloudControl {

    /**
     * SupervisorJob keeps one failed child, such as a shake loop, from cancelling the scope.
     * Because delay() suspends instead of sleeping, it holds no IO thread between frames.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private var rtcWs: RtcWebSocket? = null
    // 是否本地键盘输入：当用户调 enableLocalKeyboard 但 ws 还没准备好时暂存
    @Volatile
    internal var localKeyboardEnabled = false

    // shake 协程 Job：连续调用 shake 时取消上一轮，避免叠加
    private var shakeJob: Job? = null
    private var autoRecycleSeconds = 0

    // 虚拟推流协调器：为 null 时说明还没有 session
    private var publishCoordinator: VirtualPublishCoordinator? = null
    private var pendingCameraEnabled: Boolean? = null
    private var pendingMicEnabled: Boolean? = null
    private var screenShotCallBack: ScreenShotCallBack? = null

    /** 流回调：同时透传给 RemoteAudioSink。 */
    internal var streamListener: IStreamListener? = null

    internal var playerListener: IPlayerListener? = null
    private var streamProfileChangeCallBack: StreamProfileChangeCallBack? = null
    private var autoRecycleTimeCallback: SetAutoRecycleTimeCallback? = null
    private var locationEventListener: LocationEventListener? = null

    internal var clipBoardService: ClipBoardServiceImpl? = null
    private var messageChannelService: MessageChannelServiceImpl? = null
    private var inputStateListener: IInputStateListener? = null

    /**
     * 上次 play 时缓存的 config。enableCamera/enableMic/startVirtualPublish 等
     * 没传完整 ArmRtc2Config 的虚拟推流方法从这里取 builder。
     */
    private var lastPlayConfig: ArmRtc2Config? = null
    private var executeAdbCommandCallback: IExecuteAdbCommandCallback? = null
    private var virtualPublishListener: IVirtualPublishListener? = null
    /** 远端输入状态事件分发器。 */
    private var inputStateDispatcher: InputStateDispatcher? = null

    override fun enableLocalKeyboard(enable: Boolean) {
        // The flag is stored before the ws check, so the value survives when sending is deferred.
        localKeyboardEnabled = enable
        val ws = rtcWs
        // When ws is null, this call returns before the dispatcher and the local IME are touched.
        // Only the flag is recorded.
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
                // IMM and view calls must run on the renderer's UI thread. A failure there is
                // logged and goes no further.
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
        inputStateListener = listener
        // If the dispatcher does not exist yet, the listener is only stored here. It still
        // switches enableLocalKeyboard away from internal IME control.
        inputStateDispatcher?.setListener(listener)
    }

    /**
     * 在 renderer 所在的 ViewGroup 中放一个隐藏 EditText，让它获得焦点并请求弹出系统键盘。
     */
    private fun showLocalIme(renderer: TextureViewRenderer) {
        // A renderer that is not yet attached to a ViewGroup gets no IME bridge, so nothing is
        // shown.
        val parent: ViewGroup = renderer.parent as? ViewGroup ?: return
        val editText = ensureImeBridge(parent)
        if (!editText.isFocusable) {
            editText.isFocusable = true
            editText.isFocusableInTouchMode = true
        }
        editText.requestFocus()
        val imm = renderer.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
        imm?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        ArmLogUtil.d("ArmRtc2Client", "showLocalIme: requested IMM showSoftInput on hidden EditText")
    }

    private fun hideLocalIme(renderer: TextureViewRenderer) {
        val editText = imeBridgeEditText ?: return
        editText.clearFocus()
        val imm = renderer.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // editText 没有 window token 时退回 renderer 的 token；editText 仍然保留以复用
        val tok = editText.windowToken ?: renderer.windowToken
        // With no token from either view, or no IMM, the hide request is skipped but the focus has
        // already been cleared.
        if (tok != null && imm != null) imm.hideSoftInputFromWindow(tok, 0)
        ArmLogUtil.d("ArmRtc2Client", "hideLocalIme: requested IMM hideSoftInputFromWindow")
    }

    /**
     * At most one bridge exists per client. It is reused when the parent is unchanged and moved
     * otherwise, so repeated show calls never stack EditTexts.
     */
    private fun ensureImeBridge(parent: ViewGroup): EditText {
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
            // NO_EXTRACT_UI keeps the IME from opening its full-screen extract editor, which would
            // show the hidden field's text.
            imeOptions = EditorInfo.IME_ACTION_DONE or EditorInfo.IME_FLAG_NO_EXTRACT_UI
            addTextChangedListener(ImeBridgeTextWatcher(this, this@ArmRtc2Client))
            // 退格 + 回车：这两个是 IME 不会写入 editable 的"控制键"，在这里直接转发
            setOnKeyListener { _, keyCode, event ->
                if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
                // Only ACTION_DOWN is handled, so one press sends one keystroke. Returning true
                // consumes DEL and ENTER so the EditText does not act on them too.
                when (keyCode) {
                    KeyEvent.KEYCODE_DEL -> { rtcWs?.sendRoomMessage(RoomMessage.keystroke(KeyEvent.KEYCODE_DEL)); true }
                    KeyEvent.KEYCODE_ENTER -> { rtcWs?.sendRoomMessage(RoomMessage.keystroke(KeyEvent.KEYCODE_ENTER)); true }
                    else -> false
                }
            }
        }
        parent.addView(edit)
        imeBridgeEditText = edit
        return edit
    }

    /**
     * This holds the single hidden EditText shared by showLocalIme, hideLocalIme and
     * ensureImeBridge.
     */
    private var imeBridgeEditText: EditText? = null

    override fun startCaptureVideoAndAudio(isOpenVideo: Boolean, isOpenAudio: Boolean) {
        startVirtualPublish(camera = isOpenVideo, audio = isOpenAudio)
    }

    override fun stopRecord(isStopVideo: Boolean, isStopAudio: Boolean) {
        publishCoordinator?.stopLocalMedia(stopVideo = isStopVideo, stopAudio = isStopAudio)
        // The builder flags are cleared as well, so later reads of lastPlayConfig do not turn the
        // stopped media back on.
        if (isStopAudio) lastPlayConfig?.mBuilder?.enableMic = false
        if (isStopVideo) lastPlayConfig?.mBuilder?.enableCamera = false
    }

    override fun switchCamera(isBack: Boolean) {
        ArmLogUtil.w("ArmRtc2Client", "switchCamera(isBack=$isBack) — pending M6+ real impl, no-op")
    }

    override fun enableCamera(isEnable: Boolean) {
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
        // Unrelated permission results are ignored. grantResults is not read here, and the refresh
        // is left to the coordinator.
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
    fun shake(count: Int = 8, intervalMs: Long = 50L) {
        if (rtcWs == null) {
            ArmLogUtil.w("ArmRtc2Client", "shake($count, $intervalMs) — ws not ready, no-op")
            return
        }
        // Non-positive arguments fall back to the defaults. For example, shake(0, -1) runs 8
        // frames 50 ms apart.
        val frames = if (count <= 0) 8 else count
        val interval = if (intervalMs <= 0L) 50L else intervalMs
        // Cancelling first means only one shake loop sends sensor data at a time.
        shakeJob?.cancel()
        shakeJob = scope.launch {
            repeat(frames) { index ->
                val frame = SHAKE_PATTERN[index % SHAKE_PATTERN.size]
                // The index wraps around SHAKE_PATTERN, so a count larger than the pattern replays
                // it from the start.
                emitShakeFrame(frame[0], frame[1], frame[2])
                // The delay also follows the last frame, so a run lasts about frames × interval (8
                // × 50 = 400 ms by default).
                delay(interval)
            }
        }
    }

    internal fun emitShakeFrame(x: Float, y: Float, z: Float) {
        // ws is read on every frame. If it becomes null mid-run, the remaining frames send nothing
        // while the loop keeps running to the end.
        val ws = rtcWs ?: return
        // Each frame goes out once per sensor type, so the default 8 frames produce 24 messages.
        for (type in SHAKE_SENSOR_TYPES) {
            ws.sendRoomMessage(RoomMessage.sdkSensor(type, x, y, z))
        }
    }

    override fun autoRecycleTime(recycleTime: Int) {
        // 闲置超时断开延迟（0 = 关闭，单位秒）。
        getIdleTimeoutMonitor().configure(recycleTime)
        autoRecycleSeconds = recycleTime
        ArmLogUtil.d("ArmRtc2Client", "autoRecycleTime=$recycleTime seconds (0=disabled)")
    }

    override fun getAutoRecycleTime(): Int = autoRecycleSeconds

    override fun setLocationServiceMode(mode: Int) {
        // 设置虚拟地理位置模式。
        ArmLogUtil.w("ArmRtc2Client", "setLocationServiceMode($mode) not supported (need M11), no-op")
    }

    override fun getLocationServer(): ILocationService = LocationServiceStub

    /**
     * Before a real service is set, callers get the stub rather than null.
     */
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
        this.streamListener = streamListener
        getRemoteAudioSink().setListener(streamListener)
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
        // Without a session the request is dropped. The error reaches the caller only if a virtual
        // publish listener is set, and is otherwise only logged.
        if (coordinator == null) {
            ArmLogUtil.w("ArmRtc2Client", "startVirtualPublish: no session yet (call play first)")
            virtualPublishListener?.onPublishError(
                "no_rtc_uid", "no session, call play() first",
            )
            return
        }
        // Only true arguments update the builder. Passing false leaves an earlier enable in place.
        if (audio) lastPlayConfig?.mBuilder?.enableMic = true
        if (camera) lastPlayConfig?.mBuilder?.enableCamera = true
        // The builder is updated before capture is requested, so lastPlayConfig already reflects
        // the request.
        coordinator.requestCapture(camera = camera, audio = audio, front = front)
    }

    companion object {
        /** shake 期间发送的传感器类型集合。 */
        val SHAKE_SENSOR_TYPES = arrayOf("acceleration", "gyroscope", "gravity")
    }
}
