/*
 * Carries a virtual publish source's screen size, frame rate, bitrates and codec names, mapped by
 * kotlinx.serialization to snake_case keys.
 */
package com.galnolix.armrtc.v2.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails if any key is missing.
 */
@Serializable
data class VirtualPublishSourceMetadata(
    @SerialName("screen_width") val screenWidth: Int,
    @SerialName("screen_height") val screenHeight: Int,
    @SerialName("video_fps") val videoFps: Int,
    @SerialName("video_bitrate_kbps") val videoBitrateKbps: Int,
    @SerialName("audio_bitrate_kbps") val audioBitrateKbps: Int,
    @SerialName("video_codec") val videoCodec: String,
    @SerialName("audio_codec") val audioCodec: String
)
