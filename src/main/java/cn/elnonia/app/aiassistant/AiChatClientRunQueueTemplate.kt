/*
 * Starts a queue from a template for the given instances, optionally scheduled and renamed, and
 * returns the new queue's id as read by executeCreateForId under the queueId key.
 */
package cn.elnonia.app.aiassistant

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** 执行队列模板，返回新建队列的 queueId。 */
internal suspend fun runQueueTemplateRequest(
    templateId: Long,
    instanceIds: List<String>,
    bizBaseUrl: String,
    token: String,
    scheduledAtIso: String? = null,
    nameOverride: String? = null,
): Long = withContext(Dispatchers.IO) {
    // The insertion-ordered map fixes the JSON key order; null entries follow the shared gson's
    // null handling.
    val body = linkedMapOf<String, Any?>(
        "instanceIds" to instanceIds,
        "scheduledAt" to scheduledAtIso,
        "nameOverride" to nameOverride,
    )
    val bodyJson = AiChatClient.gson.toJson(body)
    val request = Request.Builder()
        .url(bizBaseUrl.trimEnd('/') + "/clawcloud/api/queue-templates/$templateId/run")
        .post(bodyJson.toRequestBody(AiChatClient.jsonMediaType))
        .addHeader("token", token)
        .build()
    AiChatClient.executeCreateForId(request, "queueId")
}
