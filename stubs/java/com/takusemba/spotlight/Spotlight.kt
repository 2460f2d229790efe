// Stand-in for Spotlight (com.takusemba.spotlight): dims a container except for each target's hole, one target at a time.
package com.takusemba.spotlight

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class Spotlight private constructor(
    private val view: SpotlightView,
    private val targets: List<Target>,
    private val duration: Long,
    private val container: ViewGroup,
    private val listener: OnSpotlightListener?,
) {
    private var index = -1
    private var finished = false

    /** Adds the dimmed layer to the container, fading it in, and shows the first target. */
    fun start() {
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.alpha = 0f
        view.animate().alpha(1f).setDuration(duration).start()
        listener?.onStarted()
        show(0)
    }

    /** Leaves the current target for the next one; after the last, finishes. */
    fun next() {
        if (!finished) show(index + 1)
    }

    /** Leaves the current target, fades the layer out and removes it. */
    fun finish() {
        if (finished) return
        finished = true
        leaveCurrent()
        view.animate().alpha(0f).setDuration(duration).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                view.animate().setListener(null)
                container.removeView(view)
                listener?.onEnded()
            }
        }).start()
    }

    private fun show(i: Int) {
        if (i >= targets.size) {
            finish()
            return
        }
        leaveCurrent()
        index = i
        val target = targets[i]
        // The hole and overlay switch at once here, whereas the Spotlight library animates each
        // target's shape open over that shape's own duration.
        view.show(target)
        target.listener?.onStarted()
    }

    private fun leaveCurrent() {
        val target = targets.getOrNull(index) ?: return
        view.show(null)
        target.listener?.onEnded()
    }

    class Builder(private val activity: Activity) {
        private var targets: List<Target> = emptyList()
        private var container: ViewGroup? = null
        private var backgroundColor = 0x99000000.toInt()
        private var duration = 1000L
        private var listener: OnSpotlightListener? = null

        fun setTargets(targets: List<Target>) = apply { this.targets = targets }

        fun setContainer(container: ViewGroup) = apply { this.container = container }

        fun setBackgroundColor(color: Int) = apply { backgroundColor = color }

        fun setDuration(duration: Long) = apply { this.duration = duration }

        fun setOnSpotlightListener(listener: OnSpotlightListener) = apply { this.listener = listener }

        /** Without a container the layer goes over the activity's decor view. */
        fun build(): Spotlight {
            val parent = container ?: activity.window.decorView as ViewGroup
            return Spotlight(SpotlightView(activity, backgroundColor), targets, duration, parent, listener)
        }
    }

    /** Paints the dim colour with the current target's shape cleared, under the target's overlay. */
    @SuppressLint("ViewConstructor")
    private class SpotlightView(context: Context, private val dimColor: Int) : FrameLayout(context) {
        private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
        private var target: Target? = null

        init {
            setWillNotDraw(false)
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
            isClickable = true
        }

        fun show(target: Target?) {
            this.target?.overlay?.let { removeView(it) }
            this.target = target
            target?.overlay?.let { overlay ->
                (overlay.parent as? ViewGroup)?.removeView(overlay)
                addView(overlay, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            }
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            canvas.drawColor(dimColor)
            val target = target ?: return
            val anchor = target.anchorInWindow()
            val location = IntArray(2)
            getLocationInWindow(location)
            target.shape.draw(canvas, PointF(anchor.x - location[0], anchor.y - location[1]), clearPaint)
        }
    }
}
