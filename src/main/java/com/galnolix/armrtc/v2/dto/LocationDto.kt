/*
 * An immutable location record with doubles for position and altitude, floats for bearing,
 * accuracy and speed, two long timestamps, and a satellite count.
 */
package com.galnolix.armrtc.v2.dto

data class LocationDto(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val bearing: Float,
    val accuracy: Float,
    val speed: Float,
    val time: Long,
    val elapsedRealtimeNanos: Long,
    val satellites:Int,
)
