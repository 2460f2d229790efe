/*
 * Creates a microphone AudioSource with echo cancellation, noise suppression and auto gain control
 * enabled, and an enabled AudioTrack on it. start reuses an existing track. close disposes the
 * track, then the source, and clears both so start can run again.
 */
package com.galnolix.armrtc.v2.publish

import com.galnolix.armrtc.v2.util.ArmLogUtil
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnectionFactory

/**
 * 麦克风采集封装。
 * 使用开启 echoCancellation/noiseSuppression/autoGainControl 的 constraints 调用
 * PeerConnectionFactory.createAudioSource。
 */
internal class MicCapture(
    private val factory: PeerConnectionFactory,
) {

    private var audioSource: AudioSource? = null
    var audioTrack: AudioTrack? = null
        private set

    fun start(): AudioTrack {
        // A repeated start returns the same track without creating a second source.
        audioTrack?.let {
            ArmLogUtil.w(TAG, "start: already started, returning existing track")
            return it
        }

        // All three processing options are mandatory constraints with the value "true".
        val constraints = MediaConstraints().apply {
            mandatory.add(MediaConstraints.KeyValuePair("googEchoCancellation", "true"))
            mandatory.add(MediaConstraints.KeyValuePair("googNoiseSuppression", "true"))
            mandatory.add(MediaConstraints.KeyValuePair("googAutoGainControl", "true"))
        }
        val src = factory.createAudioSource(constraints).apply {
            audioSource = this
        }
        val track = factory.createAudioTrack(TRACK_ID, src)
        track.setEnabled(true)
        audioTrack = track
        return track
    }

    fun close() {
        // The track is disposed before the source it reads from, and runCatching lets the source
        // still be released if the track's dispose throws.
        runCatching { audioTrack?.dispose() }
        runCatching { audioSource?.dispose() }
        audioTrack = null
        audioSource = null
        ArmLogUtil.d(TAG, "closed")
    }

    companion object {
        const val TAG = "MicCapture"
        private const val TRACK_ID = "ARDAMSa-virtual"
    }
}
