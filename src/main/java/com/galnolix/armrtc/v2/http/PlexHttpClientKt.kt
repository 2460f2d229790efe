/*
 * Turns OkHttp's callback-based enqueue into a suspending call that resumes with the response or
 * rethrows the IOException; cancelling the coroutine cancels the underlying Call.
 */
@file:JvmName("PlexHttpClientKt")

package com.galnolix.armrtc.v2.http

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * OkHttp [okhttp3.Call.enqueue] 的协程挂起版，替代 blocking `Call.execute()`。
 *
 * 协程被取消时一并 `cancel()` 底层 [okhttp3.Call]。
 */
internal suspend fun okhttp3.Call.awaitResponse(): okhttp3.Response =
    suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation { runCatching { cancel() } }
        enqueue(
            object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    // If the coroutine was already cancelled when the response arrives, the lambda
                    // closes the response so it is not left open.
                    cont.resume(response) { response.close() }
                }

                override fun onFailure(call: Call, e: IOException) {
                    cont.resumeWithException(e)
                }
            },
        )
    }
