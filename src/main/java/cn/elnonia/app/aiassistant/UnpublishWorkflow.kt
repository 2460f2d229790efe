/*
 * Unpublishes a workflow by sending a PATCH whose JSON body sets visibility to "private",
 * authenticated through the token header. Response parsing and error mapping are delegated to
 * AiChatClient.executeBizCall, which yields the PatchStepResult.
 */
package cn.elnonia.app.aiassistant

import cn.elnonia.app.workshop.review.BizApiException
import cn.elnonia.app.workshop.review.PatchStepResult
import com.google.gson.JsonObject
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 下架已发布的预设工作流（PATCH biz `/clawcloud/api/workflows/{id}`，把
 * `visibility` 改回 `"private"`）。
 *
 * @param workflowId     要下架的工作流 id
 * @param clawcloudToken 当前登录用户的 clawcloud token
 */
@Throws(BizApiException::class)
suspend fun unpublishWorkflowRequest(
    bizBaseUrl: String,
    workflowId: Long,
    clawcloudToken: String,
): PatchStepResult {
    val url = bizBaseUrl.trimEnd('/') + "/clawcloud/api/workflows/$workflowId"
    // The body carries only the visibility field; the workflow id travels in the path.
    val body = JsonObject().apply { addProperty("visibility", "private") }
        .toString().toRequestBody(AiChatClient.jsonMediaType)
    val request = Request.Builder()
        .url(url)
        .patch(body)
        .addHeader("token", clawcloudToken)
        .build()
    return AiChatClient.executeBizCall(request, PatchStepResult::class.java)
}
