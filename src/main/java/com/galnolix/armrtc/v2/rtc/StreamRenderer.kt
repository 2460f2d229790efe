package com.galnolix.armrtc.v2.rtc

import com.galnolix.armrtc.v2.util.ArmLogUtil
import org.webrtc.RendererCommon
import org.webrtc.VideoFrame
import org.webrtc.VideoSink
import org.webrtc.VideoTrack

/**
 * Binds a [TextureViewRenderer] to a [VideoTrack] through a detachable
 * sink, so the on-screen view and the track can be swapped independently.
 */
class StreamRenderer {

    var renderer: TextureViewRenderer? = null
        private set
    private var rendererSink: VideoSink? = null
    private var currentTrack: VideoTrack? = null
    private var renderMode: Int = 2
    @Volatile
    private var extraFrameRotationDegrees: Int = 0
    private var onFrameRendered: (() -> Unit)? = null

    /**
     * Attach a view as the UI surface for this session. Replaces any
     * previously-attached view.
     */
    fun attach(
        renderer: TextureViewRenderer,
        events: RendererCommon.RendererEvents? = null,
        onFrameRendered: (() -> Unit)? = null
    ) {
        // Re-attaching the same view only swaps the frame callback; the view is not re-initialised
        // and keeps its sink on the current track.
        if (this.renderer === renderer) {
            this.onFrameRendered = onFrameRendered
            return
        }
        // When a view was attached, it is released first; the current track is kept so the new
        // sink is added to it below.
        val track = currentTrack
        detach()
        currentTrack = track
        try {
            renderer.init(EglBaseHolder.get().eglBaseContext, events)
            renderer.setEnableHardwareScaler(false)
            renderer.setScalingType(toScalingType(renderMode))
        } catch (t: Throwable) {
            ArmLogUtil.e(TAG, "renderer.init failed: ${t.message}", t)
            // Rethrown after the earlier detach, so no view is attached when init fails.
            throw t
        }
        this.renderer = renderer
        this.onFrameRendered = onFrameRendered
        val sink = FrameObserverSink(renderer)
        rendererSink = sink
        // Picks up a track that was set while no view was attached.
        currentTrack?.addSink(sink)
    }

    /**
     * Detach the UI surface: removes the sink from the current track and
     * releases the attached view.
     */
    fun detach() {
        val view = renderer ?: return
        // The sink is removed before release so the track stops feeding a view that is being torn
        // down.
        rendererSink?.let { sink -> currentTrack?.removeSink(sink) }
        try {
            view.release()
        } catch (t: Throwable) {
            ArmLogUtil.w(TAG, "renderer.release failed: ${t.message}")
        }
        renderer = null
        rendererSink = null
        onFrameRendered = null
        // After detach, attaching again needs a fresh setVideoTrack call before frames flow.
        currentTrack = null
    }

    /**
     * Point the renderer at a (possibly new) [VideoTrack].
     */
    fun setVideoTrack(track: VideoTrack?) {
        val previousTrack = currentTrack
        // Compared by identity, so passing the same track again does nothing.
        if (previousTrack === track) return
        val sink = rendererSink
        if (previousTrack != null && sink != null) {
            previousTrack.removeSink(sink)
        }
        currentTrack = track
        // With no view attached, only the track is recorded; attach adds the sink later.
        if (track != null && sink != null) {
            track.addSink(sink)
        }
    }

    val isAttached: Boolean get() = renderer != null

    fun currentTextureView(): TextureViewRenderer? = renderer

    /** Set the scaling type on the currently attached renderer. */
    fun setRenderMode(mode: Int) {
        renderMode = mode
        renderer?.setScalingType(toScalingType(mode))
    }

    fun setExtraFrameRotationDegrees(rotationDegrees: Int) {
        extraFrameRotationDegrees = normalizeRotation(rotationDegrees)
    }

    /**
     * Unknown modes, like 4, fall back to aspect-fit, which is also the default mode 2.
     */
    private fun toScalingType(mode: Int): RendererCommon.ScalingType = when (mode) {
        1 -> RendererCommon.ScalingType.SCALE_ASPECT_BALANCED
        2 -> RendererCommon.ScalingType.SCALE_ASPECT_FIT
        3 -> RendererCommon.ScalingType.SCALE_ASPECT_FILL
        4 -> RendererCommon.ScalingType.SCALE_ASPECT_FIT
        else -> RendererCommon.ScalingType.SCALE_ASPECT_FIT
    }

    /**
     * Maps any angle into 0..359. For example, -90 becomes 270 and 450 becomes 90.
     */
    private fun normalizeRotation(rotationDegrees: Int): Int {
        val mod = rotationDegrees % 360
        return if (mod < 0) mod + 360 else mod
    }

    private inner class FrameObserverSink(
        private val delegate: TextureViewRenderer
    ) : VideoSink {
        override fun onFrame(frame: VideoFrame) {
            // Runs on the frame delivery thread, once per frame, before the frame is drawn.
            onFrameRendered?.invoke()
            val rotation = extraFrameRotationDegrees
            if (rotation == 0) {
                delegate.onFrame(frame)
                return
            }

            // Re-wrap the buffer with the extra rotation applied.
            val sourceBuffer = frame.buffer
            // The wrapper frame takes over this extra reference and releases it in the finally
            // block, so the caller's own reference to the buffer stays intact.
            sourceBuffer.retain()
            // For example, a frame rotation of 90 plus an extra 270 gives 0.
            val adjustedRotation = normalizeRotation(frame.rotation + rotation)
            val adjustedFrame = VideoFrame(sourceBuffer, adjustedRotation, frame.timestampNs)
            try {
                delegate.onFrame(adjustedFrame)
            } finally {
                adjustedFrame.release()
            }
        }
    }

    private companion object {
        const val TAG = "StreamRenderer"
    }
}
