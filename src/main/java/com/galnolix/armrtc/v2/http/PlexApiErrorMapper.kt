package com.galnolix.armrtc.v2.http

import com.galnolix.armrtc.v2.def.ErrorCode
import kotlinx.serialization.json.Json

/**
 * Turns PLEX failures (HTTP status or envelope business code) into what the user is shown.
 */
internal object PlexApiErrorMapper {

    data class MappedError(
        val userMessage: String,
        val businessCode: Int?,
        val serverMessage: String?,
        val requestId: String?,
    )

    private val json = Json { ignoreUnknownKeys = true }

    /** 0 and 200 are the success codes of the envelope. */
    fun isSuccessCode(code: Int): Boolean = code == 0 || code == 200

    /** A non-2xx reply; its body may hold an error envelope. */
    fun fromHttp(httpCode: Int, body: String): MappedError {
        val envelope = runCatching { json.decodeFromString(PlexErrorEnvelope.serializer(), body) }.getOrNull()
        val businessCode = envelope?.code?.takeIf { !isSuccessCode(it) }
        return MappedError(
            userMessage = messageFor(businessCode ?: httpCode * 100),
            businessCode = businessCode,
            serverMessage = envelope?.message ?: body.take(200).ifBlank { null },
            requestId = envelope?.requestId,
        )
    }

    /** A 2xx reply whose envelope carries a failure code. */
    fun fromEnvelope(businessCode: Int, serverMessage: String?, requestId: String?): MappedError =
        MappedError(messageFor(businessCode), businessCode, serverMessage, requestId)

    private fun messageFor(code: Int): String = when (code) {
        ErrorCode.ERROR_PLEX_DEVICE_OFFLINE, ErrorCode.ERROR_PLEX_INSTANCE_OFFLINE -> "云机不在线，请稍后重试"
        ErrorCode.ERROR_PLEX_INVALID_CREDENTIALS, ErrorCode.ERROR_PLEX_TOKEN_EXPIRED,
        ErrorCode.ERROR_PLEX_INVALID_TOKEN -> "登录凭证已失效，请重新进入"
        ErrorCode.ERROR_PLEX_PERMISSION_DENIED -> "没有访问该云机的权限"
        ErrorCode.ERROR_PLEX_RESOURCE_NOT_FOUND -> "云机不存在"
        ErrorCode.ERROR_PLEX_CONFLICT -> "云机正忙，请稍后重试"
        ErrorCode.ERROR_PLEX_VALIDATION -> "请求参数错误"
        else -> if (code >= ErrorCode.ERROR_PLEX_INTERNAL) "服务异常，请稍后重试" else "请求失败，请稍后重试"
    }
}
