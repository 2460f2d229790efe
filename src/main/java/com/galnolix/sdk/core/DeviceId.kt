/*
 * Reads the Android ID through DeviceUtils and holds a suffix constant.
 */
package com.galnolix.sdk.core

import com.blankj.utilcode.util.DeviceUtils

object DeviceId {
    fun androidId(): String {
        return DeviceUtils.getAndroidID()
    }

    const val SYSTEM_SUFFIX = ".arm_cloud_system"
}
