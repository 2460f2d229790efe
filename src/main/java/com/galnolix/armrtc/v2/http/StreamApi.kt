/*
 * Sends stream control calls for one instance (start, stop, subscribe, unsubscribe and the virtual
 * publish session) as JSON over HTTP with a bearer token, and decodes replies wrapped in an
 * envelope of code, message, data and requestId. Each public suspend method builds its body, then
 * picks one of three helpers that differ only in how they treat an empty body or absent data. All
 * three go through requestRaw, which fetches a valid token and, on an auth failure, refreshes it
 * and retries exactly once. unsubscribeKeepalive instead uses the current token snapshot with no
 * refresh.
 */
package com.galnolix.armrtc.v2.http

import com.galnolix.armrtc.v2.CustomStreamQuality
import com.galnolix.armrtc.v2.auth.TokenManager
import com.galnolix.armrtc.v2.auth.TokenRefreshReason
import com.galnolix.armrtc.v2.util.ArmLogUtil
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import okhttp3.OkHttpClient

/**
 * 视频流编排 API
 */
internal class StreamApi(
    private val tokenManager: TokenManager,
    httpClient: OkHttpClient = HttpClientFactory.get(),
    private val plexHttp: PlexHttpClient = PlexHttpClient(httpClient),
    private val json: Json = DEFAULT_JSON,
) {
    companion object {
        private const val TAG = "StreamApi"
        private const val INSTANCES = "instances"

        /**
         * ignoreUnknownKeys lets the envelope and response types decode even when the server adds
         * fields they do not declare.
         */
        val DEFAULT_JSON: Json = Json {
            ignoreUnknownKeys = true
        }
    }

    /**
     * 启动视频流
     */
    suspend fun startStream(
        instanceId: String,
        fpsLevel: Int,
        bitrateLevel: Int,
        resolutionLevel: Int = 1,
        customQuality: CustomStreamQuality? = null,
    ): StreamStartResponse? {
        // The three levels are sent as strings, while the custom quality fields stay null when
        // customQuality is null.
        val body = json.encodeToString(
            StreamStartRequest.serializer(),
            StreamStartRequest(
                streamingFpsLevel = fpsLevel.toString(),
                streamingBitrateLevel = bitrateLevel.toString(),
                streamingResolutionLevel = resolutionLevel.toString(),
                streamingFps = customQuality?.fps,
                streamingBitrateKbps = customQuality?.bitrateKbps,
                streamingResolutionScale = customQuality?.resolutionScale,
            ),
        )
        // Uses the lenient helper, so a blank reply body or an envelope with null data yields null
        // instead of an exception.
        return requestJsonOrNull(
            method = "POST",
            path = "/$INSTANCES/$instanceId/stream/start",
            body = body,
            responseSerializer = StreamStartResponse.serializer(),
        )
    }

    /**
     * 停止视频流
     */
    suspend fun stopStream(instanceId: String) {
        // An empty JSON object is sent as the POST body, and a blank or undecodable reply still
        // counts as success.
        requestNoData(
            method = "POST",
            path = "/$INSTANCES/$instanceId/stream/stop",
            body = "{}",
        )
    }

    /**
     * 订阅视频流
     */
    suspend fun subscribe(
        instanceId: String,
        sdp: String,
        streamId: String = "screen",
    ): SubscribeResponse {
        // Unlike startStream, subscribe requires data in the reply: a success code without data
        // throws HttpException with statusCode -2.
        val body = json.encodeToString(
            SubscribeRequest.serializer(),
            SubscribeRequest(streamId = streamId, sdp = sdp),
        )
        return requestJson(
            method = "POST",
            path = "/$INSTANCES/$instanceId/stream/subscribe",
            body = body,
            responseSerializer = SubscribeResponse.serializer(),
        )
    }

    /**
     * 取消订阅视频流
     */
    suspend fun unsubscribe(
        instanceId: String,
        subscribeId: String,
    ) {
        // DELETE carries no body; the subscribe id is part of the path.
        requestNoData(
            method = "DELETE",
            path = "/$INSTANCES/$instanceId/stream/subscribe/$subscribeId",
            body = null,
        )
    }

    /**
     * Fire-and-forget variant of unsubscribe: it is not suspending, reads the token snapshot as
     * is, and never calls getValidAccess or forceRefresh, so an expired token is not renewed here.
     */
    fun unsubscribeKeepalive(
        instanceId: String,
        subscribeId: String,
    ) {
        val snapshot = tokenManager.snapshot
        val token = snapshot.token
        // A null or blank token skips the call and only logs a warning, so callers get no
        // exception.
        if (token.isNullOrBlank()) {
            ArmLogUtil.w(TAG, "unsubscribeKeepalive skipped (no token)")
            return
        }
        val url = buildUrl(snapshot.baseUrl, "/$INSTANCES/$instanceId/stream/subscribe/$subscribeId")
        plexHttp.executeKeepalive(
            method = "DELETE",
            url = url,
            authHeader = "Bearer $token",
        )
    }

    /**
     * 解析 VIRTUAL 模式虚拟推流会话
     */
    suspend fun virtualPublishSession(
        instanceId: String,
        rtcUid: String,
        sdp: String? = null,
        source: VirtualPublishSourceMetadata? = null,
    ): VirtualPublishSessionResponse {
        val body = json.encodeToString(
            VirtualPublishSessionRequest.serializer(),
            VirtualPublishSessionRequest(
                rtcUid = rtcUid,
                sdp = sdp,
                source = source,
            ),
        )
        return requestJson(
            method = "POST",
            path = "/$INSTANCES/$instanceId/stream/virtual/publish-session",
            body = body,
            responseSerializer = VirtualPublishSessionResponse.serializer(),
        )
    }

    /**
     * Strict decode path: requestRaw, then decodeEnvelope (which throws on bad JSON or a
     * non-success code), then data must be non-null.
     */
    private suspend fun <T> requestJson(
        method: String,
        path: String,
        body: String?,
        responseSerializer: KSerializer<T>,
    ): T {
        val raw = requestRaw(method, path, body)
        val envelope = decodeEnvelope(method, path, raw, responseSerializer)
        // 成功码下缺 data 字段视为数据不完整，抛出异常。
        return envelope.data ?: throw HttpException(
            statusCode = -2,
            userMessage = "服务返回数据不完整，请稍后重试",
            serverMessage = "empty data field for $method $path: code=${envelope.code} message=${envelope.message}",
            requestId = envelope.requestId,
            rawBodyPreview = raw.take(200),
        )
    }

    /**
     * 允许 `data` 为 null；响应体为空时直接返回 null。
     */
    private suspend fun <T> requestJsonOrNull(
        method: String,
        path: String,
        body: String?,
        responseSerializer: KSerializer<T>,
    ): T? {
        val raw = requestRaw(method, path, body)
        // Checked before decoding because an empty string is not valid JSON and would otherwise
        // surface as the statusCode -1 deserialize error.
        if (raw.isBlank()) return null
        val envelope = decodeEnvelope(method, path, raw, responseSerializer)
        return envelope.data
    }

    /**
     * 无 data 成功（如 stop）：body 为空视为成功，否则解析 envelope 校验业务码即可，不要求
     * data 字段；envelope 解析失败时也视为成功。
     */
    private suspend fun requestNoData(
        method: String,
        path: String,
        body: String?,
    ) {
        val raw = requestRaw(method, path, body)
        if (raw.isBlank()) return
        // 用 JsonElement 才能容忍 `data` 省略/null/任意形状；这里只想看一眼 code 是否成功。
        val envelope = runCatching {
            json.decodeFromString(ApiEnvelope.serializer(JsonElement.serializer()), raw)
        }.getOrNull() ?: return
        // Only a decodable envelope with a non-success code fails here; its data is never read.
        if (!PlexApiErrorMapper.isSuccessCode(envelope.code)) {
            throw businessFailure(method, path, raw, envelope.code, envelope.message, envelope.requestId)
        }
    }

    /**
     * Shared by requestJson and requestJsonOrNull. Decoding errors become HttpException with
     * statusCode -1 and the first 200 characters of the body, and a decoded envelope whose code is
     * not a success code becomes a business failure.
     */
    private fun <T> decodeEnvelope(
        method: String,
        path: String,
        raw: String,
        responseSerializer: KSerializer<T>,
    ): ApiEnvelope<T> {
        val envelope = try {
            json.decodeFromString(ApiEnvelope.serializer(responseSerializer), raw)
        } catch (e: SerializationException) {
            throw HttpException(
                statusCode = -1,
                userMessage = "服务响应异常，请稍后重试",
                cause = e,
                serverMessage = "deserialize failed for $method $path: ${e.message}",
                rawBodyPreview = raw.take(200),
            )
        }
        if (!PlexApiErrorMapper.isSuccessCode(envelope.code)) {
            throw businessFailure(method, path, raw, envelope.code, envelope.message, envelope.requestId)
        }
        return envelope
    }

    /**
     * Maps the envelope fields through PlexApiErrorMapper and logs them, falling back to the raw
     * business code in the log when the mapped one is null.
     */
    private fun businessFailure(
        method: String,
        path: String,
        raw: String,
        businessCode: Int,
        serverMessage: String?,
        requestId: String?,
    ): HttpException {
        val mapped = PlexApiErrorMapper.fromEnvelope(
            businessCode = businessCode,
            serverMessage = serverMessage,
            requestId = requestId,
        )
        ArmLogUtil.w(
            TAG,
            "$method $path business failure code=${mapped.businessCode ?: businessCode} " +
                "serverMessage=${mapped.serverMessage?.take(200)} requestId=${mapped.requestId}",
        )
        // statusCode 200 marks an error carried inside a successful HTTP reply, which separates it
        // from the -1, -2 and 401 errors raised elsewhere in this class.
        return HttpException(
            statusCode = 200,
            userMessage = mapped.userMessage,
            businessCode = mapped.businessCode,
            serverMessage = mapped.serverMessage,
            requestId = mapped.requestId,
            rawBodyPreview = raw.take(200),
        )
    }

    private suspend fun requestRaw(
        method: String,
        path: String,
        body: String?,
    ): String {
        // The base URL comes from the same snapshot as the token, so each request pairs a token
        // with the host it was issued for.
        val snapshot = tokenManager.getValidAccess(TokenRefreshReason.Http)
        val token = snapshot.token
            ?: throw HttpException(
                statusCode = 401,
                userMessage = "登录凭证缺失，请重新登录",
                serverMessage = "Missing access token",
            )

        val url = buildUrl(snapshot.baseUrl, path)
        try {
            // On success the method returns here; the refresh and retry code below runs only after
            // the catch block lets an auth failure through.
            return plexHttp.execute(method, url, body, "Bearer $token")
        } catch (e: HttpException) {
            // 40101 业务码或无业务码的 HTTP 401：作废当前 token，强制刷新后重试一次
            val shouldRefreshAndRetry =
                e.businessCode == 40101 ||
                    (e.businessCode == null && e.statusCode == 401)
            // Any other HttpException, and any exception of another type, propagates with no
            // retry.
            if (!shouldRefreshAndRetry) {
                throw e
            }

            ArmLogUtil.w(
                TAG,
                "$method $path got http=${e.statusCode} businessCode=${e.businessCode}, refreshing token and retry once",
            )
            // Marks the rejected token invalid before forceRefresh, so the refresh does not hand
            // the same token back.
            tokenManager.invalidate(token)
        }

        // Single retry: an exception from the second execute propagates as is, so a token that is
        // still rejected cannot cause a loop.
        val refreshed = tokenManager.forceRefresh(TokenRefreshReason.Unauthorized)
        val refreshedToken = refreshed.token
            ?: throw HttpException(
                statusCode = 401,
                userMessage = "登录凭证刷新失败，请重新登录",
                serverMessage = "Missing access token after refresh",
            )
        // The URL is rebuilt because the refreshed snapshot may carry a different baseUrl.
        val retryUrl = buildUrl(refreshed.baseUrl, path)
        return plexHttp.execute(method, retryUrl, body, "Bearer $refreshedToken")
    }

    private fun buildUrl(
        baseUrl: String,
        path: String,
    ): String {
        // trimEnd strips every trailing slash. For example, baseUrl "host/v2//" becomes "host/v2",
        // and path "instances/a" gives "host/v2/instances/a", the same result as "/instances/a".
        val trimmedBase = baseUrl.trimEnd('/')
        return if (path.startsWith("/")) {
            "$trimmedBase$path"
        } else {
            "$trimmedBase/$path"
        }
    }
}
