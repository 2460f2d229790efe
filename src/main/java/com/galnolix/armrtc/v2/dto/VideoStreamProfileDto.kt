package com.galnolix.armrtc.v2.dto

/**
 * A stream quality as the ids of its definition (resolution), frame rate and bitrate.
 */
data class VideoStreamProfileDto(
    val definition: Int,
    val frameRate: Int,
    val bitrate: Int,
)
