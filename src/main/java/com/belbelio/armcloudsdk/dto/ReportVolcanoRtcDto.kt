/*
 * Bundles a report's type with nine Long values for server request, room join, link, total,
 * creation and first-frame times.
 */
package com.belbelio.armcloudsdk.dto

data class ReportVolcanoRtcDto(
    val type: String,
    val questServerTime: Long,
    val joinRoomTime: Long,
    val rtcLinkTime: Long,
    val totalTime: Long,
    val createTime: Long,
    val questServerSuccessTime: Long,
    val startJoinRoomTime: Long,
    val joinRoomSuccessTime: Long,
    val firstFrameTime: Long
)
