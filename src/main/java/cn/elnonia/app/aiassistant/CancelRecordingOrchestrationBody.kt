/*
 * Builds the cancel request for one recording and returns the result of executeBizCall as an
 * untyped JsonObject, so callers must read its fields themselves.
 */
package cn.elnonia.app.aiassistant

import com.google.gson.JsonObject

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * POST /clawcloud/api/recordings/{id}/cancel：
 * Body `{}`，走取消专用的 HttpClient。
 */
internal fun cancelRecordingOrchestrationRequest(bizBaseUrl: String, recordingId: Long, token: String): JsonObject {
    // A trailing slash on bizBaseUrl is trimmed so the joined path never has a double slash.
    val request = Request.Builder()
        .url("${bizBaseUrl.trimEnd('/')}/clawcloud/api/recordings/$recordingId/cancel")
        .post("{}".toRequestBody(AiChatClient.jsonMediaType))
        .addHeader("token", token)
        .build()
    return AiChatClient.executeBizCall(request, JsonObject::class.java, AiChatClient.cancelHttpClient)
}
