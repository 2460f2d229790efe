/*
 * Lazily creates one EglBase on the first get() call and returns it thereafter; volatile
 * double-checked locking stops concurrent first calls from creating two.
 */
package com.galnolix.armrtc.v2.rtc

import com.galnolix.armrtc.v2.util.ArmLogUtil
import org.webrtc.EglBase

/**
 * EGL Context 单例，整个进程生命周期内共享一个。
 */
object EglBaseHolder {
    private const val TAG = "EglBaseHolder"

    @Volatile
    private var instance: EglBase? = null

    fun get(): EglBase {
        return instance ?: synchronized(this) {
            instance ?: EglBase.create().also {
                instance = it
                ArmLogUtil.d(TAG, "EglBase created")
            }
        }
    }
}
