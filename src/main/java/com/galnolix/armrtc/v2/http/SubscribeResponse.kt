/*
 * Serializable reply whose keys subscribe_id and answer_sdp map to a subscription id and its
 * answer SDP.
 */
package com.galnolix.armrtc.v2.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SubscribeResponse(
    @SerialName("subscribe_id") val subscribeId: String,
    @SerialName("answer_sdp") val answerSdp: String
)
