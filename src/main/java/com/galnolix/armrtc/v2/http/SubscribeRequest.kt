/*
 * Serializable pairing of a stream id and SDP text; the id is serialized under the key stream_id.
 */
package com.galnolix.armrtc.v2.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SubscribeRequest(
    @SerialName("stream_id") val streamId: String,
    val sdp: String
)
