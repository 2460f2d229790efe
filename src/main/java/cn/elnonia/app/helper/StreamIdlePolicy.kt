/*
 * Fetches the stream idle timeout in seconds and falls back to 300 when anything goes wrong.
 */
package cn.elnonia.app.helper

import cn.elnonia.app.service.httpCall2
import kotlinx.coroutines.withTimeoutOrNull

object StreamIdlePolicy {
    const val DEFAULT_SECONDS = 300

    suspend fun loadSeconds(): Int =
        withTimeoutOrNull(3000) {
            val resp = httpCall2(false) { getStreamIdleTimeout() }
            if (resp.isOk) {
                // Only values from 0 to 7200 are accepted, so a server value of 9000 gives 300.
                resp.data?.timeoutSeconds?.takeIf { it in 0..7200 }
            } else {
                null
            }
        } ?: DEFAULT_SECONDS
}
