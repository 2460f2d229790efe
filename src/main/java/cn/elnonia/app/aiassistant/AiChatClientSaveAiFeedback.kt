/*
 * Sends the user's feedback on one AI Q&A as a JSON POST to the feedback endpoint on the business
 * host, using the token header. It builds the body, then the request, then runs the call on the IO
 * dispatcher. Any exception is caught, logged and returned as a failed Result, so callers never
 * see a throw.
 */
package cn.elnonia.app.aiassistant

import android.util.Log
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 保存用户对一条 AI 问答的反馈。
 *
 * 契约：
 *   POST /clawcloud/api/ai/feedback
 *
 * 责任边界：
 *   - 问答 id 与 feedbackType 必发；eventId / feedbackReason / followupQaId 为空白时不发送
 *   - 失败静默（只记录日志，以 Result 返回）
 */

internal suspend fun AiChatClient.saveAiFeedbackRequest(
    bizBaseUrl: String,
    token: String,
    eventId: String?,
    qaId: String,
    feedbackType: String,
    feedbackReason: String?,
    followupQaId: String?,
): Result<Int> = withContext(Dispatchers.IO) {
    // Only thrown exceptions become failures. A non-2xx response is logged with its status code
    // and still returns success.
    runCatching {
        val body = JsonObject().apply {
            if (!eventId.isNullOrBlank()) addProperty("eventId", eventId)
            addProperty("qa_id", qaId)
            addProperty("feedbackType", feedbackType)
            if (!feedbackReason.isNullOrBlank()) addProperty("feedbackReason", feedbackReason)
            if (!followupQaId.isNullOrBlank()) addProperty("followupQaId", followupQaId)
        }.toString()
        val req = Request.Builder()
            .url("${bizBaseUrl.trimEnd('/')}/clawcloud/api/ai/feedback")
            .post(body.toRequestBody(jsonMediaType))
            .addHeader("token", token)
            .build()
        bizHttpClient.newCall(req).execute().use { resp ->
            Log.i("AiChatClient", "ai/feedback -> ${resp.code}$qaId type=$feedbackType")
        }
    }.onFailure { Log.w("AiChatClient", "ai/feedback 失败: ${it.message}") }
}
