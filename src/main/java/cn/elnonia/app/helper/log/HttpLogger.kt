/*
 * Receives OkHttp log lines, redacts them, and writes them to the log, splitting messages over
 * 1000 characters into numbered chunks.
 */
package cn.elnonia.app.helper.log

import com.tencent.mars.xlog.Log
import okhttp3.logging.HttpLoggingInterceptor

class HttpLogger : HttpLoggingInterceptor.Logger {
    companion object {
        const val TAG = "HttpLogger"
        private const val MAX_LOG_LENGTH = 1000
    }

    override fun log(message: String) {
        val sanitizedMessage = HttpLogRedactor.redact(message)
        // 如果日志消息过长，分割成多段输出
        if (sanitizedMessage.length > MAX_LOG_LENGTH) {
            // Ceiling division: a 2500-character message gives (2500+999)/1000 = 3 chunks, tagged
            // [1/3] to [3/3].
            val totalChunks = (sanitizedMessage.length + MAX_LOG_LENGTH - 1) / MAX_LOG_LENGTH
            var currentChunk = 1
            for (start in sanitizedMessage.indices step MAX_LOG_LENGTH) {
                val end = minOf(start + MAX_LOG_LENGTH, sanitizedMessage.length)
                val chunk = sanitizedMessage.substring(start, end)
                Log.d(
                    TAG,
                    "[$currentChunk/$totalChunks] $chunk"
                )
                currentChunk++
            }
        } else {
            // Short messages go to android.util.Log rather than the xlog Log used for chunks.
            android.util.Log.d(TAG, sanitizedMessage)
        }
    }
}
