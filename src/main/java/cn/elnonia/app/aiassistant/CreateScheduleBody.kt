/*
 * Creates a schedule that runs one workflow on the given instances, posts the settings as JSON and
 * returns the id that executeCreateForId extracts.
 */
package cn.elnonia.app.aiassistant

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * POST /clawcloud/api/schedules → 返回新建调度的 scheduleId。
 * 请求体中 fireTime / onceAt 仅在非 null 时写入。
 */
internal fun createScheduleRequest(name: String?, workflowId: Long, instanceIds: List<String>, frequency: String, conflictStrategy: String?, fireTime: String?, onceAt: String?, bizBaseUrl: String, token: String): Long {
    val body = linkedMapOf<String, Any?>(
        "name" to name,
        "workflowId" to workflowId,
        "instanceIds" to instanceIds,
        "frequency" to frequency,
        "conflictStrategy" to conflictStrategy,
    )
    // These keys are added after the map is built, so a null fireTime or onceAt leaves its key out
    // whatever Gson's null setting is. Passing only fireTime sends no onceAt key.
    if (fireTime != null) body["fireTime"] = fireTime
    if (onceAt != null) body["onceAt"] = onceAt
    val request = Request.Builder()
        .url("${bizBaseUrl.trimEnd('/')}/clawcloud/api/schedules")
        .post(AiChatClient.gson.toJson(body).toRequestBody(AiChatClient.jsonMediaType))
        .addHeader("token", token)
        .build()
    return AiChatClient.executeCreateForId(request, "scheduleId")
}
