/*
 * Turns a WebRTC stats report into a network quality snapshot and resumes the waiting coroutine
 * with it. RTT comes from the nominated, succeeded candidate pair, and packet, frame and jitter
 * values come from the first video inbound-rtp entry. Any missing value becomes null, except RTT,
 * which becomes -1.
 */
package com.galnolix.armrtc.v2

import com.galnolix.armrtc.v2.session.NetworkQualitySnapshot
import com.galnolix.armrtc.v2.util.ArmLogUtil
import kotlinx.coroutines.CancellableContinuation
import org.webrtc.RTCStatsReport
import kotlin.coroutines.resume

/**
 * getStats 回调：从已选中的 candidate-pair 取 RTT，从视频 inbound-rtp 取收包/丢包/帧数/抖动，
 * 组装 [NetworkQualitySnapshot] 后恢复 [cont]；report 为 null 时返回 rtt=-1 的空快照。
 */
internal class NetworkStatsCallback(
    private val cont: CancellableContinuation<NetworkQualitySnapshot>,
) : (RTCStatsReport?) -> Unit {
    override fun invoke(report: RTCStatsReport?) {
        // The isActive check skips resuming a coroutine that is no longer waiting, such as one
        // already cancelled.
        if (report == null) {
            if (cont.isActive) cont.resume(NetworkQualitySnapshot(-1, null, null, null, null))
            return
        }
        val candidatePair = report.statsMap.values.firstOrNull { stat ->
            stat.type == "candidate-pair" &&
                stat.members["nominated"] == true &&
                stat.members["state"] == "succeeded"
        }
        val rttSec = candidatePair?.members?.get("currentRoundTripTime") as? Number
        // Stats report seconds, so 0.0456 s times 1000 gives 45.6, which toInt truncates to 45 ms.
        // A missing pair or a non-numeric value gives -1.
        val rttMs = rttSec?.toDouble()?.times(1000)?.toInt() ?: -1

        // Matches on either kind or mediaType, so a report that uses either field name is
        // recognised as video.
        val videoInbound = report.statsMap.values.firstOrNull { stat ->
            stat.type == "inbound-rtp" &&
                (stat.members["kind"] == "video" || stat.members["mediaType"] == "video")
        }
        val jitterSec = videoInbound?.members?.get("jitter") as? Number
        val jitterMs = jitterSec?.toDouble()?.times(1000.0)
        val result = NetworkQualitySnapshot(
            rttMs,
            (videoInbound?.members?.get("packetsReceived") as? Number)?.toLong(),
            (videoInbound?.members?.get("packetsLost") as? Number)?.toLong(),
            (videoInbound?.members?.get("framesReceived") as? Number)?.toLong(),
            jitterMs,
        )

        // framesDecoded, framesDropped, totalDecodeTime and totalProcessingDelay are only logged
        // and are not kept in the snapshot.
        ArmLogUtil.d(
            "ArmRtc2Client",
            "inboundVideoStats rttMs=$rttMs packetsReceived=${result.packetsReceived} " +
                "packetsLost=${result.packetsLost} framesReceived=${result.framesReceived} " +
                "framesDecoded=${videoInbound?.members?.get("framesDecoded")} " +
                "framesDropped=${videoInbound?.members?.get("framesDropped")} " +
                "jitterMs=$jitterMs " +
                "totalDecodeTime=${videoInbound?.members?.get("totalDecodeTime")} " +
                "totalProcessingDelay=${videoInbound?.members?.get("totalProcessingDelay")}",
        )

        if (cont.isActive) cont.resume(result)
    }
}
