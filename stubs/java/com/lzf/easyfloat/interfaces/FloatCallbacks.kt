// Stand-in for EasyFloat (com.lzf.easyfloat): the callback DSL of a float.
package com.lzf.easyfloat.interfaces

import android.view.MotionEvent
import android.view.View

class FloatCallbacks {
    internal var touchEvent: ((View, MotionEvent) -> Unit)? = null
    internal var dragEnd: ((View) -> Unit)? = null

    /** Every touch on the float, dragging or not. */
    fun touchEvent(action: (View, MotionEvent) -> Unit) {
        touchEvent = action
    }

    /** The float was dropped after a drag (and settled per its SidePattern). */
    fun dragEnd(action: (View) -> Unit) {
        dragEnd = action
    }
}
