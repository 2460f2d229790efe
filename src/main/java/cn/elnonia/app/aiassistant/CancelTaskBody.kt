/*
 * Deletes a task by calling bizHttpClient directly, reads the response body once and logs its
 * first 200 characters. A successful call returns nothing. Any non-2xx status becomes a
 * BizApiException that carries the HTTP code plus a business code and message parsed from the
 * body.
 */
package cn.elnonia.app.aiassistant

import android.util.Log

import cn.elnonia.app.workshop.review.BizApiException

import com.google.gson.JsonObject

import okhttp3.Request

/**
 * DELETE /clawcloud/api/tasks/{id} — 取消任务；非 2xx 抛
 * [BizApiException]。
 */
internal fun cancelTaskRequest(bizBaseUrl: String, taskId: Long, token: String) {
    val request = Request.Builder()
        .url("${bizBaseUrl.trimEnd('/')}/clawcloud/api/tasks/$taskId")
        .delete()
        .addHeader("token", token)
        .build()
    AiChatClient.bizHttpClient.newCall(request).execute().use { response ->
        val bodyText = response.body?.string().orEmpty()
        Log.d("AiChatClient", "cancelTask taskId=$taskId http=${response.code} body=${bodyText.take(200)}")
        if (!response.isSuccessful) {
            // If the body is not JSON, runCatching yields null. Then bizCode becomes UNKNOWN, and
            // the message falls back from msg to message to the truncated raw body.
            val parsed = runCatching {
                AiChatClient.gson.fromJson(bodyText, JsonObject::class.java)
            }.getOrNull()
            val bizCode = parsed?.get("code")?.takeIf { !it.isJsonNull }?.asString ?: "UNKNOWN"
            val bizMsg = parsed?.get("msg")?.takeIf { !it.isJsonNull }?.asString
                ?: parsed?.get("message")?.takeIf { !it.isJsonNull }?.asString
                ?: bodyText.take(200)
            throw BizApiException(response.code, bizCode, bizMsg)
        }
    }
}
