/*
 * Builds a publish offer. It creates a PublishPeerConnection, starts the camera and/or the
 * microphone as requested, asks the connection for an offer with those tracks, and returns the SDP
 * with metadata describing what is sent. The connection and the captures are kept as fields.
 * applyAnswer works on the connection from prepareOffer, so calls must come in that order, and
 * close releases and clears all three.
 */
package com.galnolix.armrtc.v2.publish

import android.content.Context
import com.galnolix.armrtc.v2.http.VirtualPublishSourceMetadata
import com.galnolix.armrtc.v2.util.ArmLogUtil
import org.webrtc.AudioTrack
import org.webrtc.PeerConnectionFactory
import org.webrtc.VideoTrack

/**
 * [PublishPipeline] 默认实现。
 * 把 [CameraCapture] + [MicCapture] + [PublishPeerConnection] 串起来：
 * 启动采集 -> 创建 pc -> 加 track（仅 camera / 仅 audio / 同时）-> createOffer -> return。
 * 同时返回 [VirtualPublishSourceMetadata]。
 *
 * [close] 可重复调用。
 */
class DefaultPublishPipeline(
    private val context: Context,
    private val factory: PeerConnectionFactory,
    /** 初始摄像头方向，true=前置 / false=后置。 */
    private val preferFrontCamera: Boolean = false,
    /** APP 主屏宽度（px）。决定相机采集宽度。 */
    private val displayWidth: Int = CameraCapture.DEFAULT_WIDTH,
    /** APP 主屏高度（px）。决定相机采集高度。 */
    private val displayHeight: Int = CameraCapture.DEFAULT_HEIGHT,
) : PublishPipeline {

    private companion object {
        const val DEFAULT_VIDEO_BITRATE_KBPS = 2000

        const val DEFAULT_AUDIO_BITRATE_KBPS = 64

        const val TAG = "DefaultPublishPipeline"
    }

    private var pc: PublishPeerConnection? = null
    private var camera: CameraCapture? = null
    private var mic: MicCapture? = null

    override suspend fun prepareOffer(
        cameraRequested: Boolean,
        audioRequested: Boolean,
        cameraFrontRequested: Boolean?,
    ): PublishPipeline.PrepareResult {
        // If both flags are false, this throws IllegalArgumentException before any resource is
        // created.
        require(cameraRequested || audioRequested) {
            "at least one of camera/audio must be requested"
        }

        val pubConn = PublishPeerConnection(factory)
        // pc is stored before capture starts, so if a capture start throws, close can still
        // release the connection.
        pc = pubConn

        var video: VideoTrack? = null
        var audio: AudioTrack? = null
        if (cameraRequested) {
            // A null request falls back to the constructor's preference.
            val front = cameraFrontRequested ?: preferFrontCamera
            // No targetFps is passed, so the camera uses the default of 15.
            val cam = CameraCapture(
                context = context,
                factory = factory,
                targetWidth = displayWidth,
                targetHeight = displayHeight,
                initialFront = front,
            )
            camera = cam
            video = cam.start()
        }
        if (audioRequested) {
            val m = MicCapture(factory)
            mic = m
            audio = m.start()
        }

        // video or audio is null for the kind that was not requested.
        val sdp = pubConn.createOffer(video, audio)

        // 实际采集参数从 CameraCapture 取（调用方传入值）。
        val androidCam = camera
        // Example: with audio only, camera is null, so width, height and fps are 0, video bitrate
        // is 0 and audio is 64. With camera only at the defaults, the values are 720x1280, 15 fps,
        // 2000 and 0.
        val metadata = VirtualPublishSourceMetadata(
            screenWidth = androidCam?.effectiveWidth ?: 0,
            screenHeight = androidCam?.effectiveHeight ?: 0,
            videoFps = if (video != null) androidCam?.effectiveFps ?: 0 else 0,
            videoBitrateKbps = if (video != null) DEFAULT_VIDEO_BITRATE_KBPS else 0,
            audioBitrateKbps = if (audio != null) DEFAULT_AUDIO_BITRATE_KBPS else 0,
            videoCodec = "H264",
            audioCodec = "OPUS",
        )
        return PublishPipeline.PrepareResult(sdp, metadata)
    }

    override suspend fun applyAnswer(answerSdp: String) {
        // error throws IllegalStateException when prepareOffer has not run or close has already
        // cleared pc.
        val cur = pc ?: error("prepareOffer must be called before applyAnswer")
        cur.setRemoteAnswer(answerSdp)
    }

    override fun close() {
        // 顺序：pc 先关闭，再关采集。
        runCatching { pc?.close() }
        // Each close is wrapped separately, so a failure in one still lets the others run.
        runCatching { camera?.close() }
        runCatching { mic?.close() }
        // Cleared fields make a repeated close harmless.
        pc = null
        camera = null
        mic = null
        ArmLogUtil.d(TAG, "closed")
    }
}
