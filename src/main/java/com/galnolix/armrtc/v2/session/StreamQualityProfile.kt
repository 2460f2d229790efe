/*
 * Groups fps, bitrate and resolution levels with an optional custom quality that is null when
 * omitted.
 */
package com.galnolix.armrtc.v2.session

import com.galnolix.armrtc.v2.CustomStreamQuality

data class StreamQualityProfile(
    val fpsLevel: Int,
    val bitrateLevel: Int,
    val resolutionLevel: Int,
    val customQuality: CustomStreamQuality? = null,
)
