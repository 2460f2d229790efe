/*
 * Groups fps, bitrate and resolution scale, and rejects out-of-range values with
 * IllegalArgumentException at construction.
 */
package com.galnolix.armrtc.v2

/**
 * 自定义推流画质参数。
 */
data class CustomStreamQuality(
    val fps: Int,
    val bitrateKbps: Int,
    val resolutionScale: Double
) {
    /**
     * Also runs for copy(), so copy(fps = 0) throws.
     */
    init {
        require(fps in 1..120) { "fps must be between 1 and 120" }
        require(bitrateKbps in 100..50000) { "bitrateKbps must be between 100 and 50000" }
        require(resolutionScale.isFinite() && resolutionScale in 1.0..16.0) {
            "resolutionScale must be between 1 and 16"
        }
    }
}
