/*
 * Reads a recording's draft status with an authenticated GET on the IO dispatcher and returns the
 * body as a JsonObject, logging the HTTP code and recording id of each reply.
 */
package cn.elnonia.app.aiassistant

import android.util.Log
import com.google.gson.JsonObject
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

suspend fun AiChatClient.fetchDraftStatusRequest(bizBaseUrl: String, recordingId: Long, token: String): JsonObject =
    withContext(Dispatchers.IO) {
        val url = bizBaseUrl.trimEnd(*charArrayOf()).toHttpUrl().newBuilder()
            .addPathSegments("clawcloud/api/recordings/$recordingId/draft-status")
            .build()
        val req = Request.Builder().url(url)
            .get()
            .addHeader("token", token)
            .build()
        bizHttpClient.newCall(req).execute().use { resp ->
            val body = resp.body?.string().orEmpty()
            Log.d("AiChatClient", "fetchDraftStatus response: HTTP ${resp.code}, recording_id=$recordingId")
            // A non-2xx reply throws an IOException carrying only the status code, not the body.
            if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
            // A body that Gson parses to null, such as an empty one, throws with its first 200
            // characters.
            gson.fromJson(body, JsonObject::class.java)
                ?: throw IOException(body.take(200))
        }
    }
