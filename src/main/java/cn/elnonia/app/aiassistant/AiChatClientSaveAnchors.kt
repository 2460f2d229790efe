/*
 * Replaces a workflow's anchors with a PATCH carrying {"anchors": [...]}, where gson serializes
 * each map, and hands the request to executeBizCall on the IO dispatcher. Exceptions are not
 * caught here and reach the caller.
 */
package cn.elnonia.app.aiassistant

import cn.elnonia.app.workshop.review.SaveWorkflowResult
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

@Throws(Exception::class)
internal suspend fun AiChatClient.saveAnchorsRequest(
    bizBaseUrl: String,
    workflowId: Long,
    token: String,
    anchors: List<Map<String, Any?>>,
): SaveWorkflowResult = withContext(Dispatchers.IO) {
    // An empty list still sends "anchors": [].
    val body = JsonObject().apply {
        add("anchors", gson.toJsonTree(anchors))
    }
    val req = Request.Builder()
        .url("${bizBaseUrl.trimEnd('/')}/clawcloud/api/workflows/$workflowId/anchors")
        .patch(body.toString().toRequestBody(jsonMediaType))
        .addHeader("token", token)
        .build()
    executeBizCall(req, SaveWorkflowResult::class.java)
}
