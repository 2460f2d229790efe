/*
 * HTTP callback that applies the token from an UpdateTokenApi response to the RTC room given at
 * construction. On failure it only logs the throwable's message and prints its stack trace.
 */
package com.belbelio.armcloudsdk.control

import com.belbelio.armcloudsdk.net.api.UpdateTokenApi
import com.galnolix.sdk.util.HttpCallback
import com.galnolix.sdk.util.TLog
import com.ss.bytertc.engine.RTCRoom

class VolcanoUpdateRoomTokenCallback(private val rtcRoom: RTCRoom?) :
    HttpCallback<UpdateTokenApi.Bean> {
    override fun onHttpSuccess(result: UpdateTokenApi.Bean?) {
        // Nothing happens when the result or the room is null.
        result?.let { rtcRoom?.updateToken(it.token) }
    }

    override fun onHttpFail(throwable: Throwable?) {
        TLog.Logger.d("VolcanoCloudControlImpl", throwable?.message)
        throwable?.printStackTrace()
    }
}
