/*
 * Serializable error body whose code, message and request id (JSON key request_id) all default to
 * null.
 */
package com.galnolix.armrtc.v2.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class PlexErrorEnvelope(
    val code: Int? = null,
    val message: String? = null,
    @SerialName("request_id") val requestId: String? = null,
)
