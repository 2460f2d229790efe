/*
 * Subscribes the caller to a preset workflow by POSTing an empty JSON object to the biz service,
 * authenticated through the token header, and turns the reply into a WorkflowSubscriptionItem. A
 * non-2xx status, or a body-level code other than 0 or 200, becomes a BizApiException. The item is
 * read from "data" when that is an object, and from the whole body otherwise.
 */
package cn.elnonia.app.aiassistant

import cn.elnonia.app.workshop.review.BizApiException
import cn.elnonia.app.workshop.workflow.WorkflowSubscriptionItem
import com.google.gson.JsonObject
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 订阅一个预设工作流（POST biz `/clawcloud/api/workflows/{id}/subscribe`）。
 */
@Throws(BizApiException::class)
suspend fun subscribePresetWorkflowRequest(
    bizBaseUrl: String,
    presetId: Long,
    clawcloudToken: String,
): WorkflowSubscriptionItem {
    val url = bizBaseUrl.trimEnd('/') + "/clawcloud/api/workflows/$presetId/subscribe"
    val body = "{}".toRequestBody(AiChatClient.jsonMediaType)
    val request = Request.Builder()
        .url(url)
        .post(body)
        .addHeader("token", clawcloudToken)
        .build()
    return AiChatClient.bizHttpClient.newCall(request).execute().use { response ->
        val responseBody = response.body?.string() ?: ""
        // A body that is not valid JSON yields null here instead of throwing, so the error paths
        // below can still fall back to the raw text.
        val obj = runCatching {
            AiChatClient.gson.fromJson(responseBody, JsonObject::class.java)
        }.getOrNull()
        if (!response.isSuccessful) {
            val code = obj?.get("code")?.takeUnless { it.isJsonNull }?.asString ?: "UNKNOWN"
            val msg = obj?.get("msg")?.takeUnless { it.isJsonNull }?.asString
                ?: obj?.get("message")?.takeUnless { it.isJsonNull }?.asString
                ?: responseBody.take(200)
            throw BizApiException(response.code, code, msg)
        }
        // A 2xx reply whose body cannot be parsed is reported with status -1 and its first 200
        // characters.
        if (obj == null) throw BizApiException(-1, "UNKNOWN", responseBody.take(200))
        val code = obj.get("code")?.takeUnless { it.isJsonNull }?.asInt
        // A missing code counts as success, as do 0 and 200; for example {"code":40001,"msg":"x"}
        // throws with code "40001" and message "x".
        if (code != null && code != 0 && code != 200) {
            val msg = obj.get("msg")?.takeUnless { it.isJsonNull }?.asString
                ?: obj.get("message")?.takeUnless { it.isJsonNull }?.asString
                ?: ""
            throw BizApiException(response.code, code.toString(), msg)
        }
        val dataEl = obj.get("data")
        val dataObj = if (dataEl != null && dataEl.isJsonObject) dataEl.asJsonObject else obj
        // If Gson yields null, an item with only presetWorkflowId set is returned.
        AiChatClient.gson.fromJson(dataObj, WorkflowSubscriptionItem::class.java)
            ?: WorkflowSubscriptionItem(presetWorkflowId = presetId)
    }
}
