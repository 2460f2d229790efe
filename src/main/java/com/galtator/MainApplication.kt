package com.galtator

import android.app.Application

import cn.elnonia.app.BuildConfig
import cn.elnonia.app.helper.SdkInitializer
import cn.elnonia.app.helper.VMOSMMKV

import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV

/**
 * The app's Application. It sets up what every screen needs (app context, key-value store) and,
 * once the user has agreed to the privacy policy on an earlier launch, starts the SDKs that
 * SplashActivity starts on the launch where the user agrees.
 */
class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        application = this
        Utils.init(this)
        MMKV.initialize(this)
        marsxlogAvailable = loadMarsXlog()
        if (VMOSMMKV.Default.isAgreePrivacyPolicy) {
            SdkInitializer.initializeSdksAsync(this, this, true)
        }
    }

    private fun loadMarsXlog(): Boolean = try {
        System.loadLibrary("c++_shared")
        System.loadLibrary("marsxlog")
        true
    } catch (e: Throwable) {
        // Without the native library, logs stay on the console.
        false
    }

    companion object {
        @get:JvmName("application")
        lateinit var application: MainApplication
            private set

        /** The distribution channel the app was built for. */
        @get:JvmName("channelName")
        val channelName: String = BuildConfig.FLAVOR

        /** Whether xlog's native library loaded, so logs can go to xlog files. */
        var marsxlogAvailable: Boolean = false
            private set

        @JvmStatic
        fun getApplication(): Application = application

        @JvmStatic
        fun getChannelName(): String = channelName
    }
}
