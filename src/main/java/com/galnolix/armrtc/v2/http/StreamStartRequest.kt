package com.galnolix.armrtc.v2.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 开流请求参数。
 *
 * `streaming_*_level` 三个字符串字段必填，数值字段可选。
 */
@Serializable
data class StreamStartRequest(
    @SerialName("streaming_fps_level") val streamingFpsLevel: String,
    @SerialName("streaming_bitrate_level") val streamingBitrateLevel: String,
    @SerialName("streaming_resolution_level") val streamingResolutionLevel: String,
    /** 帧率。null = 默认不发字段 */
    @SerialName("streaming_fps") val streamingFps: Int? = null,
    /** 码率 kbps。null = 默认不发字段 */
    @SerialName("streaming_bitrate_kbps") val streamingBitrateKbps: Int? = null,
    /** 分辨率缩放。null = 默认不发字段 */
    @SerialName("streaming_resolution_scale") val streamingResolutionScale: Double? = null,
)
