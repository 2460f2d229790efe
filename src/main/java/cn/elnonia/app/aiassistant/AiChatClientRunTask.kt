/*
 * Starts a workflow run on the given instances and returns the parsed run result. The HTTP status
 * is checked first, then the business code in the JSON body. A failing code becomes
 * BizApiException with a user-facing message, and the result is read from data or from the root
 * object.
 */
package cn.elnonia.app.aiassistant

import android.util.Log

import cn.elnonia.app.workshop.review.BizApiException

import com.google.gson.JsonObject

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** 任务执行：POST /clawcloud/api/tasks/run。 */
internal suspend fun runTaskRequest(
    bizBaseUrl: String,
    token: String,
    workflowId: Long,
    instanceIds: List<String>,
    params: Map<String, Any?>,
    triggerType: Int,
): RunTaskResult = withContext(Dispatchers.IO) {
    // Built as a JsonObject so that params values keep their own types through toJsonTree, while
    // workflowId and triggerType are added as numbers.
    val bodyJson = JsonObject().apply {
        addProperty("workflowId", workflowId)
        add("instanceIds", AiChatClient.gson.toJsonTree(instanceIds))
        add("params", AiChatClient.gson.toJsonTree(params))
        addProperty("triggerType", triggerType)
    }.toString()
    Log.d("AiChatClient", "runTask request: $bodyJson")
    val request = Request.Builder()
        .url(bizBaseUrl.trimEnd('/') + "/clawcloud/api/tasks/run")
        .post(bodyJson.toRequestBody(AiChatClient.jsonMediaType))
        .addHeader("token", token)
        .build()
    AiChatClient.bizHttpClient.newCall(request).execute().use { resp ->
        val text = resp.body?.string().orEmpty()
        Log.d("AiChatClient", "runTask response: ${text.take(500)}")
        if (!resp.isSuccessful) {
            throw IOException("HTTP ${resp.code}: ${text.take(200)}")
        }
        val root = AiChatClient.gson.fromJson(text, JsonObject::class.java)
        // 业务码：0 或 200 视为成功
        val code = root.get("code")?.takeIf { !it.isJsonNull }?.asInt
        // A missing code counts as success. For example, code 500 fails here, and the message
        // comes from msg, then message, then the first 200 characters of the body.
        if (code != null && code != 0 && code != 200) {
            val msg = root.get("msg")?.takeIf { !it.isJsonNull }?.asString
                ?: root.get("message")?.takeIf { !it.isJsonNull }?.asString
                ?: text.take(200)
            Log.w("AiChatClient", "$code msg=$msg (workflowId=$workflowId instanceIds=$instanceIds)")
            // Only WORKFLOW_NOT_READY is replaced with a prompt to finish and save the template;
            // any other msg is shown to the user unchanged.
            val userMessage = if (msg == "WORKFLOW_NOT_READY") {
                "模板尚未完成编排，请先编辑并保存后再执行"
            } else {
                msg
            }
            throw BizApiException(code, msg, userMessage)
        }
        // 结果可能包在 data 里，也可能直接在根对象上
        val dataObj = root.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: root
        val result = AiChatClient.gson.fromJson(dataObj, RunTaskResult::class.java)
            ?: throw IOException("BFF 未返回 batch_id/task_ids: ${text.take(200)}")
        Log.d(
            "AiChatClient",
            "runTask parsed: taskIds=${result.taskIds} _camel=${result._taskIdsCamel}" +
                "${result._id} resolved=${result.resolvedTaskIds}",
        )
        result
    }
}
