/*
 * Builds analytics events and posts them: initialize stores a VMOSAnalysis in the companion and
 * getInstance hands it out. reportEvent turns an event into a JSON body and queues the post on one
 * background thread. The flags are read at each reportEvent call, so setters affect only later
 * events. DefaultConfig supplies the server URLs and the interceptors that may change each event's
 * params.
 */
package com.galtator.analysis

import android.content.Context

import com.galtator.analysis.utils.DefaultConfig
import com.galtator.analysis.utils.EventTiming
import com.google.gson.Gson
import com.tencent.mars.xlog.Log

import java.util.concurrent.Executors

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Analytics client: each reported event is posted as JSON to the analytics server of the
 * DefaultConfig (its debug server while debug is set), one at a time in the background. Only
 * the main process reports.
 */
class VMOSAnalysis private constructor(
    private val appId: String,
    private val appChannel: String,
    private val appVersion: Int,
    private val isMainProcess: Boolean,
    private val config: DefaultConfig
) {
    /**
     * The setters return this, so they can be chained after getInstance.
     */
    private var logEnable = false
    private var debug = false
    private var analysisEnable = true
    private val client = OkHttpClient()
    private val executor = Executors.newSingleThreadExecutor()
    private val gson = Gson()

    fun setLogEnable(enable: Boolean): VMOSAnalysis = apply { logEnable = enable }

    fun setDebug(debug: Boolean): VMOSAnalysis = apply { this.debug = debug }

    fun setAnalysisEnable(enable: Boolean): VMOSAnalysis = apply { analysisEnable = enable }

    fun reportEvent(eventId: String, data: MutableMap<String, String?>) {
        if (!analysisEnable || !isMainProcess) return
        // With no URL set for the current mode, the event is dropped without logging.
        val url = (if (debug) config.debugReportServerUrl else config.reportServerUrl) ?: return
        // The params are copied into a new HashMap, so interceptors change the copy and never the
        // caller's map.
        val timing = EventTiming(eventId, HashMap(data))
        // Interceptors run in list order on the caller's thread, each seeing the changes of the
        // ones before it; the body is built after them, so their additions end up in data.
        config.eventDataInterceptors.forEach { it(timing) }
        val body = gson.toJson(
            mapOf(
                "appId" to appId,
                "appChannel" to appChannel,
                "appVersion" to appVersion,
                "eventId" to eventId,
                "timestamp" to System.currentTimeMillis(),
                "data" to timing.params
            )
        )
        if (logEnable) Log.d(TAG, "reportEvent: $body")
        // Events are sent one after another in the order reported; body and URL are fixed before
        // queuing, so a later setDebug does not redirect queued events.
        executor.execute {
            runCatching {
                val request = Request.Builder().url(url)
                    .post(body.toRequestBody("application/json; charset=utf-8".toMediaType())).build()
                // The response is closed without its status being read; failures are logged only
                // when logEnable is set.
                client.newCall(request).execute().close()
            }.onFailure { if (logEnable) Log.w(TAG, "reportEvent failed: $it") }
        }
    }

    companion object {
        private const val TAG = "VMOSAnalysis"

        @Volatile
        private var instance: VMOSAnalysis? = null

        @JvmStatic
        fun initialize(
            context: Context,
            appId: String,
            appChannel: String,
            appVersion: Int,
            isMainProcess: Boolean,
            config: DefaultConfig
        ) {
            // Each call replaces the instance, so getInstance then returns the new client with its
            // flags at their defaults.
            instance = VMOSAnalysis(appId, appChannel, appVersion, isMainProcess, config)
        }

        /** The client set up by initialize; it must have run. */
        @JvmStatic
        fun getInstance(): VMOSAnalysis =
            instance ?: throw IllegalStateException("VMOSAnalysis.initialize has not run")
    }
}
