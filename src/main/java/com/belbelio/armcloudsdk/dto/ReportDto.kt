/*
 * Bundles a report's type and a String latency with fourteen Long values, mostly named as timings
 * or steps.
 */
package com.belbelio.armcloudsdk.dto

/**
 * As a data class, reports with equal values compare equal, and copy() replaces chosen fields.
 */
data class ReportDto(
    val type: String,
    val questServerTime: Long,
    val wsSuccessTime: Long,
    val joinRoomTime: Long,
    val receivedOffer: Long,
    val sendAnswer: Long,
    val rtcLinkTime: Long,
    val totalTime: Long,
    val latency: String,
    val createTime: Long,
    val token: Long,
    val wsJoinRoom: Long,
    val wsSuccess: Long,
    val rtcSuccess: Long,
    val videoTrack: Long,
    val videoRender: Long
)
