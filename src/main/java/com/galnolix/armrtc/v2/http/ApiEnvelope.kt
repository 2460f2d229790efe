package com.galnolix.armrtc.v2.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Body of every PLEX REST reply: `{"code":0,"message":"ok","request_id":"…","data":{…}}`.
 */
@Serializable
internal data class ApiEnvelope<T>(
    val code: Int = 0,
    val message: String? = null,
    @SerialName("request_id") val requestId: String? = null,
    val data: T? = null,
)
