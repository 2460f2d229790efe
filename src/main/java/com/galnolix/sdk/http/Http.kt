package com.galnolix.sdk.http

import okhttp3.OkHttpClient

/** How a request's fields are sent. */
interface BodyStrategy

enum class BodyTypes : BodyStrategy {
    /** The fields as one JSON object. */
    JSON,

    /** The fields as a form; multipart when a field holds a File. */
    FORM,
}

/** Marks a field of a request object that is sent as an HTTP header, not in the body. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class HeaderField

/** A request object: its path, joined to the host of [RequestServer]; its fields are the parameters. */
interface RequestApi {
    fun getApi(): String
}

interface RequestServer {
    fun getHost(): String

    fun getBodyType(): BodyStrategy = BodyTypes.JSON
}

/** A request that needs its own OkHttp client (long uploads). */
interface RequestClient {
    fun getOkHttpClient(): OkHttpClient
}

/** Marks a request whose reply is read even when it is not 2xx. */
interface RequestMarker

/** Settings shared by every SDK request, set up once by HttpManager. */
class HttpConfig private constructor() {
    @Volatile var client: OkHttpClient = OkHttpClient()
    val headers: MutableMap<String, String> = LinkedHashMap()
    @Volatile var retryCount: Int = 0
    @Volatile var debug: Boolean = false

    companion object {
        private val instance = HttpConfig()

        @JvmStatic
        fun getInstance(): HttpConfig = instance
    }
}
