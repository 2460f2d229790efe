/*
 * Passes each remote video track, null included, straight to the client's stream renderer.
 */
package com.galnolix.armrtc.v2

import kotlinx.coroutines.flow.FlowCollector
import org.webrtc.VideoTrack

internal class RemoteVideoTrackCollector(private val client: ArmRtc2Client) : FlowCollector<VideoTrack?> {
    override suspend fun emit(track: VideoTrack?) {
        client.streamRenderer.setVideoTrack(track)
    }
}
