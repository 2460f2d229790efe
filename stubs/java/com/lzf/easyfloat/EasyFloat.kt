// Stand-in for EasyFloat (com.lzf.easyfloat): draggable views in panels over one activity, found by tag.
package com.lzf.easyfloat

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.interfaces.FloatCallbacks
import kotlin.math.abs

/**
 * Each float is a window of the activity (WindowManager.LayoutParams, gravity TOP|START, so x and
 * y are from the window's top left). It goes away with [dismiss] or when the activity is destroyed.
 */
object EasyFloat {
    private const val DEFAULT_TAG = "default"
    private val floats = HashMap<String, FloatWindow>()

    @JvmStatic
    fun with(activity: Activity): Builder = Builder(activity)

    @JvmStatic
    fun getFloatView(tag: String? = null): View? = floats[tag ?: DEFAULT_TAG]?.root

    @JvmStatic
    fun isShow(tag: String? = null): Boolean = floats[tag ?: DEFAULT_TAG]?.root?.visibility == View.VISIBLE

    /** Removes the float; [force] is accepted for the callers, removal is always immediate. */
    @JvmStatic
    fun dismiss(tag: String? = null, force: Boolean = false) {
        floats.remove(tag ?: DEFAULT_TAG)?.remove()
    }

    /** Moves the float to [x], [y]; a negative value keeps that coordinate. */
    @JvmStatic
    fun updateFloat(tag: String? = null, x: Int = -1, y: Int = -1) {
        val float = floats[tag ?: DEFAULT_TAG] ?: return
        if (x >= 0) float.params.x = x
        if (y >= 0) float.params.y = y
        float.update()
    }

    class Builder internal constructor(private val activity: Activity) {
        private var sidePattern = SidePattern.DEFAULT
        private var gravity = Gravity.TOP or Gravity.START
        private var offsetX = 0
        private var offsetY = 0
        private var layoutId = 0
        private var invokeView: ((View) -> Unit)? = null
        private var tag: String = DEFAULT_TAG
        private val callbacks = FloatCallbacks()

        fun setSidePattern(sidePattern: SidePattern) = apply { this.sidePattern = sidePattern }

        fun setGravity(gravity: Int, offsetX: Int = 0, offsetY: Int = 0) = apply {
            this.gravity = gravity
            this.offsetX = offsetX
            this.offsetY = offsetY
        }

        fun setLayout(layoutId: Int, invokeView: ((View) -> Unit)? = null) = apply {
            this.layoutId = layoutId
            this.invokeView = invokeView
        }

        fun setTag(tag: String?) = apply { this.tag = tag ?: DEFAULT_TAG }

        /**
         * Only touchEvent and dragEnd can be set in this DSL; EasyFloat's callbacks also report
         * the create result, show, hide, dismiss and each drag step.
         */
        fun registerCallback(builder: FloatCallbacks.() -> Unit) = apply { callbacks.builder() }

        /** Shows the float, replacing one already shown under the same tag. */
        fun show() {
            if (activity.isFinishing || activity.isDestroyed) return
            // A float already shown under the same tag is replaced here; EasyFloat instead refuses
            // to create a second float with a repeated tag and reports the failure through its
            // create-result callback.
            dismiss(tag)
            val float = FloatWindow(activity, tag, sidePattern, callbacks)
            // With no layout set, layoutId stays 0 and inflating it throws here; EasyFloat instead
            // reports a failed creation.
            val content = LayoutInflater.from(activity).inflate(layoutId, float.root, false)
            float.root.addView(content)
            invokeView?.invoke(content)
            float.place(gravity, offsetX, offsetY)
            floats[tag] = float
        }
    }

    private class FloatWindow(
        val activity: Activity,
        val tag: String,
        val sidePattern: SidePattern,
        val callbacks: FloatCallbacks,
    ) : DefaultLifecycleObserver {
        val root = DragLayout()
        val params = WindowManager.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSLUCENT,
        ).apply { gravity = Gravity.TOP or Gravity.START }

        /** Works out the top-left position that [gravity] and the offsets give, then adds the window. */
        fun place(gravity: Int, offsetX: Int, offsetY: Int) {
            val decor = activity.window.decorView
            root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val spaceX = decor.width - root.measuredWidth
            val spaceY = decor.height - root.measuredHeight
            params.x = when (Gravity.getAbsoluteGravity(gravity, decor.layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK) {
                Gravity.RIGHT -> spaceX - offsetX
                Gravity.CENTER_HORIZONTAL -> spaceX / 2 + offsetX
                else -> offsetX
            }.coerceAtLeast(0)
            params.y = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                Gravity.BOTTOM -> spaceY - offsetY
                Gravity.CENTER_VERTICAL -> spaceY / 2 + offsetY
                else -> offsetY
            }.coerceAtLeast(0)
            activity.windowManager.addView(root, params)
            (activity as? LifecycleOwner)?.lifecycle?.addObserver(this)
        }

        fun update() {
            if (root.isAttachedToWindow) activity.windowManager.updateViewLayout(root, params)
        }

        fun remove() {
            (activity as? LifecycleOwner)?.lifecycle?.removeObserver(this)
            // Added windows have a parent (their ViewRootImpl) at once; attachment follows a layout pass later.
            if (root.parent != null) activity.windowManager.removeViewImmediate(root)
        }

        override fun onDestroy(owner: LifecycleOwner) {
            if (floats[tag] === this) floats.remove(tag)
            remove()
        }

        /** Lets taps reach the content; a move past the touch slop becomes a drag of the float. */
        @SuppressLint("ViewConstructor")
        inner class DragLayout : FrameLayout(activity) {
            private val touchSlop = ViewConfiguration.get(activity).scaledTouchSlop
            private var downX = 0f
            private var downY = 0f
            private var startX = 0
            private var startY = 0
            private var dragging = false

            override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
                callbacks.touchEvent?.invoke(this, ev)
                when (ev.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        downX = ev.rawX
                        downY = ev.rawY
                        startX = params.x
                        startY = params.y
                        dragging = false
                    }
                    MotionEvent.ACTION_MOVE ->
                        dragging = abs(ev.rawX - downX) > touchSlop || abs(ev.rawY - downY) > touchSlop
                }
                return dragging
            }

            @SuppressLint("ClickableViewAccessibility")
            override fun onTouchEvent(ev: MotionEvent): Boolean {
                if (ev.actionMasked != MotionEvent.ACTION_DOWN) callbacks.touchEvent?.invoke(this, ev)
                when (ev.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        downX = ev.rawX
                        downY = ev.rawY
                        startX = params.x
                        startY = params.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        dragging = true
                        params.x = (startX + (ev.rawX - downX)).toInt().coerceAtLeast(0)
                        params.y = (startY + (ev.rawY - downY)).toInt().coerceAtLeast(0)
                        update()
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                        dragging = false
                        // The snap to the nearer edge is instant here; EasyFloat animates the
                        // float to that edge.
                        if (sidePattern == SidePattern.RESULT_HORIZONTAL) {
                            val screenWidth = activity.window.decorView.width
                            params.x = if (params.x + width / 2 < screenWidth / 2) 0 else (screenWidth - width).coerceAtLeast(0)
                            update()
                        }
                        callbacks.dragEnd?.invoke(this)
                    }
                }
                return true
            }
        }
    }
}
