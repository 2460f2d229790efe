/*
 * Paints an animated, blurred glow of colored ovals and a gradient strip around a pill-shaped area
 * inside the drawable's bounds. Each draw derives the pill rectangle from the bounds and a looping
 * phase from the uptime clock, then paints seven ovals and the sheen strip, scaling every layer's
 * alpha by a breathing factor and by the drawable's own alpha. Both paints are shared and have
 * their color, alpha and shader reset before each layer. After each frame the drawable schedules
 * its own invalidation while animators are enabled and it is visible, and hiding it cancels that
 * pending tick. The strong flag raises the blur radii and every layer's alpha.
 */
package cn.elnonia.app.aiassistant

import android.animation.ValueAnimator
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.SystemClock
import kotlin.math.PI
import kotlin.math.sin

class XiaoAiInputGlowDrawable(
    private val radius: Float,
    private val strong: Boolean,
) : Drawable() {
    /**
     * Shared by all seven ovals; drawGlowBlob resets its color and alpha before each one, so only
     * the order of the calls decides which oval overlaps which.
     */
    private val glowPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            maskFilter =
                BlurMaskFilter(
                    if (strong) 64f else 58f,
                    BlurMaskFilter.Blur.NORMAL,
                )
        }
    /**
     * Gets a new gradient shader on every frame in drawSheenLine.
     */
    private val sheenPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            maskFilter =
                BlurMaskFilter(
                    if (strong) 42f else 38f,
                    BlurMaskFilter.Blur.NORMAL,
                )
        }
    private val pillRect = RectF()
    /**
     * Last value from setAlpha, clamped to 0..255; each layer's alpha is multiplied by it and
     * divided by 255.
     */
    private var drawableAlpha = 255
    /**
     * Posted through scheduleSelf, so it only fires when a Drawable.Callback is attached; each run
     * triggers the next draw, which posts it again.
     */
    private val tick =
        Runnable {
            invalidateSelf()
        }

    override fun draw(canvas: Canvas) {
        // Clamping to at least 1 keeps the pill and its derived sizes positive when the bounds are
        // empty.
        val width = bounds.width().coerceAtLeast(1).toFloat()
        val height = bounds.height().coerceAtLeast(1).toFloat()

        // Pill area the glow is anchored to.
        pillRect.set(
            bounds.left + width * 0.095f,
            bounds.top + height * 0.23f,
            bounds.right - width * 0.095f,
            bounds.top + height * 0.64f,
        )

        // Despite its name, this is the full pill width. For bounds of 1000x200 at the origin, the
        // pill spans 95..905 by 46..128, giving 810 and 82.
        val horizontalInset = pillRect.width().coerceAtLeast(1f)
        val heightRef = pillRect.height().coerceAtLeast(1f)
        val animationEnabled = ValueAnimator.areAnimatorsEnabled()
        // Fraction of the 4600 ms cycle. For example, an uptime of 10350 ms gives 10350 % 4600 =
        // 1150, which is 0.25.
        val progress =
            if (animationEnabled) {
                ((SystemClock.uptimeMillis() % GLOW_FLOW_DURATION_MS).toFloat() / GLOW_FLOW_DURATION_MS)
            } else {
                // With animators off in system settings the glow freezes at phase 0, so wave is 0
                // and breath is 0.86.
                0f
            }
        // Ranges from -1 to 1; progress 0.25 gives 1.
        val wave = sin(progress * PI.toFloat() * 2f)
        // Ranges from 0.72 to 1.0. At wave 1 the strong first blob keeps alpha 214; at wave -1 it
        // drops to (214 * 0.72).toInt() = 154.
        val breath = 0.86f + wave * 0.14f

        // Main glow blobs along the bottom edge, drifting with the wave.
        drawGlowBlob(
            canvas = canvas,
            cx = pillRect.left + horizontalInset * (0.12f + wave * 0.018f),
            cy = pillRect.bottom + heightRef * 0.68f,
            rx = horizontalInset * 0.34f,
            ry = heightRef * 1.25f,
            color = Color.parseColor("#72A9D9FF"),
            alpha = ((if (strong) 214 else 188) * breath).toInt(),
        )
        // The negative coefficient makes this blob drift against the first one.
        drawGlowBlob(
            canvas = canvas,
            cx = pillRect.left + horizontalInset * (0.40f + wave * -0.014f),
            cy = pillRect.bottom + heightRef * 0.56f,
            rx = horizontalInset * 0.36f,
            ry = heightRef * 0.92f,
            color = Color.parseColor("#68A77CFF"),
            alpha = ((if (strong) 178 else 150) * breath).toInt(),
        )
        // The -wave term makes this blob drift the same way as the first blob. At wave 1 the first
        // sits 0.138 of the width from the left and this one 0.102 from the right, so both move
        // right.
        drawGlowBlob(
            canvas = canvas,
            cx = pillRect.right - horizontalInset * (0.12f + -wave * 0.018f),
            cy = pillRect.bottom + heightRef * 0.68f,
            rx = horizontalInset * 0.36f,
            ry = heightRef * 1.28f,
            color = Color.parseColor("#7CFF9F58"),
            alpha = ((if (strong) 216 else 190) * breath).toInt(),
        )

        // Edge blobs at both ends of the pill.
        drawGlowBlob(
            canvas = canvas,
            cx = pillRect.left + horizontalInset * 0.04f,
            cy = pillRect.centerY() + heightRef * 0.18f,
            rx = horizontalInset * 0.16f,
            ry = heightRef * 0.74f,
            color = Color.parseColor("#66B8E6FF"),
            alpha = ((if (strong) 138 else 112) * breath).toInt(),
        )
        // The edge blobs have no wave term, so only their alpha breathes.
        drawGlowBlob(
            canvas = canvas,
            cx = pillRect.right - horizontalInset * 0.04f,
            cy = pillRect.centerY() + heightRef * 0.18f,
            rx = horizontalInset * 0.18f,
            ry = heightRef * 0.74f,
            color = Color.parseColor("#66FFC07D"),
            alpha = ((if (strong) 150 else 124) * breath).toInt(),
        )

        // Tails just below the pill.
        drawGlowBlob(
            canvas = canvas,
            cx = pillRect.left + horizontalInset * 0.50f,
            cy = pillRect.bottom + heightRef * 0.34f,
            rx = horizontalInset * 0.28f,
            ry = heightRef * 0.80f,
            color = Color.parseColor("#7ACDB6FF"),
            alpha = ((if (strong) 172 else 144) * breath).toInt(),
        )
        // The only tail that drifts.
        drawGlowBlob(
            canvas = canvas,
            cx = pillRect.left + horizontalInset * (0.58f + wave * 0.010f),
            cy = pillRect.bottom + heightRef * 0.36f,
            rx = horizontalInset * 0.26f,
            ry = heightRef * 0.78f,
            color = Color.parseColor("#72FFC08A"),
            alpha = ((if (strong) 168 else 138) * breath).toInt(),
        )

        // Painted last, so the strip lies over every blob.
        drawSheenLine(
            canvas = canvas,
            rect = pillRect,
            breath = breath,
            progress = progress,
        )

        // Self-driven loop at about 15 frames per second. When the drawable is hidden or animators
        // are off, the pending tick is removed and the loop stops until something else invalidates
        // it.
        if (animationEnabled && isVisible) {
            scheduleSelf(tick, SystemClock.uptimeMillis() + GLOW_FRAME_DELAY_MS)
        } else {
            unscheduleSelf(tick)
        }
    }

    /**
     * The paint alphas set here are replaced on the next draw. There, each layer's alpha is scaled
     * instead: 214 with drawableAlpha 128 gives 214 * 128 / 255 = 107.
     */
    override fun setAlpha(alpha: Int) {
        drawableAlpha = alpha.coerceIn(0, 255)
        glowPaint.alpha = alpha
        sheenPaint.alpha = alpha
        invalidateSelf()
    }

    /**
     * No invalidate here; the filter shows up on the next draw.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) {
        glowPaint.colorFilter = colorFilter
        sheenPaint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = android.graphics.PixelFormat.TRANSLUCENT

    /**
     * Becoming visible schedules nothing by itself; the next draw restarts the tick.
     */
    override fun setVisible(
        visible: Boolean,
        restart: Boolean,
    ): Boolean {
        if (!visible) {
            unscheduleSelf(tick)
        }
        return super.setVisible(visible, restart)
    }

    private fun drawGlowBlob(
        canvas: Canvas,
        cx: Float,
        cy: Float,
        rx: Float,
        ry: Float,
        color: Int,
        alpha: Int,
    ) {
        glowPaint.shader = null
        glowPaint.color = color
        // Setting alpha after color replaces the parsed color's alpha byte, so only the computed,
        // scaled alpha takes effect.
        glowPaint.alpha = alpha.coerceIn(0, 255) * drawableAlpha / 255
        canvas.drawOval(
            RectF(cx - rx, cy - ry, cx + rx, cy + ry),
            glowPaint,
        )
    }

    private fun drawSheenLine(
        canvas: Canvas,
        rect: RectF,
        breath: Float,
        progress: Float,
    ) {
        val width = rect.width().coerceAtLeast(1f)
        val height = rect.height().coerceAtLeast(1f)
        // Slides the gradient by up to 8% of the pill width. For an 810 px pill that is ±64.8 px,
        // on the same phase as the blobs.
        val phase = (0.08f * width) * sin(progress * PI.toFloat() * 2f)
        sheenPaint.shader =
            LinearGradient(
                rect.left + width * 0.04f + phase,
                rect.bottom + height * 0.15f,
                rect.right - width * 0.04f + phase,
                rect.bottom + height * 0.42f,
                intArrayOf(
                    Color.parseColor("#48BFE8FF"),
                    Color.parseColor("#7EA8D9FF"),
                    Color.parseColor("#82B295FF"),
                    Color.parseColor("#7AFFB37B"),
                    Color.parseColor("#58FF9B52"),
                ),
                floatArrayOf(0f, 0.24f, 0.5f, 0.76f, 1f),
                Shader.TileMode.CLAMP,
            )
        // For example, strong with breath 0.86 gives (168 * 0.86).toInt() = 144, then 144 *
        // drawableAlpha / 255.
        sheenPaint.alpha = ((if (strong) 168 else 138) * breath).toInt().coerceIn(0, 255) * drawableAlpha / 255
        // The strip runs from 6% to 42% of the pill height below the pill's bottom, with a corner
        // radius of 18% of the pill height.
        canvas.drawRoundRect(
            RectF(
                rect.left + width * 0.02f,
                rect.bottom + height * 0.06f,
                rect.right - width * 0.02f,
                rect.bottom + height * 0.42f,
            ),
            height * 0.18f,
            height * 0.18f,
            sheenPaint,
        )
    }

    companion object {
        private const val GLOW_FLOW_DURATION_MS = 4_600L
        private const val GLOW_FRAME_DELAY_MS = 64L
    }
}
