package cn.elnonia.app.aiassistant

import cn.elnonia.app.workshop.review.BizApiException
import com.google.gson.JsonObject
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 更新已有任务队列模板（PATCH biz `/clawcloud/api/queue-templates/{id}`）。
 *
 * 只传非 null 的字段——`name` / [workflowIds] / [onStepFailure] 都是可选的。
 *
 * 请求交由 [AiChatClient.executeQueueOp] 执行。
 *
 * @param templateId     要改的队列模板 id
 * @param clawcloudToken 当前登录用户的 clawcloud token
 * @param name           新名字；null 表示不改
 * @param workflowIds    新成员 id 序列；null 表示不改
 * @param onStepFailure  新失败策略；null 表示不改
 */
@Throws(BizApiException::class)
suspend fun updateQueueTemplateRequest(
    bizBaseUrl: String,
    templateId: Long,
    clawcloudToken: String,
    name: String?,
    workflowIds: List<Long>?,
    onStepFailure: String?,
) {
    val url = bizBaseUrl.trimEnd('/') + "/clawcloud/api/queue-templates/$templateId"
    val payload = JsonObject().apply {
        if (name != null) addProperty("name", name)
        if (workflowIds != null) add("workflowIds", AiChatClient.gson.toJsonTree(workflowIds))
        if (onStepFailure != null) addProperty("onStepFailure", onStepFailure)
    }.toString()
    val body = payload.toRequestBody(AiChatClient.jsonMediaType)
    val request = Request.Builder()
        .url(url)
        .patch(body)
        .addHeader("token", clawcloudToken)
        .build()
    AiChatClient.executeQueueOp(request)
}
