/*
 * Implements the location service by packing coordinates into a LocationDto, nesting its JSON in a
 * map tagged sdkLocation, and wrapping that map as an eventSdk SimulationDto sent through
 * MessageControl. Enabling or disabling only updates the shared session flag, and disabling also
 * stops LocationMonitor. The two-argument mock sends nothing when locationMode is 0 and records
 * the position in session state; the full mock sends directly, with neither step.
 */
package com.galnolix.sdk.util

import android.os.SystemClock
import com.belbelio.armcloudsdk.bean.LocationInfo
import com.belbelio.armcloudsdk.config.SdkConfig
import com.belbelio.armcloudsdk.control.MessageControl
import com.belbelio.armcloudsdk.dto.LocationDto
import com.belbelio.armcloudsdk.dto.SimulationDto
import com.belbelio.armcloudsdk.innerapi.ILocationService
import com.blankj.utilcode.util.GsonUtils
import java.util.HashMap

class LocationSender:ILocationService {
    override fun enableLocationService(enable: Boolean) {
        SdkConfig.Session.locationEnabled = enable
        if (!enable) {
            LocationMonitor.stop()
        }
    }

    override fun remoteLocationMock(latitude: Double, longitude: Double) {
        if (SdkConfig.Session.locationMode == 0) {
            SdkLog.d("VolcanoCloudControlImpl", "手动发送定位失败， 当前定位模式：locationMode: ${SdkConfig.Session.locationMode}")
            return
        }
        SdkConfig.Session.locationInfo = LocationInfo(latitude, longitude)
        sendLocation(latitude, longitude)
    }

    override fun remoteLocationMock(
        latitude: Double,
        longitude: Double,
        altitude: Double,
        accuracy: Float,
        bearing: Float,
        speed: Float,
        timestamp: Long,
        elapsedRealtimeNanos: Long,
        verticalAccuracyMeters: Int
    ) {
        sendLocation(
            latitude = latitude,
            longitude = longitude,
            altitude = altitude,
            accuracy = accuracy,
            bearing = bearing,
            speed = speed,
            timestamp = timestamp,
            elapsedRealtimeNanos = elapsedRealtimeNanos,
            verticalAccuracyMeters = verticalAccuracyMeters
        )
    }

    /**
     * Omitted fields default to 0; the time comes from the wall clock and elapsedRealtimeNanos
     * from the clock counting since boot, both read at the call.
     */
    private fun sendLocation(
        latitude: Double,
        longitude: Double,
        altitude: Double = 0.0,
        accuracy: Float = 0F,
        bearing: Float = 0F,
        speed: Float = 0F,
        timestamp: Long = System.currentTimeMillis(),
        elapsedRealtimeNanos: Long = SystemClock.elapsedRealtimeNanos(),
        verticalAccuracyMeters : Int = 0
    ) {
        val location = LocationDto(
            latitude = latitude,
            longitude = longitude,
            altitude = altitude,
            accuracy = accuracy,
            bearing = bearing,
            speed = speed,
            time = timestamp,
            elapsedRealtimeNanos = elapsedRealtimeNanos,
            satellites = verticalAccuracyMeters
        )
        val locationParam: MutableMap<String, String> = HashMap()
        locationParam["type"] = "sdkLocation"
        // The payload is encoded in layers: the LocationDto JSON becomes a string inside the map,
        // the map's JSON becomes a string in the content field, and the whole SimulationDto is
        // then serialised once more.
        locationParam["content"] = GsonUtils.toJson(location)
        val data = SimulationDto(touchType = "eventSdk", content = GsonUtils.toJson(locationParam))
        // The same JSON goes out twice, once with only the message argument and once on the
        // session's message channel.
        MessageControl.sendMessage(message = GsonUtils.toJson(data))
        MessageControl.sendMessage(SdkConfig.Session.messageChannel, GsonUtils.toJson(data))
    }
}
