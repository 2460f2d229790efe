package com.galnolix.armrtc.v2.http

import com.galnolix.armrtc.v2.def.ErrorCode
import java.io.IOException

/**
 * A failed PLEX request. [statusCode] is the HTTP status, 200 for a business failure inside a
 * successful response, or a negative local code: -1 undecodable body, -2 missing data, -3 network.
 * [message] is the text for the user.
 */
class HttpException(
    val statusCode: Int,
    val userMessage: String,
    val businessCode: Int? = null,
    val serverMessage: String? = null,
    val requestId: String? = null,
    val rawBodyPreview: String? = null,
    cause: Throwable? = null,
) : IOException(userMessage, cause)

/** The player error code reported to IPlayerListener.onError for this failure. */
fun HttpException.toPlayerErrorCode(): Int = when {
    businessCode != null -> businessCode
    statusCode == 401 -> ErrorCode.ERROR_PLEX_INVALID_CREDENTIALS
    statusCode == 403 -> ErrorCode.ERROR_PLEX_PERMISSION_DENIED
    statusCode == 404 -> ErrorCode.ERROR_PLEX_RESOURCE_NOT_FOUND
    statusCode == 409 -> ErrorCode.ERROR_PLEX_CONFLICT
    statusCode == 422 -> ErrorCode.ERROR_PLEX_VALIDATION
    statusCode >= 500 -> ErrorCode.ERROR_PLEX_INTERNAL
    else -> ErrorCode.ERROR_START_GENERAL
}
