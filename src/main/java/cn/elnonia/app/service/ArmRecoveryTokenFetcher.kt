/*
 * Requests an STS token up to three times, waiting 500 then 1000 ms between tries while the
 * response looks transient, and returns the last response either way.
 */
package cn.elnonia.app.service

import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.ElfStsTokenResponse

import kotlinx.coroutines.delay

object ArmRecoveryTokenFetcher {
    private val RETRY_DELAYS_MS = longArrayOf(500L, 1_000L)
    private const val RESOURCE_NOT_FOUND = "resource not found"
    private const val HTTP_NOT_FOUND = "HTTP 404"

    /** Callers pass the request as a trailing lambda too. */
    suspend fun fetch(request: suspend () -> BaseResponseV2<ElfStsTokenResponse>) = fetch(request, { delay(it) })

    suspend fun fetch(
        request: suspend () -> BaseResponseV2<ElfStsTokenResponse>,
        wait: suspend (Long) -> Unit = { delay(it) },
    ): BaseResponseV2<ElfStsTokenResponse> {
        var response = request()
        for (delayMs in RETRY_DELAYS_MS) {
            // A response that is not recoverable, including an ordinary error, is returned at once
            // without retrying.
            if (!response.isRecoverable()) return response
            wait(delayMs)
            response = request()
        }
        return response
    }

    /**
     * Recoverable means code 404, a not-found message in any letter case, or a success whose token
     * is missing or blank.
     */
    private fun BaseResponseV2<ElfStsTokenResponse>.isRecoverable(): Boolean {
        val currentMessage = msg ?: ""
        return code == 404 ||
            currentMessage.contains(RESOURCE_NOT_FOUND, ignoreCase = true) ||
            currentMessage.contains(HTTP_NOT_FOUND, ignoreCase = true) ||
            (isOk && data?.token.isNullOrBlank())
    }
}
