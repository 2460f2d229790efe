/*
 * Closes a task that is in DISPATCH_UNKNOWN by sending a POST with no body, hands execution to
 * AiChatClient.executeQueueOp and returns nothing.
 */
package cn.elnonia.app.aiassistant

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * POST /clawcloud/api/tasks/{id}/close — 关闭处于 DISPATCH_UNKNOWN 状态的任务，空请求体。
 */
internal fun closeDispatchUnknownTaskRequest(bizBaseUrl: String, taskId: Long, token: String) {
    val request = Request.Builder()
        .url("${bizBaseUrl.trimEnd('/')}/clawcloud/api/tasks/$taskId/close")
        .post(ByteArray(0).toRequestBody(null))
        .addHeader("token", token)
        .build()
    AiChatClient.executeQueueOp(request)
}
