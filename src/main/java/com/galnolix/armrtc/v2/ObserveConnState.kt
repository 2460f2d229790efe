/*
 * Feeds every peer-connection state into a StreamConnStateCollector bound to this scope,
 * suspending while collection runs.
 */
package com.galnolix.armrtc.v2

import com.galnolix.armrtc.v2.rtc.PeerConnectionManager
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.observeConnState(pc: PeerConnectionManager, client: ArmRtc2Client) {
    pc.connectionState.collect(StreamConnStateCollector(client, this))
}
