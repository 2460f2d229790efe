package cn.elnonia.app.service

import com.tencent.mars.xlog.Log

import java.io.EOFException

import okhttp3.Interceptor
import okhttp3.Response

import okio.Buffer

/**
 * Network interceptor of the main client: logs each request that reaches the network with its
 * response code and time on the wire.
 */
class OkHttpInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.nanoTime()
        val response = chain.proceed(request)
        val tookMs = (System.nanoTime() - start) / 1_000_000
        Log.d("OkHttpInterceptor", "${request.method} ${request.url.encodedPath} -> ${response.code} (${tookMs}ms)")
        return response
    }
}

/**
 * True when the first 16 code points (within 64 bytes) of the buffer hold no control characters other than
 * whitespace, i.e. the body is probably readable text.
 */
internal fun isProbablyUtf8(buffer: Buffer): Boolean {
    try {
        val prefix = Buffer()
        buffer.copyTo(prefix, 0, minOf(buffer.size, 64L))
        for (i in 0 until 16) {
            if (prefix.exhausted()) break
            val codePoint = prefix.readUtf8CodePoint()
            if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                return false
            }
        }
        return true
    } catch (e: EOFException) {
        return false
    }
}
