package com.galnolix.armrtc.v2.admin

import java.io.IOException

/**
 * Thrown when an admin API phase fails. [httpStatus] is null when no HTTP response was
 * received (reported as "network" in the message).
 */
class AdminApiException(
    val phase: String,
    val httpStatus: Int?,
    val detail: String,
    cause: Throwable? = null,
) : IOException("$phase failed: ${httpStatus ?: "network"} $detail", cause)
