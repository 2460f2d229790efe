/*
 * Discards a recording's draft by POSTing an empty JSON object to its discard-draft endpoint and
 * returns the reply as a raw JsonObject.
 */
package cn.elnonia.app.aiassistant

import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun AiChatClient.discardRecordingDraftRequest(bizBaseUrl: String, recordingId: Long, token: String): JsonObject =
    withContext(Dispatchers.IO) {
        val req = Request.Builder()
            .url("${bizBaseUrl.trimEnd('/')}/clawcloud/api/recordings/$recordingId/discard-draft")
            .post("{}".toRequestBody(jsonMediaType))
            .addHeader("token", token)
            .build()
        // cancelHttpClient is passed to executeBizCall here instead of its default client.
        executeBizCall(req, JsonObject::class.java, cancelHttpClient)
    }
