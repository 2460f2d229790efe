/*
 * Builds an ordered list of quality steps that starts with the target. Without a custom quality,
 * three fallbacks cap the fps and bitrate levels at 3, 2 and 1 and raise the resolution level to
 * at least 2, 3 and 4. distinct drops repeats, so a target that is already at those limits yields
 * fewer steps.
 */
package com.galnolix.armrtc.v2.session

object AdaptiveQualityProfiles {
    fun from(target: StreamQualityProfile): List<StreamQualityProfile> {
        val steps = mutableListOf(target)
        if (target.customQuality == null) {
            steps += StreamQualityProfile(
                fpsLevel = minOf(target.fpsLevel, 3),
                bitrateLevel = minOf(target.bitrateLevel, 3),
                resolutionLevel = maxOf(target.resolutionLevel, 2)
            )
            steps += StreamQualityProfile(
                fpsLevel = minOf(target.fpsLevel, 2),
                bitrateLevel = minOf(target.bitrateLevel, 2),
                resolutionLevel = maxOf(target.resolutionLevel, 3)
            )
            steps += StreamQualityProfile(
                fpsLevel = minOf(target.fpsLevel, 1),
                bitrateLevel = minOf(target.bitrateLevel, 1),
                resolutionLevel = maxOf(target.resolutionLevel, 4)
            )
        }
        return steps.distinct()
    }
}
