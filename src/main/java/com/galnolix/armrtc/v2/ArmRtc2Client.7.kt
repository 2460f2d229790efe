package com.galnolix.armrtc.v2

import android.os.SystemClock
import android.view.Surface
import com.galnolix.armrtc.v2.http.StreamApi
import com.galnolix.armrtc.v2.innerapi.ICloudControl
import com.galnolix.armrtc.v2.innerapi.IStreamListener
import com.galnolix.armrtc.v2.rtc.PeerConnectionManager
import com.galnolix.armrtc.v2.rtc.StreamRenderer
import com.galnolix.armrtc.v2.rtc.TouchAdapter
import com.galnolix.armrtc.v2.session.StreamRecoveryCoordinator
import com.galnolix.armrtc.v2.util.ArmLogUtil
import com.galnolix.armrtc.v2.ws.RoomMessage
import com.galnolix.armrtc.v2.ws.RtcEnvelope
import com.galnolix.armrtc.v2.ws.RtcWebSocket
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import org.webrtc.PeerConnection

class ArmRtc2Client : ICloudControl {

    internal var streamListener: IStreamListener? = null
    internal lateinit var streamRenderer: StreamRenderer
    private lateinit var scope: CoroutineScope

    private var rtcWs: RtcWebSocket? = null
    private var pcManager: PeerConnectionManager? = null
    private lateinit var touchAdapter: TouchAdapter

    @Volatile private var lastScreenRotationNotified: Int? = null
    @Volatile private var expectsRemoteVideo = false
    @Volatile private var deviceDisplayWidth = 0
    @Volatile private var deviceDisplayHeight = 0
    // Android Display.Rotation raw value (0=ROTATION_0, 1=ROTATION_90, 2=ROTATION_180, 3=ROTATION_270).
    @Volatile private var deviceDisplayRotation = 0
    @Volatile private var cachedVideoWidth = 0
    @Volatile private var cachedVideoHeight = 0
    @Volatile private var cachedVideoRotation = 0
    @Volatile private var currentRenderMode: Int = 0
    @Volatile private var currentVideoRotationMode: Int = 0
    private var remoteVideoFrameWatchdogJob: Job? = null
    internal val remoteVideoFrameSequence = AtomicLong(0L)
    @Volatile private var lastRemoteVideoFrameAtMs = 0L
    @Volatile private var remoteVideoFrameSeen = false
    @Volatile private var remoteVideoFreezeNotified = false
    @Volatile private var remoteVideoMuted = false
    @Volatile internal var remoteVideoConnectedAtMs = 0L
    @Volatile internal var playbackWanted = false

    /**
     * Handles screen state updates (refreshUiType / deviceState) carried by
     * room broadcasts and user messages.
     */
    private fun handleScreenStateEnvelope(env: RtcEnvelope) {
        if (env.event != "roomBroadcast" && env.event != "userMessage") return

        val payload = env.payload as? JsonObject ?: return
        val key = (payload["key"] as? JsonPrimitive)?.contentOrNull ?: return
        if (key != "refreshUiType" && key != "deviceState") return

        val data = parseEnvelopeDataObject(payload) ?: return
        val screen = when (key) {
            "deviceState" -> (data["screen"] as? JsonObject) ?: data
            else -> data
        }
        // The display size is updated first so that the aspect adjustment below uses the new
        // device size.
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
        // Square, missing or non-positive sizes yield null, so nothing is notified.
        val rotation = parseScreenRotation(screen) ?: return
        notifyScreenRotation(rotation, "roomBroadcast key=$key data=$screen")
    }

    private fun updateDeviceDisplay(screen: JsonObject) {
        val width = (screen["width"] as? JsonPrimitive)?.intOrNull ?: return
        val height = (screen["height"] as? JsonPrimitive)?.intOrNull ?: return
        if (width <= 0 || height <= 0) return
        // These values are read before the fields are overwritten. The first valid size never
        // counts as an orientation change.
        val wasSet = deviceDisplayWidth > 0 && deviceDisplayHeight > 0
        val oldIsLandscape = wasSet && deviceDisplayWidth > deviceDisplayHeight
        val newIsLandscape = width > height
        val orientationChanged = wasSet && oldIsLandscape != newIsLandscape
        deviceDisplayWidth = width
        deviceDisplayHeight = height
        val rot = (screen["rotation"] as? JsonPrimitive)?.intOrNull
        // A message without a rotation keeps the previously known rotation.
        deviceDisplayRotation = rot ?: deviceDisplayRotation
        if (orientationChanged) {
            ArmLogUtil.d(TAG, "updateDeviceDisplay: orientation changed to ${if (newIsLandscape) "LANDSCAPE" else "PORTRAIT"} (${width}x${height})")
        }
        // The touch adapter receives the new size before the aspect is re-applied.
        touchAdapter.setDeviceDisplaySize(width, height)
        if (orientationChanged) {
            // Re-apply the aspect now that deviceDisplayWidth/Height reflects the new orientation.
            runCatching { reapplyAspect() }
                .onFailure { ArmLogUtil.w(TAG, "updateDeviceDisplay reapplyAspect failed: ${it.message}") }
        }
    }

    /** Maps the device display rotation to degrees. */
    private fun deviceDisplayRotationDegrees(): Int = when (deviceDisplayRotation) {
        Surface.ROTATION_90 -> 270
        Surface.ROTATION_180 -> 180
        Surface.ROTATION_270 -> 90
        else -> 270
    }

