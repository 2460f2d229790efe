/*
 * Moves a queue's scheduled time by sending a PATCH with a one-field JSON body and the token
 * header, then hands the response to the shared executeQueueOp.
 */
package cn.elnonia.app.aiassistant

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** 调队列处理时间：PATCH /clawcloud/api/queues/{id}/schedule */
internal suspend fun rescheduleQueueRequest(
    queueId: Long,
    scheduledAtIso: String,
    bizBaseUrl: String,
    token: String,
) = withContext(Dispatchers.IO) {
    val body = AiChatClient.gson.toJson(mapOf("scheduledAt" to scheduledAtIso))
    // Trimming trailing slashes keeps exactly one slash between the base URL and the path.
    val request = Request.Builder().url(bizBaseUrl.trimEnd('/') + "/clawcloud/api/queues/$queueId/schedule")
        .patch(body.toRequestBody(AiChatClient.jsonMediaType))
        .addHeader("token", token)
        .build()
    AiChatClient.executeQueueOp(request)
}
