/*
 * Keeps a shared SdkHolder reachable through current(), which returns Holder.current; initialize
 * forwards to initCore, which builds an SdkCore from the Application and skips later calls once
 * one exists.
 */
package com.belbelio.armcloudsdk

import android.app.Application

import com.galnolix.sdk.core.SdkCore

class SdkHolder {
    @JvmField
    var sdkCore: SdkCore? = null

    fun initialize(context: Application) {
        initCore(context)
    }

    // Creates the core only once
    fun initCore(application: Application) {
        if (null != sdkCore) {
            return
        }
        sdkCore = SdkCore(application)
    }

    object Holder {
        var current: SdkHolder = SdkHolder()
    }

    companion object {
        fun current(): SdkHolder {
            return Holder.current
        }
    }
}
