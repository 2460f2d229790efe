package com.galnolix.armrtc.v2

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import com.galnolix.armrtc.v2.bean.SystemKeyStrokeEnum
import com.galnolix.armrtc.v2.def.AspectAdjustCalc
import com.galnolix.armrtc.v2.innerapi.ICloudControl
import com.galnolix.armrtc.v2.internal.LowLatencyTouchDispatcher
import com.galnolix.armrtc.v2.rtc.PeerConnectionManager
import com.galnolix.armrtc.v2.rtc.StreamRenderer
import com.galnolix.armrtc.v2.rtc.TextureViewRenderer
import com.galnolix.armrtc.v2.rtc.TouchAdapter
import com.galnolix.armrtc.v2.util.ArmLogUtil
import com.galnolix.armrtc.v2.ws.RoomMessage
import com.galnolix.armrtc.v2.ws.RtcWebSocket
import kotlinx.serialization.json.JsonObject
import org.webrtc.PeerConnection

class ArmRtc2Client : ICloudControl {

    @Volatile
    private var deviceDisplayWidth: Int = 0

    @Volatile
    private var deviceDisplayHeight: Int = 0

    @Volatile
    private var currentVideoRotationMode: Int = 0

    @Volatile
    private var gestureTraceCounter: Long = 0

    @Volatile
    private var currentGestureTraceId: Long = 0

    @Volatile
    private var currentGestureSeq: Long = 0

    @Volatile
    private var touchDispatcher: LowLatencyTouchDispatcher<JsonObject>? = null

    @Volatile
    private var remoteAudioMuted: Boolean = false

    @Volatile
    private var remoteVideoMuted: Boolean = false

    @Volatile
    private var remoteVideoConnectedAtMs: Long = 0

    private var pcManager: PeerConnectionManager? = null

    private var rtcWs: RtcWebSocket? = null

    private val streamRenderer: StreamRenderer

    private val touchAdapter: TouchAdapter

    private var originalRendererLayoutWidth: Int = 0

