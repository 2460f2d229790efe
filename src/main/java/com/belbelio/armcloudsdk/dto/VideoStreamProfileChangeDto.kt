package com.belbelio.armcloudsdk.dto

/**
 * A video stream profile change from [from] to [to].
 */
data class VideoStreamProfileChangeDto(
    val code: Int,
    val from: String,
    val to: String,
)
