/*
 * A custom view that draws a circular progress ring: a full background track, an arc sweeping
 * clockwise from the top in proportion to progress (0–100), and, while spinning, a short rotating
 * arc. Every visual property setter calls invalidate so onDraw repaints with the current values.
 * animateTo tweens progress through a ValueAnimator that writes back via the progress setter.
 * spinning drives a repeating 0–360 animator that updates spinAngle; attaching restarts it and
 * detaching cancels both animators.
 */
package cn.elnonia.app.workshop.workflow

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator

class RingProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private var strokeW = 5f * density

    var progress: Int = 0
        set(value) {
            // Out-of-range values are clamped, so 150 becomes 100 and -5 becomes 0.
            field = value.coerceIn(0, 100)
            invalidate()
        }
    var arcColor: Int = 0xFF2FAF63.toInt()
        set(value) { field = value; invalidate() }
    var trackColor: Int = 0xFFE4EFE8.toInt()
        set(value) { field = value; invalidate() }
    var spinning: Boolean = false
        set(value) {
            // Setting the same value again neither restarts nor cancels the spin.
            if (field == value) return
            field = value
            if (value) startSpin() else stopSpin()
        }

    private var spinAngle = 0f
    private var animator: ValueAnimator? = null
    // 用于进度平滑动画
    private var progressAnimator: ValueAnimator? = null

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = strokeW
    }
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = strokeW
        strokeCap = Paint.Cap.ROUND
    }
    private val spinPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    private val oval = RectF()

    /**
     * 进度变化时弧形用动画过渡
     */
    fun animateTo(target: Int) {
        val target0 = target.coerceIn(0, 100)
        val from = progress
        // Cancelling first stops a tween already in flight, so two animators never write progress
        // at once.
        progressAnimator?.cancel()
        // With no change, it assigns directly and leaves no animator running.
        if (from == target0) {
            progress = target0
            return
        }
        progressAnimator = ValueAnimator.ofInt(from, target0).apply {
            duration = 600L
            interpolator = DecelerateInterpolator()
            // Each frame goes through the progress setter, which clamps and redraws.
            addUpdateListener { progress = it.animatedValue as Int }
            start()
        }
    }

    /**
     * spinPaint is not updated here because onDraw sets its width from strokeW on every frame.
     */
    fun setStrokeWidthDp(dp: Float) {
        strokeW = dp * density
        trackPaint.strokeWidth = strokeW
        arcPaint.strokeWidth = strokeW
        invalidate()
    }

    private fun startSpin() {
        // Prevents a second repeating animator from being started.
        if (animator != null) return
        animator = ValueAnimator.ofFloat(0f, 360f).apply {
            duration = 1000
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                spinAngle = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    private fun stopSpin() {
        animator?.cancel()
        animator = null
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Detaching cancels the spin animator but leaves spinning true, so the spin restarts here
        // on reattach.
        if (spinning && animator == null) startSpin()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel(); animator = null
        progressAnimator?.cancel(); progressAnimator = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Insets by half the stroke plus one pixel so the stroke stays inside the bounds; a 5dp
        // stroke at density 2 is 10px, giving an inset of 6.
        val off = strokeW / 2f + 1f
        oval.set(off, off, width - off, height - off)

        trackPaint.color = trackColor
        arcPaint.color = arcColor

        // 底环
        canvas.drawArc(oval, 0f, 360f, false, trackPaint)
        // 进度环（从顶部顺时针）
        val sweep = progress / 100f * 360f
        // At progress 25 the sweep is 90 degrees, a quarter ring from the top; at 0 no arc is
        // drawn.
        if (sweep > 0f) {
            canvas.drawArc(oval, -90f, sweep, false, arcPaint)
        }
        // 旋转指示弧
        if (spinning) {
            spinPaint.color = arcColor
            spinPaint.strokeWidth = strokeW * 0.72f
            // Draws a 78-degree arc at 72% of the stroke width, offset by -90 so that a spinAngle
            // of 0 starts at the top.
            canvas.drawArc(oval, spinAngle - 90f, 78f, false, spinPaint)
        }
    }
}
