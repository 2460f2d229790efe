package com.galnolix.armrtc.v2.admin

import com.galnolix.armrtc.v2.http.HttpClientFactory
import com.galnolix.armrtc.v2.http.awaitResponse
import java.io.IOException
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * PLEX admin REST: switches what a cloud phone's camera and microphone are fed from.
 *
 * `PUT {baseUrl}/admin/instances/{instanceCode}/inject-mode` with HTTP Basic credentials and body
 * `{"active_mode":"virtual"}`; any 2xx reply is success.
 */
class InjectModeApi(
    private val credentials: AdminCredentials,
    private val httpClient: OkHttpClient = HttpClientFactory.get(),
) {
    /** @throws AdminApiException when the call fails or the server refuses it */
    suspend fun setInjectMode(instanceCode: String, mode: InjectMode) {
        val body = buildJsonObject { put("active_mode", mode.raw) }.toString()
        val request = Request.Builder()
            .url("${credentials.baseUrl.trimEnd('/')}/admin/instances/$instanceCode/inject-mode")
            .header("Authorization", Credentials.basic(credentials.username, credentials.password))
            .put(body.toRequestBody("application/json".toMediaType()))
            .build()
        val response = try {
            httpClient.newCall(request).awaitResponse()
        } catch (e: IOException) {
            throw AdminApiException(PHASE, null, e.message.orEmpty(), e)
        }
        response.use {
            if (!it.isSuccessful) throw AdminApiException(PHASE, it.code, it.body?.string().orEmpty().take(200))
        }
    }

    private companion object {
        const val PHASE = "setInjectMode"
    }
}
