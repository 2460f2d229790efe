package com.galnolix.armrtc.v2.rtc

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.TextureView
import com.galnolix.armrtc.v2.util.ArmLogUtil
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.webrtc.EglBase
import org.webrtc.EglRenderer
import org.webrtc.GlRectDrawer
import org.webrtc.RendererCommon
import org.webrtc.VideoFrame
import org.webrtc.VideoSink

/**
 * `TextureView` based video renderer.
 *
 * Internally this wraps WebRTC's [EglRenderer] + [GlRectDrawer]. The view
 * itself is a [VideoSink] so it can be added as a track sink directly.
 *
 * Life cycle
 * ----------
 * * `init(sharedContext, rendererEvents)` sets up the EGL renderer.
 * * `release()` releases the EGL renderer.
 */
class TextureViewRenderer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextureView(context, attrs), VideoSink, TextureView.SurfaceTextureListener {

    private val eglRenderer: EglRenderer = EglRenderer(TAG)
    private var rendererEvents: RendererCommon.RendererEvents? = null
    /**
     * These fields are only touched from onFrame. firstFrameDelivered is never reset, so the
     * first-frame event fires once per view instance.
     */
    private var firstFrameDelivered = false
    private var lastReportedWidth = 0
    private var lastReportedHeight = 0
    private var lastReportedRotation = 0

    init {
        // The view acts as its own listener, so the EGL surface follows the texture's lifetime.
        super.setSurfaceTextureListener(this)
    }

    fun init(sharedContext: EglBase.Context?, rendererEvents: RendererCommon.RendererEvents?) {
        this.rendererEvents = rendererEvents
        eglRenderer.init(sharedContext, EglBase.CONFIG_PLAIN, GlRectDrawer())
        // If the texture is already available, its callback has fired, so attach the surface now.
        surfaceTexture?.let { eglRenderer.createEglSurface(it) }
    }

    fun release() {
        eglRenderer.release()
    }

    fun setMirror(mirror: Boolean) {
        eglRenderer.setMirror(mirror)
    }

    fun setEnableHardwareScaler(enabled: Boolean) {
        // No-op.
    }

    /**
     * Accepts (and ignores) a [RendererCommon.ScalingType]; aspect handling
     * is done by [onSizeChanged] + [applyLayoutAspectRatio].
     */
    fun setScalingType(@Suppress("UNUSED_PARAMETER") scalingType: RendererCommon.ScalingType) {
        // No-op.
    }

    fun setFpsReduction(fps: Float) {
        eglRenderer.setFpsReduction(fps)
    }

    fun clearImage() {
        eglRenderer.clearImage()
    }

    // ---------- VideoSink ----------------------------------------------

    override fun onFrame(frame: VideoFrame) {
        // Report first-frame / resolution-changed events on the UI thread.
        val rotation = frame.rotation
        val effectiveWidth: Int
        val effectiveHeight: Int
        // For 90 and 270 the displayed size is swapped. For example, a 1280x720 buffer at rotation
        // 90 counts as 720x1280.
        if (rotation % 180 == 0) {
            effectiveWidth = frame.buffer.width
            effectiveHeight = frame.buffer.height
        } else {
            effectiveWidth = frame.buffer.height
            effectiveHeight = frame.buffer.width
        }
        if (!firstFrameDelivered) {
            firstFrameDelivered = true
            post { rendererEvents?.onFirstFrameRendered() }
        }
        // Rotation is compared too, so a rotation change with the same displayed size is still
        // reported. The callback gets the raw buffer size and the rotation.
        if (effectiveWidth != lastReportedWidth ||
            effectiveHeight != lastReportedHeight ||
            rotation != lastReportedRotation
        ) {
            lastReportedWidth = effectiveWidth
            lastReportedHeight = effectiveHeight
            lastReportedRotation = rotation
            post {
                rendererEvents?.onFrameResolutionChanged(
                    frame.buffer.width,
                    frame.buffer.height,
                    rotation
                )
            }
        }
        eglRenderer.onFrame(frame)
    }

    // ---------- TextureView.SurfaceTextureListener ---------------------

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        ArmLogUtil.d(TAG, "onSurfaceTextureAvailable ${width}x$height")
        // Until this runs, the renderer has no surface to draw frames on.
        eglRenderer.createEglSurface(surface)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        ArmLogUtil.d(TAG, "onSurfaceTextureSizeChanged ${width}x$height")
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        ArmLogUtil.d(TAG, "onSurfaceTextureDestroyed")
        // Wait up to 2 seconds for the EGL surface to be released.
        val latch = CountDownLatch(1)
        // The latch is counted down once the EGL surface is gone. The wait is bounded, so the
        // calling thread is blocked for at most 2 seconds.
        eglRenderer.releaseEglSurface { latch.countDown() }
        try {
            latch.await(2, TimeUnit.SECONDS)
        } catch (_: InterruptedException) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt()
        }
        // Tell the platform it is safe to free the underlying SurfaceTexture.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        // No-op — nothing to flush after a texture update.
    }

    // ---------- Layout / aspect ----------------------------------------

    /**
     * Keeps the renderer's layout aspect ratio in line with the view size.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        applyLayoutAspectRatio(w, h)
    }

    private fun applyLayoutAspectRatio(w: Int, h: Int) {
        if (w <= 0 || h <= 0) {
            // Skip empty sizes to avoid a divide-by-zero ratio.
            return
        }
        // For example, a 1080x1920 view gives a ratio of 0.5625.
        val ratio = w.toFloat() / h.toFloat()
        eglRenderer.setLayoutAspectRatio(ratio)
        ArmLogUtil.d(TAG, "applyLayoutAspectRatio ${w}x$h → ratio=$ratio")
    }

    companion object {
        private const val TAG = "TextureViewRenderer"
    }
}
