/*
 * Posts a retry for a task's failed items with an empty body and the token header on the IO
 * dispatcher, leaving response handling to executeQueueOp.
 */
package cn.elnonia.app.aiassistant

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** 任务重试失败项：POST /clawcloud/api/tasks/{id}/retry。 */
internal suspend fun retryTaskRequest(bizBaseUrl: String, taskId: Long, token: String) = withContext(Dispatchers.IO) {
    val request = Request.Builder().url(bizBaseUrl.trimEnd('/') + "/clawcloud/api/tasks/$taskId/retry")
        .post(ByteArray(0).toRequestBody(null, 0, 0)) // 设置空请求体
        .addHeader("token", token)
        .build()
    AiChatClient.executeQueueOp(request)
}
