/*
 * Builds OkHttp requests from a method, URL, optional JSON body and optional Authorization header,
 * then sends them in one of two ways. The suspending path awaits the call and wraps network
 * IOExceptions in HttpException with status -3. It turns non-2xx responses into HttpException
 * using the mapped error, and otherwise returns the body text. The keepalive path sends
 * synchronously, closes the response unread, and only logs failures.
 */
package com.galnolix.armrtc.v2.http

import com.galnolix.armrtc.v2.util.ArmLogUtil
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal class PlexHttpClient(private val httpClient: OkHttpClient = HttpClientFactory.get()) {

    /**
     * PLEX 信令请求：成功时返回响应体文本，HTTP 失败或网络异常时抛出 [HttpException]。
     */
    suspend fun execute(
        method: String,
        url: String,
        body: String? = null,
        authHeader: String? = null,
    ): String {
        val request = buildRequest(method, url, body, authHeader)
        ArmLogUtil.d(TAG, "$method $url")
        val response = try {
            // awaitResponse() 注册 invokeOnCancellation -> call.cancel()，
            // 协程被取消时底层请求随之取消。
            httpClient.newCall(request).awaitResponse()
        } catch (e: IOException) {
            throw HttpException(
                statusCode = -3,
                userMessage = "网络连接失败，请检查网络后重试",
                cause = e,
                serverMessage = e.message,
            )
        }

        response.use { resp ->
            val responseBody = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) {
                val err = PlexApiErrorMapper.fromHttp(resp.code, responseBody)
                ArmLogUtil.w(
                    TAG,
                    "$method $url failed http=${resp.code} businessCode=${err.businessCode} " +
                        "serverMessage=${err.serverMessage?.take(200)} requestId=${err.requestId}",
                )
                // Only the first 200 characters of the body go into the exception, the same cap
                // used for the logged server message.
                throw HttpException(
                    statusCode = resp.code,
                    userMessage = err.userMessage,
                    businessCode = err.businessCode,
                    serverMessage = err.serverMessage,
                    requestId = err.requestId,
                    rawBodyPreview = responseBody.take(200),
                )
            }
            return responseBody
        }
    }

    /**
     * PLEX 保活请求：同步发送后立即关闭响应，不关心响应内容。
     * 全程吞错：失败只记录不抛出。
     */
    fun executeKeepalive(
        method: String,
        url: String,
        body: String? = null,
        authHeader: String? = null,
    ) {
        // The request is built outside the try, so an unsupported method still throws
        // IllegalArgumentException to the caller instead of being swallowed.
        val request = buildRequest(method, url, body, authHeader)
        try {
            // execute() blocks the calling thread, and close() releases the response even though
            // its body is never read.
            httpClient.newCall(request).execute().close()
        } catch (t: Throwable) {
            ArmLogUtil.w(TAG, "$method $url keepalive best-effort failed: ${t.message}")
        }
    }

    private fun buildRequest(
        method: String,
        url: String,
        body: String?,
        authHeader: String?,
    ): Request {
        val builder = Request.Builder().url(url)
        if (authHeader != null) builder.header("Authorization", authHeader)
        // 有 body 时显式设置不含 charset 的 Content-Type 头。
        if (body != null) builder.header("Content-Type", "application/json")
        // This body carries no media type, so the Content-Type header set above is the one sent.
        val requestBody = body?.toRequestBody()
        // Method matching ignores case: "post" takes the POST branch, while "PATCH" throws.
        when (method.uppercase()) {
            "GET" -> builder.get()
            // POST/PUT 无 body 时发送空 JSON body。
            "POST" -> builder.post(requestBody ?: "".toRequestBody(JSON_MEDIA))
            "PUT" -> builder.put(requestBody ?: "".toRequestBody(JSON_MEDIA))
            "DELETE" -> if (requestBody != null) builder.delete(requestBody) else builder.delete()
            else -> throw IllegalArgumentException("unsupported HTTP method: $method")
        }
        return builder.build()
    }

    private companion object {
        const val TAG = "PlexHttpClient"
        val JSON_MEDIA = "application/json; charset=utf-8".toMediaTypeOrNull()!!
    }
}
