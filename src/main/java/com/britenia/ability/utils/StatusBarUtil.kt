package com.britenia.ability.utils

import android.annotation.SuppressLint
import android.content.Context
import android.view.Window

import androidx.core.view.WindowCompat

object StatusBarUtil {
    /**
     * Makes the status bar transparent; with lightStatusBar its icons are dark (for light
     * backgrounds), else light.
     */
    @JvmStatic
    fun setStatusBarStyle(window: Window, lightStatusBar: Boolean) {
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = lightStatusBar
    }

    /** Height of the status bar in px, 0 when the system does not say. */
    @SuppressLint("InternalInsetResource", "DiscouragedApi")
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
