package com.galnolix.armrtc.v2.bean

/**
 * A position in degrees.
 */
data class LocationInfo(
    val latitude: Double,
    val longitude: Double,
)
