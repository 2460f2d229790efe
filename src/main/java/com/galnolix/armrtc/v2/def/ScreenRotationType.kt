/*
 * Orientation flags: portrait is 1 and landscape is 0.
 */
package com.galnolix.armrtc.v2.def

@Retention(AnnotationRetention.SOURCE)
annotation class ScreenRotationType {
    companion object {
        const val TYPE_PORTRAIT = 1   //竖屏
        const val TYPE_LANDSCAPE = 0  //横屏
    }
}
