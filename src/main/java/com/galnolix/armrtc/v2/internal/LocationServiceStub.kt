/*
 * Implements ILocationService as a single object in which every call has no effect beyond handing
 * ArmLogUtil.w a message that echoes its arguments. It keeps no state, so the calls may come in
 * any order or be repeated.
 */
package com.galnolix.armrtc.v2.internal

import com.galnolix.armrtc.v2.innerapi.ILocationService
import com.galnolix.armrtc.v2.util.ArmLogUtil

/**
 * ILocationService 的 stub：定位相关能力不支持，仅记录日志。
 */
object LocationServiceStub : ILocationService {
    private const val TAG = "LocationStub"

    override fun enableLocationService(isOpen: Boolean) {
        ArmLogUtil.w(TAG, "enableLocationService($isOpen) not supported, no-op")
    }

    override fun remoteLocationMock(latitude: Double, longitude: Double) {
        ArmLogUtil.w(TAG, "remoteLocationMock(lat=$latitude,lng=$longitude) not supported, no-op")
    }

    /**
     * The message leaves out time and elapsedRealtimeNanos; the other seven arguments are echoed.
     */
    override fun remoteLocationMock(
        latitude: Double, longitude: Double, altitude: Double,
        bearing: Float, accuracy: Float, speed: Float,
        time: Long, elapsedRealtimeNanos: Long, satellites: Int,
    ) {
        ArmLogUtil.w(
            TAG,
            "remoteLocationMock(lat=$latitude,lng=$longitude,alt=$altitude,bearing=$bearing," +
                "acc=$accuracy,speed=$speed,sats=$satellites) not supported, no-op",
        )
    }
}
