/*
 * Applies the client's mute setting to each new remote audio track and attaches it to the audio
 * sink, detaching on null.
 */
package com.galnolix.armrtc.v2

import com.galnolix.armrtc.v2.util.ArmLogUtil
import kotlinx.coroutines.flow.FlowCollector
import org.webrtc.AudioTrack

internal class RemoteAudioTrackCollector(
    private val client: ArmRtc2Client,
) : FlowCollector<AudioTrack?> {
    override suspend fun emit(track: AudioTrack?) {
        track?.apply {
            // Enabled is the inverse of muted, so a muted client gets the track disabled.
            setEnabled(!client.remoteAudioMuted)
            ArmLogUtil.d("ArmRtc2Client", "remote audio track attached: muted=${client.remoteAudioMuted}")
        }
        if (track != null) {
            client.remoteAudioSink.attach(track)
        } else {
            client.remoteAudioSink.detach()
        }
    }
}
