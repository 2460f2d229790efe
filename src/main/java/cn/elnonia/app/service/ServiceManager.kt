/*
 * Builds two Retrofit ApiService instances, each created lazily on first access. One client has
 * 15-second timeouts, an event listener, an extra network interceptor and body logging; the other
 * has 300-second timeouts and none of those. Both share one disk cache and run the same
 * application interceptors in order. Common headers go onto each request, and each response is
 * checked for logout codes.
 */
package cn.elnonia.app.service

import cn.elnonia.app.BuildConfig
import cn.elnonia.app.helper.log.HttpLogger
import cn.elnonia.app.service.vo.BaseResponse

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.PathUtils
import com.tencent.mars.xlog.Log
import com.galtator.MainApplication
import com.galtator.user.UserManager

import java.io.File
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit

import kotlin.io.use

import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import okio.Buffer
import okio.GzipSource

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ServiceManager {
    private const val TAG = "ServiceManager"

    const val COMMON_PARAMS_TOKEN = "token"
    const val COMMON_PARAMS_AUTHORIZATION = "Authorization"
    const val COMMON_PARAMS_USER_ID = "userId"
    const val COMMON_PARAMS_VERSION_CODE = "appVersion"
    const val COMMON_PARAMS_VERSION_NAME = "versionName"
    const val SUPPLIER_TYPE = "supplierType"
    const val COMMON_PARAMS_CHANNEL = "channel"
    const val TERMINAL_TYPE = "terminalType"
    const val CLIENT_TYPE = "clientType"

    /**
     * A 10 MiB (10,485,760 bytes) response cache in the internal app cache directory, one instance
     * shared by both clients.
     */
    private val httpCache: Cache by lazy {
        Cache(File(PathUtils.getInternalAppCachePath()), 1024 * 1024 * 10)
    }

    /**
     * Called only by the lazy retrofit property; its client uses 15-second write, read and connect
     * timeouts.
     */
    private fun initService(): Retrofit {
        Log.i(TAG, "initService: initializing retrofit service with baseUrl=${BuildConfig.SERVER_URL}")
        val builder = OkHttpClient.Builder().apply {
            eventListenerFactory(OkHttpListener.get())
            writeTimeout(15, TimeUnit.SECONDS)
            readTimeout(15, TimeUnit.SECONDS)
            connectTimeout(15, TimeUnit.SECONDS)
            retryOnConnectionFailure(true)
            cache(httpCache)
            addNetworkInterceptor(OkHttpInterceptor())
            addNetworkInterceptor(CacheInterceptor())
        }
        // Application interceptors run in the order they are added, so the logger below sees the
        // request after the common headers are set.
        builder.addInterceptor(CommonParamsInterceptor())
        builder.addInterceptor(ResponseInterceptor())
        val logger = HttpLogger()
        val logging = HttpLoggingInterceptor(logger).apply {
            level = HttpLoggingInterceptor.Level.BODY
        }
        // 截图地址接口不记录日志
        builder.addInterceptor(Interceptor { chain ->
            if (chain.request().url.encodedPath.endsWith("/padCoreOption/getScreenshotUrl")) {
                return@Interceptor chain.proceed(chain.request())
            }
            logging.intercept(chain)
        })
        val builderRetrofit = Retrofit.Builder()
            .baseUrl(BuildConfig.SERVER_URL)
            .client(builder.build())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.createSynchronous())
            .addConverterFactory(GsonConverterFactory.create())
        return builderRetrofit.build()
    }

    /**
     * Used by retrofitLongTime: 300-second timeouts and the same header and logout interceptors,
     * but no event listener, no OkHttpInterceptor and no logging.
     */
    private fun initServiceLongTime(): Retrofit {
        Log.i(TAG, "initServiceLongTime: initializing long-timeout retrofit service (300s timeout)")
        val builder = OkHttpClient.Builder().apply {
            writeTimeout(300, TimeUnit.SECONDS)
            readTimeout(300, TimeUnit.SECONDS)
            connectTimeout(300, TimeUnit.SECONDS)
            retryOnConnectionFailure(true)
            cache(httpCache)
            addNetworkInterceptor(CacheInterceptor())
        }
        builder.addInterceptor(CommonParamsInterceptor())
        builder.addInterceptor(ResponseInterceptor())
        val builderRetrofit = Retrofit.Builder()
            .baseUrl(BuildConfig.SERVER_URL)
            .client(builder.build())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.createSynchronous())
            .addConverterFactory(GsonConverterFactory.create())
        return builderRetrofit.build()
    }

    /**
     * 添加公参
     */
    class CommonParamsInterceptor : Interceptor {
        /**
         * Rebuilds the request with common headers. When a token exists, it is sent under both
         * token and Authorization, and the user id is added only when user info exists.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            val newBuilder = chain.request().newBuilder()
            UserManager.getCurrentUserToken()?.let {
                newBuilder.addHeader(COMMON_PARAMS_TOKEN, it)
                newBuilder.addHeader(COMMON_PARAMS_AUTHORIZATION, it)
            }
            UserManager.getCurrentUserInfo()?.let {
                newBuilder.addHeader(COMMON_PARAMS_USER_ID, it.userId!!)
            }
            newBuilder.addHeader(COMMON_PARAMS_VERSION_CODE, AppUtils.getAppVersionCode().toString())
            newBuilder.addHeader(COMMON_PARAMS_VERSION_NAME, AppUtils.getAppVersionName())
            newBuilder.addHeader(SUPPLIER_TYPE, "-1")
            newBuilder.addHeader(COMMON_PARAMS_CHANNEL, MainApplication.getChannelName())
            // Tablets report Pad; all other devices report android.
            newBuilder.addHeader(TERMINAL_TYPE, if (DeviceUtils.isTablet()) "Pad" else "android")
            newBuilder.addHeader(CLIENT_TYPE, "app")
            return chain.proceed(newBuilder.build())
        }
    }

    /**
     * Reads the response body without consuming it and logs the user out when the server returns a
     * logout code; every return gives back the original response object.
     */
    class ResponseInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val response = chain.proceed(chain.request())
            val responseBody = response.body!!
            val contentLength = responseBody.contentLength()
            val headers = response.headers
            val source = responseBody.source()
            // The body is buffered into the source's own buffer and only copies are read, so
            // Retrofit can still read the body later.
            source.request(Long.MAX_VALUE) // Buffer the entire body.
            var buffer = source.buffer
            // A copy is decompressed only when Content-Encoding still says gzip; the original
            // buffer is left as it is.
            if ("gzip".equals(headers["Content-Encoding"], ignoreCase = true)) {
                GzipSource(buffer.clone()).use { gzippedResponseBody ->
                    buffer = Buffer()
                    buffer.writeAll(gzippedResponseBody)
                }
            }

            val contentType = responseBody.contentType()
            var charset: Charset? = contentType?.charset(StandardCharsets.UTF_8)

            // Returns early for bodies that fail isProbablyUtf8 or have length 0; an unknown
            // length of -1 is still parsed.
            if (!isProbablyUtf8(buffer) || contentLength == 0L) {
                return response
            }

            // charset is null only when there is no Content-Type header, and it then defaults to
            // UTF-8.
            if (charset == null) {
                charset = StandardCharsets.UTF_8
            }

            val bodyString = buffer.clone().readString(charset)
            try {
                // Any parse failure is swallowed, so non-JSON text responses pass through with no
                // effect.
                val baseResponse = GsonUtils.fromJson(bodyString, BaseResponse::class.java)
                if (baseResponse != null) {
                    // Example: code 2017 with a logged-in user calls logout, while the same code
                    // with no one logged in does nothing.
                    if (logoutCodeGroup.contains(baseResponse.code) && UserManager.isLogin()) {
                        UserManager.getUserAction()?.logout()
                    }
                }
            } catch (ignore: Exception) {
            }
            return response
        }

        companion object {
            const val LOGIN_TOKEN_INVALID = 2017
            const val UNREGISTER = 1000
            /**
             * Server codes that force a logout: LOGIN_TOKEN_INVALID (2017) and UNREGISTER (1000).
             */
            val logoutCodeGroup = arrayOf(
                LOGIN_TOKEN_INVALID, UNREGISTER
            )
        }
    }

    /**
     * Built from the 15-second client on first access; later reads return the same instance.
     */
    val retrofit: ApiService by lazy {
        initService().create(ApiService::class.java)
    }

    /**
     * Built lazily from the 300-second client and kept apart from retrofit, so long calls don't
     * get its short timeouts.
     */
    val retrofitLongTime: ApiService by lazy {
        initServiceLongTime().create(ApiService::class.java)
    }
}
