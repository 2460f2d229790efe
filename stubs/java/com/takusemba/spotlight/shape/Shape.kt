// Stand-in for Spotlight (com.takusemba.spotlight): the hole a target cuts into the dimmed layer.
package com.takusemba.spotlight.shape

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF

interface Shape {
    /** Draws the shape centred on [center] with [paint]. */
    fun draw(canvas: Canvas, center: PointF, paint: Paint)
}
