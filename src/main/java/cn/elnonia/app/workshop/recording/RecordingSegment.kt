package cn.elnonia.app.workshop.recording

import com.google.gson.annotations.SerializedName

/**
 * 录制片段。
 */
data class RecordingSegment(
    @SerializedName("segment_id") val segmentId: Int,
    @SerializedName("started_ts") val startedTs: Long,
    @SerializedName("ended_ts") val endedTs: Long,
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("orientation") val orientation: String,
)
