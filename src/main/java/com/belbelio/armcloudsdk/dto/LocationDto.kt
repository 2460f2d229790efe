/*
 * Immutable location fix with Double coordinates, Float bearing, accuracy and speed, Long
 * timestamps and a satellite count.
 */
package com.belbelio.armcloudsdk.dto

data class LocationDto(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val bearing: Float,
    val accuracy: Float,
    val speed: Float,
    val time: Long,
    val elapsedRealtimeNanos: Long,
    val satellites: Int
)
