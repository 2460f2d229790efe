/*
 * Callback carrying a full mocked location fix: coordinates, heading, accuracy, speed and
 * timestamps.
 */
package com.galnolix.armrtc.v2.innerapi

interface ILocationListener {
    fun setRemoteLocationMock(
        latitude: Double,
        longitude: Double,
        altitude: Double,
        bearing: Float,
        accuracy: Float,
        speed: Float,
        time: Long,
        elapsedRealtimeNanos: Long
    )
}
