/*
 * Deletes one queue template by id with an authenticated DELETE to the biz service, run on the IO
 * dispatcher; executeQueueOp handles the response.
 */
package cn.elnonia.app.aiassistant

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

suspend fun AiChatClient.deleteQueueTemplateRequest(bizBaseUrl: String, templateId: Long, token: String) {
    withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url("${bizBaseUrl.trimEnd('/')}/clawcloud/api/queue-templates/$templateId")
            .delete()
            .addHeader("token", token)
            .build()
        executeQueueOp(request)
    }
}