    /**
     * StreamRenderer 内部 TextureViewRenderer 的反射引用（setRotation/setLayoutParams 用）。
     * 失败返 null 静默降级。
     */
    private fun currentRenderer(): TextureViewRenderer? {
        return try {
            // Reads the private "renderer" field of StreamRenderer by reflection. Any failure,
            // such as a renamed field or a different type, yields null so that callers skip the
            // layout work.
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
        // Deferred with post so the parent's size is read on the UI thread. It returns without
        // changes if the renderer has no ViewGroup parent.
        renderer.post {
            val parent = renderer.parent as? android.view.ViewGroup
            val parentW = parent?.width ?: return@post
            val parentH = parent?.height ?: return@post

            val shouldRotateForDevice = shouldRotateVideoForDevice(
                videoWidth = videoWidth,
                videoHeight = videoHeight,
                parentWidth = parentW,
                parentHeight = parentH,
            )
            if (shouldRotateForDevice && currentVideoRotationMode == 1) {
                // 旋转外层容器来矫正方向，renderer 本身不旋转。
                val rotator = renderer.parent as? android.view.ViewGroup
                val extraFrameRotation = deviceDisplayRotationDegrees()
                // Turns the frame's extra rotation into the opposite view rotation, e.g. extra 90
                // gives 270. The final % 360 maps an extra of 0 to 0 instead of 360.
                val viewRotation = ((360 - extraFrameRotation) % 360).toFloat()
                streamRenderer.setExtraFrameRotationDegrees(extraFrameRotation)
                touchAdapter.setLocalViewRotationDegrees(viewRotation)
                if (rotator != null) {
                    rotator.rotation = viewRotation
                    val lp = rotator.layoutParams
                    // The wrapper gets the parent's size with the sides swapped, e.g. parent
                    // 1080x1920 gives wrapper 1920x1080, so that after the rotation it covers the
                    // parent exactly.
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
                    // Rotation is compared here as well, because in this path the renderer itself
                    // carries the rotation.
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
                viewScale = viewScale,
                videoWidth = videoWidth,
                videoHeight = videoHeight,
                rotationCompensation = if (shouldRotateForDevice) 90 else rotation,
                containerWidth = parentW,
                containerHeight = parentH,
            ) ?: return@post
            val newW = adjusted.width
            val newH = adjusted.height

            val extraFrameRotation = if (shouldRotateForDevice) deviceDisplayRotationDegrees() else 0
            val lp = renderer.layoutParams ?: return@post
            streamRenderer.setExtraFrameRotationDegrees(extraFrameRotation)
            val videoLandscape = videoWidth > videoHeight
            val displayLandscape = deviceDisplayWidth > deviceDisplayHeight && deviceDisplayWidth > 0
            // Here the renderer stays at 0 degrees and only touch mapping is rotated. This happens
            // only when video and device orientation differ and both device sides are known.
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
            // Touch rotation and frame rotation are already applied above, so skipping an
            // unchanged layout does not leave them stale.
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

    private fun restoreRendererLayout(renderer: TextureViewRenderer) {
        renderer.post {
            renderer.rotation = 0f
            streamRenderer.setExtraFrameRotationDegrees(0)
            touchAdapter.setLocalViewRotationDegrees(0f)
            val lp = renderer.layoutParams ?: return@post
            // Restores the saved width with MATCH_PARENT height. It skips setting layoutParams
            // when nothing differs, which avoids an extra layout pass.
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
        // Reapplies even when the mode is unchanged if it is 1, since that path depends on the
        // current parent size and device rotation. Errors are logged, not thrown.
        if (oldMode != mode || mode == 1) {
            try {
                reapplyAspect()
            } catch (t: Throwable) {
                ArmLogUtil.w("ArmRtc2Client", "setVideoRotationMode reapplyAspect failed: ${t.message}")
            }
        }
    }

    // ---- M5 控制指令 ----

    override fun screenShot(screenShotType: Int) {
        ArmLogUtil.w("ArmRtc2Client", "screenShot($screenShotType) — TODO M5 真机实现，no-op")
    }

    override fun muteAudio(isMute: Boolean) {
        remoteAudioMuted = isMute
        // The flag is stored before the track check, so with no remote audio track only the flag
        // records the request.
        pcManager?.remoteAudioTrack?.value?.let { track ->
            track.setEnabled(!isMute)
            return
        }
        ArmLogUtil.d("ArmRtc2Client", "muteAudio($isMute) — pending remote audio track")
    }

    override fun muteVideo(isMute: Boolean) {
        remoteVideoMuted = isMute
        if (!isMute) {
            // Unmuting clears frame state. If the peer connection is already CONNECTED, it
            // restarts the connected-at time from now.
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
        // Double-checked creation. The field is @Volatile, so the unlocked read sees a fully built
        // dispatcher, and the locked recheck stops two threads from creating two instances.
        touchDispatcher?.let { return it }
        synchronized(this) {
            touchDispatcher?.let { return it }
            val handler = Handler(Looper.getMainLooper())
            val dispatcher = LowLatencyTouchDispatcher<JsonObject>(
                scheduler = { delayMs, runnable ->
                    val r = Runnable { runnable() }
                    handler.postDelayed(r, delayMs)
                    object : LowLatencyTouchDispatcher.CancelHandle {
                        override fun invoke() { handler.removeCallbacks(r) }
                    }
                },
                clock = { SystemClock.uptimeMillis() },
                sender = { payload, reliable ->
                    // reliable 时附带 16384L 标志
                    rtcWs?.sendRoomMessage(payload, if (reliable) 16384L else null) == true
                },
            )
            touchDispatcher = dispatcher
            return dispatcher
        }
    }

    /** 清理 touch dispatcher 状态（不销毁实例）。 */
    private fun clearTouchDispatcher() {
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
        // Activity is recorded before the action check and the socket check. Unsupported actions
        // and sends while disconnected still reset the idle timer.
        getIdleTimeoutMonitor().input()
        // These codes equal the MotionEvent action values. Pointer-down and pointer-up events are
        // rejected here; sendTouchMulti handles them.
        val companionAction = when (motionAction) {
            MotionEvent.ACTION_DOWN -> 0
            MotionEvent.ACTION_MOVE -> 2
            MotionEvent.ACTION_UP -> 1
            MotionEvent.ACTION_CANCEL -> 3
            else -> return false
        }
        // DOWN starts a new traceId with seq 0, and every other event in the gesture increments
        // seq. This happens before the socket checks, so dropped events still use up seq numbers.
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
        if (!ws.isConnected) {
            ArmLogUtil.w("ArmRtc2Client", "sendTouch: ws not connected")
            return false
        }
        val payload = RoomMessage.gesture(
            motionEvent = companionAction,
            xPx = x,
            yPx = y,
            viewWidth = widthPixels,
            viewHeight = heightPixels,
            traceId = currentGestureTraceId,
            seq = currentGestureSeq,
        )
        // MOVE goes through the throttle, while DOWN, UP and CANCEL go through boundary. Only DOWN
        // is forced reliable, because it anchors the gesture.
        val ok = if (companionAction == 2 /* MOVE */) {
            requireTouchDispatcher().dispatchMove(payload)
        } else {
            // DOWN (0) / UP (1) / CANCEL (3) 走 boundary；仅 DOWN 强制 reliable
            val forceReliable = companionAction == 0 /* DOWN reliable 起手锚点 */
            requireTouchDispatcher().dispatchBoundary(payload, force = forceReliable)
        }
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
        // Arguments are checked before idle input is recorded, so malformed calls do not count as
        // activity. pointCount must be at least 1 and fit both arrays.
        if (pointCount <= 0 || pointCount > xs.size || pointCount > ys.size) {
            ArmLogUtil.w("ArmRtc2Client", "sendTouchMulti: bad args pointCount=$pointCount xs=${xs.size} ys=${ys.size}")
            return false
        }
        // The mask removes the pointer index only for routing. The payload still carries rawAction
        // with the index bits.
        val armAction = rawAction and MotionEvent.ACTION_MASK
        getIdleTimeoutMonitor().input()
        // Only the primary ACTION_DOWN starts a new trace. ACTION_POINTER_DOWN continues the
        // current trace with seq+1.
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
        if (!ws.isConnected) {
            ArmLogUtil.w("ArmRtc2Client", "sendTouchMulti: ws not connected")
            return false
        }
        val payload = RoomMessage.gestureMulti(
            motionEvent = rawAction,
            pointCount = pointCount,
            xsPx = xs,
            ysPx = ys,
            viewWidth = widthPixels,
            viewHeight = heightPixels,
            traceId = currentGestureTraceId,
            seq = currentGestureSeq,
        )
        // ACTION_MOVE(2) — 走 move 节流
        // 其它 — 走 boundary，仅 ACTION_DOWN(0) force
        val ok = if (armAction == MotionEvent.ACTION_MOVE) {
            requireTouchDispatcher().dispatchMove(payload)
        } else {
            val forceReliable = armAction == MotionEvent.ACTION_DOWN
            requireTouchDispatcher().dispatchBoundary(payload, force = forceReliable)
        }
        // Logging is limited to down and up actions, which keeps per-move events out of the log.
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
        getIdleTimeoutMonitor().input()
        val ws = rtcWs
        if (ws == null) {
            ArmLogUtil.w("ArmRtc2Client", "sendKeyEvent: ws not ready")
            return
        }
        // The send result is not checked. sendKeystroke below logs it.
        ws.sendRoomMessage(RoomMessage.keystroke(systemKeyStrokeEnum.keyCode))
    }

    fun sendKeystroke(keyCode: Int) {
        getIdleTimeoutMonitor().input()
        val ws = rtcWs
        if (ws == null) {
            ArmLogUtil.w("ArmRtc2Client", "sendKeystroke($keyCode): ws not ready")
            return
        }
        val ok = ws.sendRoomMessage(RoomMessage.keystroke(keyCode))
        ArmLogUtil.d("ArmRtc2Client", "sendKeystroke($keyCode) ok=$ok")
    }

    override fun sendInputText(inputTxt: String) {
        // Empty text does not count as activity but is still sent.
        if (inputTxt.isNotEmpty()) getIdleTimeoutMonitor().input()
        val ws = rtcWs
        if (ws == null) {
            ArmLogUtil.w("ArmRtc2Client", "sendInputText: ws not ready")
            return
        }
        val ok = ws.sendRoomMessage(RoomMessage.input(inputTxt))
        ArmLogUtil.d("ArmRtc2Client", "sendInputText(len=${inputTxt.length}) ok=$ok")
    }

}
