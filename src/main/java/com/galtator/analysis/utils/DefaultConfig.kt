package com.galtator.analysis.utils

import android.content.Context

import cn.elnonia.app.BuildConfig

/**
 * One event on its way to the analytics server; interceptors may add to its params.
 */
class EventTiming(val eventId: String, val params: MutableMap<String, String?>)

/**
 * Settings of VMOSAnalysis: where events go and what is added to each. Server URLs go through
 * BuildConfig.host, the app's one server setting.
 */
class DefaultConfig(val context: Context) {
    var reportServerUrl: String? = null
        private set
    var debugReportServerUrl: String? = null
        private set
    val eventDataInterceptors = ArrayList<(EventTiming) -> Unit>()

    fun addEventDataInterceptor(interceptor: (EventTiming) -> Unit): DefaultConfig {
        eventDataInterceptors.add(interceptor)
        return this
    }

    fun setReportServerUrl(url: String): DefaultConfig {
        reportServerUrl = BuildConfig.host(url)
        return this
    }

    fun setDebugReportServerUrl(url: String): DefaultConfig {
        debugReportServerUrl = BuildConfig.host(url)
        return this
    }
}
