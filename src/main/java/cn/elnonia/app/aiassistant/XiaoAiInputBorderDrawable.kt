/*
 * Draws a rounded-rectangle border by stroking it twice with the same five-stop diagonal gradient:
 * a wide blurred glow pass under a thinner sharp pass. For the first second after construction the
 * gradient slides sideways, and each draw reschedules itself through the drawable callback. After
 * that the gradient freezes at a fixed phase and rescheduling stops. Alpha and the colour filter
 * go to both paints, and hiding the drawable cancels any pending frame.
 */
package cn.elnonia.app.aiassistant

import android.animation.ValueAnimator
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.SystemClock

class XiaoAiInputBorderDrawable(
    private val radius: Float,
    private val strokeWidth: Float
) : Drawable() {

    private val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        this.strokeWidth = strokeWidth * 3.1f
        maskFilter = BlurMaskFilter(16f, BlurMaskFilter.Blur.NORMAL)
    }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        this.strokeWidth = strokeWidth * 1.15f
    }
    private val shaderMatrix = Matrix()
    private val rect = RectF()
    /**
     * The clock starts at construction, not at the first draw, so a drawable first drawn late may
     * already be past the flowing window.
     */
    private val startedAtMs = SystemClock.uptimeMillis()
    private val tick = Runnable { invalidateSelf() }
    /**
     * Draw rederives both paint alphas from this value on every frame because it overwrites them.
     */
    private var baseAlpha = 255

    override fun draw(canvas: Canvas) {
        val usableWidth = bounds.width().coerceAtLeast(1).toFloat()
        val elapsed = SystemClock.uptimeMillis() - startedAtMs
        // 仅在最初一段时间内流动，之后停在固定相位
        val animate = elapsed < FLOW_ACTIVE_MS && ValueAnimator.areAnimatorsEnabled()
        // At 600 ms elapsed, phase is 600 / 1200 = 0.5, which shifts the gradient by 0.19 of the
        // width; because the active window is shorter than one cycle, the phase never wraps.
        val phase = if (animate) {
            (elapsed % FLOW_DURATION_MS).toFloat() / FLOW_DURATION_MS
        } else {
            STATIC_PHASE
        }
        // The gradient spans three widths, from beyond the left edge to beyond the right, so the
        // small shift keeps the clamped end colours away from the border.
        val shader = LinearGradient(
            -usableWidth,
            bounds.bottom.toFloat(),
            usableWidth * 2f,
            bounds.top.toFloat(),
            intArrayOf(
                Color.parseColor("#FFFFA247"),
                Color.parseColor("#FFFFC47C"),
                Color.parseColor("#FFF7FBFF"),
                Color.parseColor("#FFA77BFF"),
                Color.parseColor("#FF6FB8FF")
            ),
            floatArrayOf(0f, 0.16f, 0.42f, 0.7f, 1f),
            Shader.TileMode.CLAMP
        ).also {
            shaderMatrix.setTranslate(usableWidth * phase * 0.38f, 0f)
            it.setLocalMatrix(shaderMatrix)
        }
        glowPaint.shader = shader
        // Scales the glow to 218/255 of the base alpha, so 255 gives 218 and 128 gives 109.
        glowPaint.alpha = 218 * baseAlpha / 255
        paint.shader = shader
        paint.alpha = baseAlpha
        // The inset is half the nominal stroke width, but both paints are wider than that and
        // still spill past the bounds.
        val inset = strokeWidth / 2f
        rect.set(
            bounds.left + inset,
            bounds.top + inset,
            bounds.right - inset,
            bounds.bottom - inset
        )
        canvas.drawRoundRect(rect, radius, radius, glowPaint)
        canvas.drawRoundRect(rect, radius, radius, paint)
        // The loop continues only while animating, and the first draw past the window cancels any
        // tick still queued.
        if (animate) {
            scheduleSelf(tick, SystemClock.uptimeMillis() + FRAME_DELAY_MS)
        } else {
            unscheduleSelf(tick)
        }
    }

    override fun setAlpha(alpha: Int) {
        baseAlpha = alpha
        glowPaint.alpha = (alpha * 0.82f).toInt()
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: android.graphics.ColorFilter?) {
        glowPaint.colorFilter = colorFilter
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /**
     * Showing the drawable again only restarts frames through the next draw, and that happens only
     * inside the first second.
     */
    override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
        if (!visible) {
            unscheduleSelf(tick)
        }
        return super.setVisible(visible, restart)
    }

    companion object {
        private const val FLOW_DURATION_MS = 1200L
        private const val FLOW_ACTIVE_MS = 1000L
        private const val FRAME_DELAY_MS = 32L
        private const val STATIC_PHASE = 0.36f
    }
}
