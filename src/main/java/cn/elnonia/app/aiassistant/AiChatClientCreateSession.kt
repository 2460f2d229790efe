/*
 * Opens a cloud-phone session by POSTing the device, device node and agent ids as JSON to the
 * bffBaseUrl host, on the IO dispatcher, and returns the sessionId string from the reply.
 */
package cn.elnonia.app.aiassistant

import com.google.gson.JsonObject
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun AiChatClient.createSessionRequest(
    bffBaseUrl: String,
    token: String,
    deviceId: String?,
    deviceNodeId: String?,
    agentId: String?
): String = withContext(Dispatchers.IO) {
    // A null id is added as a JSON null rather than left out, so all three keys are always in the
    // body.
    val body = JsonObject().apply {
        addProperty("deviceId", deviceId)
        addProperty("deviceNodeId", deviceNodeId)
        addProperty("agentId", agentId)
    }.toString()

    val request = Request.Builder()
        .url("${bffBaseUrl.trimEnd('/')}/api/cloud-phone/sessions")
        .post(body.toRequestBody(jsonMediaType))
        .addHeader("token", token)
        .build()

    bizHttpClient.newCall(request).execute().use { resp ->
        val text = resp.body?.string().orEmpty()
        if (!resp.isSuccessful) {
            throw IOException("HTTP ${resp.code}: ${text.take(200)}")
        }
        val json = gson.fromJson(text, JsonObject::class.java)
        // A missing, JSON-null or blank sessionId counts as failure and throws with the first 200
        // characters of the body.
        json.get("sessionId")?.takeIf { !it.isJsonNull }?.asString?.takeIf { it.isNotBlank() }
            ?: throw IOException(text.take(200))
    }
}
