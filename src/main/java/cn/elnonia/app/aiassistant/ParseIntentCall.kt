/*
 * Builds an intent-parse request from the user's text and optional context ids, POSTs it with the
 * token header through the shared AiChatClient HTTP client, and maps the JSON reply into an
 * IntentParseResult. A non-2xx status becomes an IOException with the status code and at most the
 * first 200 characters of the reply body.
 */
package cn.elnonia.app.aiassistant

import android.util.Log
import com.google.gson.JsonObject
import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** 意图解析 POST */
internal class ParseIntentCall(
    private val bizBaseUrl: String,
    private val token: String,
    private val userInput: String,
    private val instanceId: String?,
    private val sessionId: String?,
    private val msgId: String?,
    private val qaId: String?,
) {
    @Throws(IOException::class)
    suspend operator fun invoke(): IntentParseResult {
        val body =
            JsonObject().also { o ->
                o.addProperty("user_input", userInput)
                // Ids that are null or only whitespace are left out of the body. For example, an
                // instanceId of "  " sends no instance_id key at all, not an empty one.
                if (!instanceId.isNullOrBlank()) {
                    o.addProperty("instance_id", instanceId)
                }
                if (!sessionId.isNullOrBlank()) {
                    o.addProperty("sessionId", sessionId)
                }
                if (!msgId.isNullOrBlank()) {
                    o.addProperty("msgId", msgId)
                }
                if (!qaId.isNullOrBlank()) {
                    o.addProperty("qa_id", qaId)
                }
            }
        val json = body.toString()
        val url = bizBaseUrl.trimEnd('/') + "/clawcloud/api/workshop/intent-parse"
        Log.i("AiChatClient", "intent-parse 请求: POST $url payload=$json")
        val request =
            Request.Builder()
                .url(url)
                .post(json.toRequestBody(AiChatClient.jsonMediaType))
                .addHeader("token", token)
                .build()
        AiChatClient.httpClient.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                throw IOException("HTTP ${response.code}: ${text.take(200)}")
            }
            // An empty reply body makes Gson return null, and in that case a default
            // IntentParseResult is returned.
            return AiChatClient.gson.fromJson(text, IntentParseResult::class.java)
                ?: IntentParseResult()
        }
    }
}