    /**
     * Extracts the business payload object from a room/user message envelope.
     */
    private fun parseEnvelopeDataObject(payload: JsonObject): JsonObject? {
        // "data" may be a JSON object or a JSON-encoded string; a string that does not parse into
        // an object yields null.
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
        if (width <= 0 || height <= 0 || width == height) return null
        // For example, 1920x1080 gives 0 (landscape) and 1080x1920 gives 1 (portrait).
        return if (width > height) 0 else 1
    }

    /**
     * Derives the screen orientation from the video frame size and rotation:
     * 0 for landscape, 1 for portrait.
     */
    private fun notifyScreenRotationFromVideoFrame(videoWidth: Int, videoHeight: Int, rotation: Int) {
        if (videoWidth <= 0 || videoHeight <= 0) return
        // Taking rotation modulo 180 swaps width and height for 90 and 270. For example, a
        // 720x1280 frame at rotation 90 is shown as 1280x720, which counts as landscape.
        val r = rotation % 180
        val displayWidth = if (r == 0) videoWidth else videoHeight
        val displayHeight = if (r == 0) videoHeight else videoWidth
        // Corroborate with the locally known device display size when available.
        val deviceLandscape = deviceDisplayWidth > 0 && deviceDisplayHeight > 0 &&
                deviceDisplayWidth > deviceDisplayHeight
        if (videoWidth != videoHeight) {
            // A landscape device display forces landscape even when the rotated frame is portrait.
            // A square frame never reports anything.
            val landscape = displayWidth > displayHeight || deviceLandscape
            notifyScreenRotation(
                if (landscape) 0 else 1,
                "device=${deviceDisplayWidth}x${deviceDisplayHeight} video=${videoWidth}x${videoHeight} rot=$rotation"
            )
        }
    }

    private fun notifyScreenRotation(rotationType: Int, source: String) {
        // lastScreenRotationNotified starts as null, so the first value always goes through; after
        // that, only changes are passed on.
        if (lastScreenRotationNotified == rotationType) return
        lastScreenRotationNotified = rotationType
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
        scope.launch {
            // Requests are sent at about 1 s and again at about 3 s. The second request goes out
            // whatever the first one's outcome; sent is false when there is no socket.
            delay(1_000)
            val sent1 = rtcWs?.sendRoomMessage(RoomMessage.deviceState()) == true
            ArmLogUtil.d(TAG, "deviceState request sent=$sent1")
            delay(2_000)
            val sent2 = rtcWs?.sendRoomMessage(RoomMessage.deviceState()) == true
            ArmLogUtil.d(TAG, "deviceState request retry sent=$sent2")
        }
    }

    private fun onRemoteVideoFrameRendered() {
        // elapsedRealtime is monotonic, so wall-clock changes do not affect the stall check.
        lastRemoteVideoFrameAtMs = SystemClock.elapsedRealtime()
        remoteVideoFrameSeen = true
        remoteVideoFreezeNotified = false
        // The sequence counter lets other code see that frames are still arriving without reading
        // timestamps.
        remoteVideoFrameSequence.incrementAndGet()
    }

    private fun startRemoteVideoFrameWatchdog() {
        // Only one watchdog loop runs at a time; calling start again replaces the previous loop.
        remoteVideoFrameWatchdogJob?.cancel()
        remoteVideoFrameWatchdogJob = scope.launch {
            while (true) {
                delay(1_000)
                if (!playbackWanted || !expectsRemoteVideo || remoteVideoMuted || !streamRenderer.isAttached()) {
                    continue
                }
                if (remoteVideoFreezeNotified || getStreamRecoveryCoordinator().isRecovering()) continue
                if (pcManager?.connectionState?.value != PeerConnection.PeerConnectionState.CONNECTED) continue
                val now = SystemClock.elapsedRealtime()
                // remoteVideoFreezeNotified stays true after a timeout, which stops repeated
                // recovery requests until onRemoteVideoFrameRendered clears it.
                if (!remoteVideoFrameSeen) {
                    // Don't start the clock until the peer connection is fully connected.
                    // We check this above already — only reach here when CONNECTED.
                    if (remoteVideoConnectedAtMs <= 0L) remoteVideoConnectedAtMs = now
                    if (now - remoteVideoConnectedAtMs >= REMOTE_VIDEO_FIRST_FRAME_TIMEOUT_MS) {
                        remoteVideoFreezeNotified = true
                        requestStreamRecovery(StreamRecoveryCoordinator.RecoveryReason.FIRST_FRAME_TIMEOUT)
                    }
                } else if (now - lastRemoteVideoFrameAtMs >= REMOTE_VIDEO_FRAME_STALL_TIMEOUT_MS) {
                    remoteVideoFreezeNotified = true
                    requestStreamRecovery(StreamRecoveryCoordinator.RecoveryReason.VIDEO_FRAME_STALL)
                }
            }
        }
    }

    private fun stopRemoteVideoFrameWatchdog(resetFrameState: Boolean) {
        remoteVideoFrameWatchdogJob?.cancel()
        remoteVideoFrameWatchdogJob = null
        // Only a reset clears the frame-seen state; without it, a restarted watchdog measures a
        // stall from the last recorded frame.
        if (resetFrameState) {
            resetRemoteVideoFrameState()
        }
    }

}

private const val VIDEO_ROTATION_MODE_INTERNAL = 1

private const val REMOTE_VIDEO_FIRST_FRAME_TIMEOUT_MS = 8_000L
private const val REMOTE_VIDEO_FRAME_STALL_TIMEOUT_MS = 10_000L

private const val TAG = "ArmRtc2Client"
