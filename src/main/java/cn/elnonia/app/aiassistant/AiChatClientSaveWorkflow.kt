/*
 * Saves a workflow's success criteria by POSTing them to the save endpoint and maps the reply to a
 * SaveWorkflowResult on the IO dispatcher. Both a non-2xx status and a business code other than 0
 * or 200 throw BizApiException, with stringOf reading the code and message fields.
 */
package cn.elnonia.app.aiassistant

import android.util.Log
import cn.elnonia.app.workshop.review.BizApiException
import cn.elnonia.app.workshop.review.SaveWorkflowResult
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * A missing key or a JSON null gives null. A numeric value comes back as text, so 0 becomes "0".
 */
private fun JsonObject.stringOf(key: String): String? {
    val el = this[key] ?: return null
    return if (el.isJsonNull) null else el.asString
}

@Throws(Exception::class)
internal suspend fun AiChatClient.saveWorkflowRequest(
    bizBaseUrl: String,
    workflowId: Long,
    token: String,
    successCriteria: List<Map<String, Any?>>,
): SaveWorkflowResult = withContext(Dispatchers.IO) {
    val url = "${bizBaseUrl.trimEnd('/')}/clawcloud/api/workflows/$workflowId/save"
    val body = JsonObject().apply {
        add("success_criteria", gson.toJsonTree(successCriteria))
    }.toString()
    val req = Request.Builder()
        .url(url)
        .post(body.toRequestBody(jsonMediaType))
        .addHeader("token", token)
        .build()
    Log.d("AiChatClient", "saveWorkflow request: workflow_id=$workflowId")
    bizHttpClient.newCall(req).execute().use { resp ->
        val bodyStr = resp.body?.string().orEmpty()
        Log.d("AiChatClient", "saveWorkflow response: workflow_id=$workflowId HTTP ${resp.code}")
        if (!resp.isSuccessful) {
            val parsed = runCatching { gson.fromJson(bodyStr, JsonObject::class.java) }.getOrNull()
            // 无 code 时退回 msg 作为错误码
            val code = parsed?.stringOf("code") ?: parsed?.stringOf("msg") ?: "UNKNOWN"
            // The message falls back to "message", then to the first 200 chars of the raw body. A
            // non-JSON body leaves parsed as null, so this ends at the raw body.
            val msg = parsed?.stringOf("msg") ?: parsed?.stringOf("message") ?: bodyStr.take(200)
            throw BizApiException(resp.code, code, msg)
        }
        val parsed = gson.fromJson(bodyStr, JsonObject::class.java)
        val bizCode = parsed?.stringOf("code")
        // A reply with no code counts as success, and so does code 0 or 200 given as either a
        // string or a number.
        val okCode = bizCode == null || bizCode == "0" || bizCode == "200"
        if (!okCode) {
            val msg = parsed?.stringOf("msg") ?: parsed?.stringOf("message") ?: bizCode
            throw BizApiException(resp.code, bizCode, msg)
        }
        // 有 data 对象时取 data，否则用整个响应体
        val dataJson = parsed?.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: parsed
        // An empty body parses to null, passes the code check and lands here, giving a result with
        // this workflowId and 0.
        gson.fromJson(dataJson, SaveWorkflowResult::class.java)
            ?: SaveWorkflowResult(workflowId, 0)
    }
}
