// Stand-in for vivo push (com.vivo.push.PushClient): a vendor push service that does not exist here; initialize() checks its config and turnOnPush() reports that push is unsupported.
package com.vivo.push

import android.content.Context
import android.util.Log
import com.vivo.push.util.VivoPushException

class PushClient private constructor() {
    private var config: PushConfig? = null

    @Throws(VivoPushException::class)
    fun initialize(config: PushConfig) {
        if (!config.agreePrivacyStatement) throw VivoPushException("the privacy statement is not agreed")
        this.config = config
    }

    /** Answers [STATE_NOT_SUPPORTED] (or [STATE_NOT_INITIALIZED] before initialize), on the caller's thread. */
    fun turnOnPush(listener: IPushActionListener) {
        val state = if (config == null) STATE_NOT_INITIALIZED else STATE_NOT_SUPPORTED
        Log.i("PushClient", "turnOnPush: state $state, no vivo push service on this device")
        listener.onStateChanged(state)
    }

    companion object {
        const val STATE_NOT_SUPPORTED = 101
        const val STATE_NOT_INITIALIZED = 102

        private val instance = PushClient()

        @JvmStatic
        fun getInstance(context: Context): PushClient = instance
    }
}
