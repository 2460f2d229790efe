/*
 * Function object that passes the open, video-push and audio-push flags, in that order, unchanged
 * to impl.captureVideoAndAudio.
 */
package com.belbelio.armcloudsdk.control

internal object VolcanoCaptureVideoAndAudioReference :
    (VolcanoCloudControlImpl, Boolean, Boolean, Boolean) -> Unit {
    override fun invoke(impl: VolcanoCloudControlImpl, isOpen: Boolean, videoPush: Boolean, audioPush: Boolean) {
        impl.captureVideoAndAudio(isOpen, videoPush, audioPush)
    }
}
