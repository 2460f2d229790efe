// Stand-in for Spotlight (com.takusemba.spotlight): a rectangular hole with rounded corners.
package com.takusemba.spotlight.shape

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF

/**
 * Drawn fully at once, unlike the library's animated shapes.
 */
class RoundedRectangle(private val height: Float, private val width: Float, private val radius: Float) : Shape {
    override fun draw(canvas: Canvas, center: PointF, paint: Paint) {
        canvas.drawRoundRect(
            center.x - width / 2, center.y - height / 2, center.x + width / 2, center.y + height / 2,
            radius, radius, paint,
        )
    }
}
