/*
 * Saves a list of workflows as a queue template by posting the Gson-serialized settings, and takes
 * the new id from executeCreateForId.
 */
package cn.elnonia.app.aiassistant

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * POST /clawcloud/api/queue-templates → 返回新建模板的 templateId。
 * 请求体固定 queueType = "sequential"、visibility = "private"。
 */
internal fun createQueueTemplateRequest(name: String?, workflowIds: List<Long>, onStepFailure: String?, bizBaseUrl: String, token: String): Long {
    // Callers set only the name, the workflows and the failure policy. The two fixed values cannot
    // be overridden through this function, and the key order follows the linkedMapOf.
    val body = linkedMapOf<String, Any?>(
        "name" to name,
        "queueType" to "sequential",
        "workflowIds" to workflowIds,
        "onStepFailure" to onStepFailure,
        "visibility" to "private",
    )
    val request = Request.Builder()
        .url("${bizBaseUrl.trimEnd('/')}/clawcloud/api/queue-templates")
        .post(AiChatClient.gson.toJson(body).toRequestBody(AiChatClient.jsonMediaType))
        .addHeader("token", token)
        .build()
    return AiChatClient.executeCreateForId(request, "templateId")
}
