/*
 * Opens a Camera2 capturer on a device chosen by facing, sends its frames through a
 * SurfaceTextureHelper bound to the shared EGL context into a VideoSource, and exposes a
 * VideoTrack built on that source. start must run first, because switchCamera needs the capturer
 * that start creates. close releases the capturer, track, source and helper and clears their
 * fields, so a later start builds everything again. The effective getters only echo the
 * constructor arguments.
 */
package com.galnolix.armrtc.v2.publish

import android.content.Context
import com.galnolix.armrtc.v2.rtc.EglBaseHolder
import com.galnolix.armrtc.v2.util.ArmLogUtil
import org.webrtc.Camera2Capturer
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.PeerConnectionFactory
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

/**
 * 摄像头采集封装。
 *
 * 使用 Camera2 + SurfaceTextureHelper（用主 EglBaseHolder 的 EGL context），
 * 内部串联 videoSource -> videoTrack -> VideoSource.capturerObserver。
 *
 * @param factory PeerConnectionFactory
 * @param targetWidth/targetHeight/targetFps 期望采集参数
 * @param initialFront 是否初始使用前置摄像头（false = 后置；运行时通过 [switchCamera] 切换）
 */
internal class CameraCapture(
    context: Context,
    private val factory: PeerConnectionFactory,
    private val targetWidth: Int = DEFAULT_WIDTH,
    private val targetHeight: Int = DEFAULT_HEIGHT,
    private val targetFps: Int = DEFAULT_FPS,
    private val initialFront: Boolean = false,
) {

    private val appContext: Context = context.applicationContext

    private var videoSource: VideoSource? = null
    var videoTrack: VideoTrack? = null
        private set
    private var surfaceHelper: SurfaceTextureHelper? = null
    private var capturer: VideoCapturer? = null

    /** 启动采集并返回可添加到 PeerConnection 的 VideoTrack。可重入（已启动则直接返回原 track）。 */
    fun start(): VideoTrack {
        // A set track means capture is already running, so no second camera is opened; close
        // clears this field, so start after close reopens the camera.
        videoTrack?.let {
            ArmLogUtil.w(TAG, "start: already started, returning existing track")
            return it
        }

        val enumerator = Camera2Enumerator(appContext)
        // pickDevice falls back to any camera when none has the requested facing, so null here
        // means the device lists no cameras at all.
        val deviceName = pickDevice(enumerator, initialFront)
            ?: throw IllegalStateException("No camera available on this device")
        ArmLogUtil.d(TAG, "using camera: $deviceName (front=$initialFront)")

        // The null argument means no camera events handler is registered, so open, close and error
        // events are not seen here.
        val cap = enumerator.createCapturer(deviceName, null)
            ?: throw IllegalStateException("Camera2Enumerator.createCapturer returned null for $deviceName")
        capturer = cap

        // The helper gets its own thread and makes its texture in the EglBaseHolder context.
        val helper = SurfaceTextureHelper.create(
            "CamCaptureThread",
            EglBaseHolder.get().eglBaseContext
        )
        surfaceHelper = helper

        // The source is created before initialize because the capturer needs the source's
        // capturerObserver to deliver frames.
        val src = factory.createVideoSource(cap.isScreencast).apply {
            videoSource = this
        }
        cap.initialize(helper, appContext, src.capturerObserver)
        // Width, height and fps are a request: with the defaults it is 720x1280 at 15 fps.
        cap.startCapture(targetWidth, targetHeight, targetFps)

        val track = factory.createVideoTrack(TRACK_ID, src)
        track.setEnabled(true)
        videoTrack = track
        return track
    }

    /** 切换前/后置摄像头。仅对 CameraVideoCapturer 有效（Camera2Capturer 实现了此接口）。 */
    fun switchCamera(toFront: Boolean) {
        // The safe cast also yields null before start or after close, when capturer is null, so
        // the call just logs and returns.
        val cv = capturer as? CameraVideoCapturer ?: run {
            ArmLogUtil.w(TAG, "switchCamera: capturer is not CameraVideoCapturer")
            return
        }
        // Because of the fallback in pickDevice, asking for the front camera on a device with only
        // back cameras still gives a back camera name.
        val deviceName = pickDevice(Camera2Enumerator(appContext), toFront)
        if (deviceName == null) {
            ArmLogUtil.w(TAG, "switchCamera: no $toFront camera available")
            return
        }
        // The switch runs asynchronously, and the handler only logs the outcome.
        cv.switchCamera(object : CameraVideoCapturer.CameraSwitchHandler {
            override fun onCameraSwitchDone(isFrontCamera: Boolean) {
                ArmLogUtil.d(TAG, "switchCamera done, isFront=$isFrontCamera")
            }

            override fun onCameraSwitchError(errorDescription: String?) {
                ArmLogUtil.w(TAG, "switchCamera error: $errorDescription")
            }
        }, deviceName)
    }

    /** 实际采集参数（与构造时传入值一致；用于写入 virtual-publish source metadata）。 */
    val effectiveWidth: Int get() = targetWidth
    /**
     * These report constructor values, not the format the camera actually chose.
     */
    val effectiveHeight: Int get() = targetHeight
    val effectiveFps: Int get() = targetFps

    /** 释放关联资源。可重入。 */
    fun close() {
        // Capture is stopped before anything is disposed, and the track is disposed before its
        // source. Each step has its own try, so one failure does not skip the rest.
        try {
            (capturer as? Camera2Capturer)?.stopCapture()
        } catch (t: Throwable) {
            ArmLogUtil.w(TAG, "stopCapture failed: ${t.message}")
        }
        try { capturer?.dispose() } catch (_: Throwable) { /* ignore */ }
        try { videoTrack?.dispose() } catch (_: Throwable) { /* ignore */ }
        try { videoSource?.dispose() } catch (_: Throwable) { /* ignore */ }
        try { surfaceHelper?.dispose() } catch (_: Throwable) { /* ignore */ }
        // Clearing the fields makes a second close a no-op and lets start build anew.
        capturer = null
        videoTrack = null
        videoSource = null
        surfaceHelper = null
        ArmLogUtil.d(TAG, "closed")
    }

    /**
     * Example: with names [A back, B front], preferFront=true gives B and false gives A. With only
     * [A back], true still gives A. An empty list gives null.
     */
    private fun pickDevice(enumerator: CameraEnumerator, preferFront: Boolean): String? {
        val names = enumerator.deviceNames
        val preferred = names.firstOrNull { name ->
            if (preferFront) enumerator.isFrontFacing(name) else enumerator.isBackFacing(name)
        }
        return preferred ?: names.firstOrNull()
    }

    companion object {
        const val TAG = "CameraCapture"
        private const val TRACK_ID = "ARDAMSv-virtual"

        const val DEFAULT_WIDTH = 720
        const val DEFAULT_HEIGHT = 1280
        const val DEFAULT_FPS = 15
    }
}
