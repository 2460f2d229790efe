/*
 * Deletes a workflow with an authenticated DELETE on the IO dispatcher, returning nothing on
 * success and turning a non-2xx reply into a BizApiException built from the error body.
 */
package cn.elnonia.app.aiassistant

import cn.elnonia.app.workshop.review.BizApiException
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

suspend fun AiChatClient.deleteWorkflowRequest(bizBaseUrl: String, workflowId: Long, token: String) {
    withContext(Dispatchers.IO) {
        val req = Request.Builder()
            .url("${bizBaseUrl.trimEnd('/')}/clawcloud/api/workflows/$workflowId")
            .delete()
            .addHeader("token", token)
            .build()
        bizHttpClient.newCall(req).execute().use { resp ->
            val body = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) {
                // runCatching stops a non-JSON error body from hiding the HTTP failure: obj
                // becomes null and the fallbacks below apply, giving code "UNKNOWN".
                val obj = runCatching { gson.fromJson(body, JsonObject::class.java) }.getOrNull()
                val code = obj?.get("code")?.takeIf { !it.isJsonNull }?.asString ?: "UNKNOWN"
                // The message falls back from msg to message to the first 200 characters of the
                // raw body.
                val msg = obj?.get("msg")?.takeIf { !it.isJsonNull }?.asString
                    ?: obj?.get("message")?.takeIf { !it.isJsonNull }?.asString
                    ?: body.take(200)
                throw BizApiException(resp.code, code, msg)
            }
        }
    }
}
