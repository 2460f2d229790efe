package com.galtator.pro.view.util

import android.view.View

object ViewUtil {
    /** The view's top edge in screen coordinates, in px. */
    @JvmStatic
    fun getScreenY(view: View): Int {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return location[1]
    }
}
