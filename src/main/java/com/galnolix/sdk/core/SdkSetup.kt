/*
 * Creating SdkSetup first switches the utility library's console logging to match SdkLogger.debug,
 * then initializes the HTTP client for the given application.
 */
package com.galnolix.sdk.core

import android.app.Application
import com.blankj.utilcode.util.LogUtils

internal class SdkSetup(context: Application) {
    init {
        configure(context)
    }

    private fun configure(application: Application) {
        val config = LogUtils.getConfig()
        config.setConsoleSwitch(SdkLogger.debug)
        ApiClientInitializer.initClient(application)
    }

}
