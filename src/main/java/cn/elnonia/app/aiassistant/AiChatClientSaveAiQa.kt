/*
 * Saves a user question, both raw and masked, by POSTing a JSON body to the QA save endpoint with
 * the token header. The work runs on the IO dispatcher inside runCatching, so network or
 * request-building errors are logged and returned as a failed Result instead of thrown. The
 * response itself is only logged by its status code.
 */
package cn.elnonia.app.aiassistant

import android.util.Log
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 保存用户原始输入（脱敏前/后双保存）。
 *
 * 契约：
 *   POST /clawcloud/api/ai/qa/save
 *   body: { qa_id*, sessionId*, msgId*, question_raw*, question_masked*, questionLength*, isVoice*, clientType*,
 *           appVersion?, channel?, deviceId?, cloudPhoneId?, entryPage?, entryPos? }
 *
 * 失败静默（只记录日志，以 Result 返回）。
 */

internal suspend fun AiChatClient.saveAiQaRequest(
    bizBaseUrl: String,
    token: String,
    qaId: String,
    sessionId: String?,
    msgId: String?,
    questionRaw: String,
    questionMasked: String?,
    isVoice: Boolean,
    clientType: String,
    appVersion: String?,
    channel: String?,
    deviceId: String?,
    cloudPhoneId: Int?,
    entryPage: String?,
    entryPos: String?,
): Result<Int> = withContext(Dispatchers.IO) {
    runCatching {
        val body = JsonObject().apply {
            addProperty("qa_id", qaId)
            // The keys sessionId, msgId and question_masked are always written. A null value is
            // added as JSON null, so the key still appears in the body.
            addProperty("sessionId", sessionId)
            addProperty("msgId", msgId)
            addProperty("question_raw", questionRaw)
            addProperty("question_masked", questionMasked)
            // The length counts UTF-16 chars of the raw text, not the masked one, so "你好" gives 2.
            addProperty("questionLength", questionRaw.length)
            addProperty("isVoice", isVoice)
            addProperty("clientType", clientType)
            // Optional strings are dropped when null or blank, so "  " is omitted. By contrast,
            // cloudPhoneId is dropped only when null, so 0 is still sent.
            if (!appVersion.isNullOrBlank()) addProperty("appVersion", appVersion)
            if (!channel.isNullOrBlank()) addProperty("channel", channel)
            if (!deviceId.isNullOrBlank()) addProperty("deviceId", deviceId)
            if (cloudPhoneId != null) addProperty("cloudPhoneId", cloudPhoneId)
            if (!entryPage.isNullOrBlank()) addProperty("entryPage", entryPage)
            if (!entryPos.isNullOrBlank()) addProperty("entryPos", entryPos)
        }.toString()
        val req = Request.Builder()
            .url("${bizBaseUrl.trimEnd('/')}/clawcloud/api/ai/qa/save")
            .post(body.toRequestBody(jsonMediaType))
            .addHeader("token", token)
            .build()
        bizHttpClient.newCall(req).execute().use { resp ->
            Log.i("AiChatClient", "${resp.code}$qaId")
        }
    }.onFailure { Log.w("AiChatClient", "${it.message}") }
}
