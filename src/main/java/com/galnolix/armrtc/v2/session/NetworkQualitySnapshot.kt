/*
 * Holds one stats reading; the controller diffs the counters of consecutive snapshots.
 */
package com.galnolix.armrtc.v2.session

data class NetworkQualitySnapshot(
    val rttMs: Int,
    val packetsReceived: Long?,
    val packetsLost: Long?,
    val framesReceived: Long?,
    val jitterMs: Double?
)
