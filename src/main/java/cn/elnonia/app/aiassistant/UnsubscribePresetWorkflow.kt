/*
 * Cancels a preset workflow subscription with a DELETE to the same path used for subscribing, and
 * sends no body. It returns nothing, so success is simply the absence of a BizApiException. That
 * exception is raised for a non-2xx status or for a body code other than 0 or 200.
 */
package cn.elnonia.app.aiassistant

import cn.elnonia.app.workshop.review.BizApiException
import com.google.gson.JsonObject
import okhttp3.Request

/**
 * 取消订阅预设工作流（DELETE biz `/clawcloud/api/workflows/{id}/subscribe`）。
 */
@Throws(BizApiException::class)
suspend fun unsubscribePresetWorkflowRequest(
    bizBaseUrl: String,
    presetId: Long,
    clawcloudToken: String,
) {
    val url = bizBaseUrl.trimEnd('/') + "/clawcloud/api/workflows/$presetId/subscribe"
    val request = Request.Builder()
        .url(url)
        .delete()
        .addHeader("token", clawcloudToken)
        .build()
    AiChatClient.bizHttpClient.newCall(request).execute().use { response ->
        val responseBody = response.body?.string() ?: ""
        // Unlike the subscribe call, an empty or non-JSON 2xx body is accepted: obj is null, so
        // code below is null and the call returns normally.
        val obj = runCatching {
            AiChatClient.gson.fromJson(responseBody, JsonObject::class.java)
        }.getOrNull()
        if (!response.isSuccessful) {
            // On failure the code falls back to "UNKNOWN", and the message falls back to the first
            // 200 characters of the raw body.
            val code = obj?.get("code")?.takeUnless { it.isJsonNull }?.asString ?: "UNKNOWN"
            val msg = obj?.get("msg")?.takeUnless { it.isJsonNull }?.asString
                ?: obj?.get("message")?.takeUnless { it.isJsonNull }?.asString
                ?: responseBody.take(200)
            throw BizApiException(response.code, code, msg)
        }
        val code = obj?.get("code")?.takeUnless { it.isJsonNull }?.asInt
        if (code != null && code != 0 && code != 200) {
            val msg = obj?.get("msg")?.takeUnless { it.isJsonNull }?.asString
                ?: obj?.get("message")?.takeUnless { it.isJsonNull }?.asString
                ?: ""
            throw BizApiException(response.code, code.toString(), msg)
        }
    }
}
