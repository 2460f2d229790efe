/*
 * Reads one workflow's detail by id with the token header and deserialises the response into
 * WorkflowDetail through executeBizCall.
 */
package cn.elnonia.app.aiassistant

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/** 工作流详情 → GET /clawcloud/api/workflows/{id}。仅结构化只读，不下载/不打开 JSON。 */
suspend fun AiChatClient.fetchWorkflowDetailRequest(
    bizBaseUrl: String,
    workflowId: Long,
    token: String,
): AiChatClient.WorkflowDetail = withContext(Dispatchers.IO) {
    val base = bizBaseUrl.trimEnd('/')
    val req = Request.Builder()
        .url("$base/clawcloud/api/workflows/$workflowId")
        .get()
        .addHeader("token", token)
        .build()
    executeBizCall(req, AiChatClient.WorkflowDetail::class.java)
}
