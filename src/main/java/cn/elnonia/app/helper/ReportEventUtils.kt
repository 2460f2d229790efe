/*
 * Logs an event id and builds a parameter map for it: report starts from an empty map, optionally
 * adds useTime, and reportEventWithCommonParams fills in device, channel, version and user fields.
 */
package cn.elnonia.app.helper

import android.os.Build

import com.tencent.mars.xlog.Log
import com.galtator.MainApplication
import com.galtator.user.UserManager

import java.util.HashMap
import java.util.Locale

object ReportEventUtils {
    private const val TAG = "ReportEventUtils"

    /**
     * Returns a new map on each call, so the entries one event adds do not leak into another.
     */
    fun buildParams(): MutableMap<String, Any> {
        val params = HashMap<String, Any>()
        return params
    }

    fun report(eventId: String) {
        Log.i(TAG, "report event id is:$eventId")
        // Any Exception raised while the parameters are built is caught here and is not thrown on
        // to the caller.
        try {
            reportEventWithCommonParams(eventId, buildParams())
        } catch (e: Exception) {
        }
    }

    fun report(eventId: String, time: Long) {
        Log.i(TAG, "report event id is:$eventId")
        try {
            val params = buildParams().apply {
                put("useTime", time)
            }
            reportEventWithCommonParams(eventId, params)
        } catch (e: Exception) {
        }
    }

    private fun reportEventWithCommonParams(eventId: String, params: MutableMap<String, Any>) {
        params["device_brand"] = Build.BRAND.uppercase(Locale.ROOT)
        params["app_channel"] = MainApplication.getChannelName()
        params["app_version"] = 300000017
        params["android_version"] = Build.VERSION.SDK_INT
        params["newUser"] = VmosHelper.isNewUser().toString()
        // Without user info this stores the string "null", because toString is called on the
        // nullable userId.
        params["userId"] = UserManager.getCurrentUserInfo()?.userId.toString()
    }
}
