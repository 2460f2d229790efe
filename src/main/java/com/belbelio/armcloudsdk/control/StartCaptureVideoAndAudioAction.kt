/*
 * Forwards the three capture flags unchanged to the given control's captureVideoAndAudio.
 */
package com.belbelio.armcloudsdk.control

internal object StartCaptureVideoAndAudioAction : (TencentCloudControlImpl, Boolean, Boolean, Boolean) -> Unit{
    override fun invoke(
        control: TencentCloudControlImpl,
        video: Boolean,
        audio: Boolean,
        encoding: Boolean
    ) {
        control.captureVideoAndAudio(video, audio, encoding)
    }
}
