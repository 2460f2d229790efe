package com.galnolix.armrtc.v2.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request for one virtual-publish session.
 */
@Serializable
data class VirtualPublishSessionRequest(
    @SerialName("rtc_uid")
    val rtcUid: String,
    val sdp: String? = null,
    val source: VirtualPublishSourceMetadata? = null
)
