/*
 * Location mocking service with a two-argument shortcut, a defaulted full overload and an enable
 * switch.
 */
package com.galnolix.armrtc.v2.innerapi

import android.os.SystemClock

interface ILocationService {
    fun remoteLocationMock(latitude: Double, longitude: Double)
    /**
     * A call with only latitude and longitude picks the two-parameter overload, since Kotlin
     * prefers candidates needing no defaults.
     */
    fun remoteLocationMock(
        latitude: Double, longitude: Double, altitude: Double = 0.0,
        bearing: Float = 0f, accuracy: Float = 0f, speed: Float = 0f,
        time: Long = System.currentTimeMillis(), elapsedRealtimeNanos: Long = SystemClock.elapsedRealtimeNanos(), satellites: Int = 0
    )

    fun enableLocationService(enable: Boolean)
}
