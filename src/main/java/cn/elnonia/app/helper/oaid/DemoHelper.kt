package cn.elnonia.app.helper.oaid

import android.content.Context

/**
 * Reads the device's advertising id (OAID) and hands it to the listener. The vendor OAID SDK is
 * not part of this build, so no id can be read and the listener gets null.
 */
class DemoHelper(private val listener: (String?) -> Unit) {
    fun getDeviceIds(context: Context) {
        listener(null)
    }
}
