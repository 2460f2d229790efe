package com.galnolix.sdk.core

/** The phone and join time of the running stream, for the rtcMonitor report. */
object RtcMonitorData {
    var padCode: String = ""
    var joinRoomTime: Long = 0L
}

typealias RoomInfo = RtcMonitorData
