/*
 * Groups bitrate, frame rate and resolution, each held as a string.
 */
package com.belbelio.armcloudsdk.net.questdto

data class VideoStream(
    val bitrate: String,
    val frameRate: String,
    val resolution: String
)
