package com.galnolix.armrtc.v2.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 开流响应（stream_id 可能缺失或为 null）。
 */
@Serializable
data class StreamStartResponse(
    @SerialName("stream_id") val streamId: String? = null,
)
