/*
 * Vibrates the device through the activity's Vibrator service and keeps that Vibrator so cancel
 * can stop it. cancel stops any vibration in progress and drops the stored instance; calling it
 * before vibrate does nothing.
 */
package com.galnolix.sdk.util

import android.content.Context
import android.os.Vibrator
import androidx.fragment.app.FragmentActivity
import java.lang.ref.WeakReference

object VibratorHelper {

    private var vibrator: Vibrator? = null

    fun vibrate(mActivity: FragmentActivity, milliseconds: Long) {
        val activityRef = WeakReference(mActivity)
        activityRef.get()?.let {
            this.vibrator =
                it.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            this.vibrator?.vibrate(milliseconds);
        }
    }

    fun cancel() {
        vibrator?.cancel()
        vibrator = null
    }
}
