// Stand-in for sdk_library's ScreenUtil (pers.pslilysm.sdk_library.util): system-bar flags and the real screen width.
package pers.pslilysm.sdk_library.util

import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.blankj.utilcode.util.Utils

object ScreenUtil {
    /**
     * Sets the window's system UI flags: [layoutFullScreen] lays the content out behind the
     * system bars, [hideNavigation] hides the navigation bar (sticky immersive), [lightStatusBar]
     * draws dark status-bar icons, [hideStatusBar] hides the status bar.
     */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun setSystemUiFlag(
        window: Window,
        layoutFullScreen: Boolean,
        hideNavigation: Boolean,
        lightStatusBar: Boolean,
        hideStatusBar: Boolean,
    ) {
        var flags = 0
        if (layoutFullScreen) {
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        if (hideNavigation) {
            flags = flags or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
        if (lightStatusBar) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        if (hideStatusBar) flags = flags or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window.decorView.systemUiVisibility = flags
    }

    /** Width of the whole display in px, system bars included. */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun getRealWidth(): Int {
        val wm = Utils.getApp().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        wm.defaultDisplay.getRealSize(size)
        return size.x
    }
}
