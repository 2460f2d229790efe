/*
 * Posts a queue operation to a URL built from the queue id and the action text, so queue 7 with
 * "pause" gives /clawcloud/api/queues/7/pause, and the body is an empty JSON object. invoke()
 * returns Unit, so a failure can reach the caller only as an exception.
 */
package cn.elnonia.app.aiassistant

import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal class QueueActionCall(
    private val bizBaseUrl: String,
    private val queueId: Long,
    private val action: String,
    private val token: String,
) {
    @Throws(IOException::class)
    suspend operator fun invoke() {
        val request =
            Request.Builder()
                .url("${bizBaseUrl.trimEnd('/')}/clawcloud/api/queues/$queueId/$action")
                .post("{}".toRequestBody(AiChatClient.jsonMediaType))
                .addHeader("token", token)
                .build()
        AiChatClient.executeQueueOp(request)
    }
}
