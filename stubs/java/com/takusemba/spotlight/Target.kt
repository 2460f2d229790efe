// Stand-in for Spotlight (com.takusemba.spotlight): one step: where the hole is, its shape and the view shown over the dim.
package com.takusemba.spotlight

import android.graphics.PointF
import android.view.View
import com.takusemba.spotlight.shape.Circle
import com.takusemba.spotlight.shape.Shape

class Target private constructor(
    /** The anchor in window coordinates, or null when [anchorView] gives it. */
    internal val anchor: PointF?,
    internal val anchorView: View?,
    internal val shape: Shape,
    internal val overlay: View?,
    internal val listener: OnTargetListener?,
) {
    /** The anchor's centre in window coordinates. */
    internal fun anchorInWindow(): PointF {
        anchor?.let { return it }
        val view = anchorView ?: return PointF()
        val location = IntArray(2)
        view.getLocationInWindow(location)
        return PointF(location[0] + view.width / 2f, location[1] + view.height / 2f)
    }

    class Builder {
        private var anchor: PointF? = null
        private var anchorView: View? = null
        private var shape: Shape = Circle(100f)
        private var overlay: View? = null
        private var listener: OnTargetListener? = null

        fun setAnchor(x: Float, y: Float) = apply {
            anchor = PointF(x, y)
            anchorView = null
        }

        fun setAnchor(point: PointF) = setAnchor(point.x, point.y)

        fun setAnchor(view: View) = apply {
            anchorView = view
            anchor = null
        }

        fun setShape(shape: Shape) = apply { this.shape = shape }

        fun setOverlay(overlay: View) = apply { this.overlay = overlay }

        fun setOnTargetListener(listener: OnTargetListener) = apply { this.listener = listener }

        fun build() = Target(anchor, anchorView, shape, overlay, listener)
    }
}
