/*
 * Immutable holder pairing a room token with its room code and app ID.
 */
package com.belbelio.armcloudsdk.dto

data class VolcanoRtcRomDto(
    val roomToken: String,
    val roomCode: String,
    val appId: String,
)
