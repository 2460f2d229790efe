package com.galnolix.sdk.core

import android.app.Application
import com.galnolix.sdk.http.HttpConfig
import java.util.concurrent.TimeUnit
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient

/** Gives the SDK's HTTP layer the application. */
class ApplicationProvider(val application: Application)

/** Keeps the cookies of the open API for this process. */
class SdkCookieJar : CookieJar {
    private val cookies = mutableMapOf<String, List<Cookie>>()

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        this.cookies[url.host] = cookies
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> =
        cookies[url.host].orEmpty().filter { it.expiresAt > System.currentTimeMillis() }
}

/**
 * Builder of the SDK's shared HTTP settings; [init] installs them in [HttpConfig].
 */
class HttpManager(private val client: OkHttpClient) {
    var debug: Boolean = false
    var cookieJar: CookieJar? = null
    var applicationProvider: ApplicationProvider? = null
    private val headers = LinkedHashMap<String, String>()
    private var retryCount = 0
    private var timeoutMs = 0

    fun addHeader(name: String, value: String): HttpManager {
        headers[name] = value
        return this
    }

    fun setRetryCount(count: Int): HttpManager {
        retryCount = count
        return this
    }

    /** Connect timeout in milliseconds; 0 keeps OkHttp's. */
    fun setTimeout(ms: Int): HttpManager {
        timeoutMs = ms
        return this
    }

    fun init() {
        val builder = client.newBuilder()
        cookieJar?.let { builder.cookieJar(it) }
        if (timeoutMs > 0) builder.connectTimeout(timeoutMs.toLong(), TimeUnit.MILLISECONDS)
        HttpConfig.getInstance().apply {
            client = builder.build()
            headers.clear()
            headers.putAll(this@HttpManager.headers)
            retryCount = this@HttpManager.retryCount
            debug = this@HttpManager.debug
        }
    }
}

/** The SDK's OkHttp client. */
object HttpClient {
    fun getInstance(): OkHttpClient = HttpConfig.getInstance().client

    /** A client of its own that shares the connection pool and settings. */
    fun create(): OkHttpClient = getInstance().newBuilder().build()
}
