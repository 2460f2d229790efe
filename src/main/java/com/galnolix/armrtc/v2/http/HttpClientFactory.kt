package com.galnolix.armrtc.v2.http

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * The one OkHttp client of the PLEX v2 client: REST calls and the RTC WebSocket share its
 * connection pool.
 */
object HttpClientFactory {
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            // Keeps the RTC WebSocket alive through NATs and lets a dead link fail fast.
            .pingInterval(15, TimeUnit.SECONDS)
            .build()
    }

    fun get(): OkHttpClient = client
}
