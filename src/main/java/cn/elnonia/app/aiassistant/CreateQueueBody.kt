/*
 * Serializes the queue settings with AiChatClient.gson, posts them, and leaves the id extraction
 * to executeCreateForId.
 */
package cn.elnonia.app.aiassistant

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * POST /clawcloud/api/queues — 创建队列，返回新建对象 id（响应中的 queueId）。
 */
internal fun createQueueRequest(name: String?, queueType: String, workflowIds: List<Long>, instanceIds: List<String>, scheduledAtIso: String?, onStepFailure: String?, bizBaseUrl: String, token: String): Long {
    // linkedMapOf keeps the keys in this order in the JSON. A null name, scheduledAt or
    // onStepFailure is written or dropped according to how AiChatClient.gson handles nulls,
    // because these keys are not removed here.
    val body = linkedMapOf<String, Any?>(
        "name" to name,
        "queueType" to queueType,
        "workflowIds" to workflowIds,
        "instanceIds" to instanceIds,
        "scheduledAt" to scheduledAtIso,
        "onStepFailure" to onStepFailure,
    )
    val request = Request.Builder()
        .url("${bizBaseUrl.trimEnd('/')}/clawcloud/api/queues")
        .post(AiChatClient.gson.toJson(body).toRequestBody(AiChatClient.jsonMediaType))
        .addHeader("token", token)
        .build()
    return AiChatClient.executeCreateForId(request, "queueId")
}
