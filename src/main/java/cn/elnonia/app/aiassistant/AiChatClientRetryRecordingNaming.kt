/*
 * Asks the server to rerun AI naming for one recording. It posts an empty JSON object, throws on
 * an error status, and returns the retry_accepted flag from the JSON reply.
 */
package cn.elnonia.app.aiassistant

import android.util.Log

import com.google.gson.JsonObject

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** 调 BFF 重新触发录制文件 AI 标题；返回服务端是否接受重试。 */
internal suspend fun retryRecordingNamingRequest(
    bizBaseUrl: String,
    recordingId: Long,
    token: String,
): Boolean = withContext(Dispatchers.IO) {
    // Building through HttpUrl makes toHttpUrl throw IllegalArgumentException on a malformed base
    // URL before any request is sent.
    val url = bizBaseUrl
        .trimEnd('/')
        .toHttpUrl()
        .newBuilder()
        .addPathSegments("clawcloud/api/recordings/$recordingId/naming/retry")
        .build()
    val request = Request.Builder()
        .url(url)
        .post("{}".toRequestBody(AiChatClient.jsonMediaType))
        .addHeader("token", token)
        .build()
    AiChatClient.bizHttpClient.newCall(request).execute().use { resp ->
        val text = resp.body?.string().orEmpty()
        Log.d("AiChatClient", "retryRecordingNaming response: recording_id=$recordingId HTTP ${resp.code}")
        // 202 Accepted 也视为成功
        if (!resp.isSuccessful && resp.code != 202) {
            throw IOException("HTTP ${resp.code}")
        }
        // A body that parses to null, such as an empty reply, throws IOException; a body that is
        // not valid JSON makes Gson throw its own parse exception.
        val parsed = AiChatClient.gson.fromJson(text, JsonObject::class.java)
            ?: throw IOException("重试响应不是 JSON")
        // A missing or JSON-null retry_accepted counts as false.
        parsed.get("retry_accepted")?.takeIf { !it.isJsonNull }?.asBoolean ?: false
    }
}
