/*
 * Builds one OkHttpClient that bypasses any proxy and wraps it in an HttpManager together with a
 * new cookie jar, the debug flag and the application. It then sets fixed headers, one retry and a
 * timeout of 2000, and calls init() after all of these are set.
 */
package com.galnolix.sdk.core

import android.app.Application
import java.net.Proxy
import okhttp3.OkHttpClient

object ApiClientInitializer {
    const val SDK_CONTEXT = "SDKContext"

    fun initClient(application: Application) {
        val cookieJar = SdkCookieJar()
        val httpClient = OkHttpClient.Builder()
            .proxy(Proxy.NO_PROXY)
            .build()

        val wxManager = HttpManager(httpClient).apply {
            debug = SdkLogger.debug
            this.cookieJar = cookieJar
            applicationProvider = ApplicationProvider(application)
        }
        wxManager.addHeader("x-date", "20240301T093700Z")
            .addHeader("x-host", "api.service-host.example")
            .addHeader("Content-Type", "application/json")
            .setRetryCount(1)
            .setTimeout(2000)
            .init()
    }
}
