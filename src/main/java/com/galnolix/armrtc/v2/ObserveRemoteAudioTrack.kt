/*
 * Forwards each remote audio track emission, null included, to a RemoteAudioTrackCollector,
 * suspending while collection runs.
 */
package com.galnolix.armrtc.v2

import com.galnolix.armrtc.v2.rtc.PeerConnectionManager
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.observeRemoteAudioTrack(pc: PeerConnectionManager, client: ArmRtc2Client) {
    pc.remoteAudioTrack.collect(RemoteAudioTrackCollector(client))
}
