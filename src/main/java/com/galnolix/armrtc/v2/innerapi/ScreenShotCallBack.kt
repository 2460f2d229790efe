/*
 * Callback handing the captured screenshot to the caller as a Bitmap.
 */
package com.galnolix.armrtc.v2.innerapi

import android.graphics.Bitmap

/**
 * @功能介绍: 截图回调
 */
interface ScreenShotCallBack {
    fun onScreenShot(bitmap: Bitmap)
}
