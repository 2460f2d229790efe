/*
 * Holds the decoded JSON reply for a virtual publish session, mapping its snake_case keys onto
 * properties through kotlinx.serialization.
 */
package com.galnolix.armrtc.v2.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a reply missing any key still decodes: room, stream and SFU URL
 * become empty strings and the rest null.
 */
@Serializable
data class VirtualPublishSessionResponse(
    @SerialName("room_id") val roomId: String = "",
    @SerialName("stream_id") val streamId: String = "",
    @SerialName("sfu_url") val sfuUrl: String = "",
    @SerialName("publish_token") val publishToken: String? = null,
    @SerialName("owner_uid") val ownerUid: String? = null,
    @SerialName("owner_epoch") val ownerEpoch: Long? = null,
    @SerialName("lease_ttl_sec") val leaseTtlSec: Long? = null,
    @SerialName("lease_expires_at") val leaseExpiresAt: String? = null,
    @SerialName("answer_sdp") val answerSdp: String? = null
)
