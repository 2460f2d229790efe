/*
 * Back press handler that finishes the activity only when two presses come within 2000 ms of
 * uptime.
 */
package cn.elnonia.app.helper

import android.app.Activity
import android.os.SystemClock

import androidx.activity.OnBackPressedCallback

import cn.elnonia.app.R

import com.blankj.utilcode.util.ToastUtils

import kotlin.math.abs

class AppOnBackPressedCallback(private val activity: Activity, enabled: Boolean) :
    OnBackPressedCallback(enabled) {

    private var firstTime: Long = 0

    override fun handleOnBackPressed() {
        val secondTime: Long = SystemClock.uptimeMillis()
        // Example: first press at 10000 ms shows the toast; a second press at 11500 ms gives 1500
        // < 2000 and finishes the activity.
        if (abs(secondTime - firstTime) < 2000) {
            activity.finish()
        } else {
            firstTime = secondTime
            ToastUtils.showShort(R.string.cvm_renderer_press_again_then_exit)
        }
    }

}
