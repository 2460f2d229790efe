// Stand-in for Baidu's conversion SDK (com.baidu.mobads.action.BaiduAction): an ad-attribution service, not rebuilt; this logs each call and reports nothing.
package com.baidu.mobads.action

import android.content.Context
import android.util.Log
import org.json.JSONObject

object BaiduAction {
    private const val TAG = "BaiduAction"

    @JvmStatic
    fun setActivateInterval(context: Context, days: Int) {
        Log.i(TAG, "setActivateInterval $days")
    }

    @JvmStatic
    fun setPrivacyStatus(status: Int) {
        Log.i(TAG, "setPrivacyStatus $status")
    }

    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.i(TAG, "onRequestPermissionsResult $requestCode ${permissions.toList()} ${grantResults.toList()}")
    }

    @JvmStatic
    @JvmOverloads
    fun logAction(action: String, params: JSONObject? = null) {
        Log.i(TAG, "logAction $action $params")
    }

    /** The device's advertising id; none here. */
    @JvmStatic
    fun getOaid(): String = ""
}
