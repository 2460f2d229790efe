package com.galnolix.armrtc.v2

import com.galnolix.armrtc.v2.innerapi.ICloudControl
import com.galnolix.armrtc.v2.rtc.PeerConnectionManager
import com.galnolix.armrtc.v2.rtc.TextureViewRenderer
import com.galnolix.armrtc.v2.session.NetworkQualitySnapshot
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class ArmRtc2Client : ICloudControl {

    private companion object {
        /** Sensor types driven by a shake: accelerometer, gyroscope and gravity. */
        val SHAKE_SENSOR_TYPES = arrayOf("acceleration", "gyroscope", "gravity")
    }

    /** Fetches stats through the wrapper's getStatsAsync and resumes with the resulting snapshot. */
    private suspend fun fetchNetworkQualitySnapshot(pcm: PeerConnectionManager): NetworkQualitySnapshot =
        suspendCancellableCoroutine { cont ->
            pcm.getStatsAsync { snapshot: NetworkQualitySnapshot ->
                if (cont.isActive) cont.resume(snapshot)
            }
        }

    // --- Video rotation ---
    /**
     * True when the parent and the video differ in orientation (one landscape, the other not);
     * false if any size is not positive.
     */
    private fun shouldRotateVideoForDevice(videoWidth: Int, videoHeight: Int, parentWidth: Int, parentHeight: Int): Boolean {
        if (videoWidth <= 0 || videoHeight <= 0) return false
        if (parentWidth <= 0 || parentHeight <= 0) return false
        // A square parent or video counts as not landscape, so a square video in a landscape
        // parent needs rotation.
        val screenLandscape = parentWidth > parentHeight
        val videoLandscape = videoWidth > videoHeight
        // For example, a 720x1280 video in a 1920x1080 parent gives landscape != portrait, so this
        // returns true.
        return screenLandscape != videoLandscape
    }

    /**
     * Delegates to the two-argument overload with null as the second argument.
     */
    fun attachRenderer(renderer: TextureViewRenderer) = attachRenderer(renderer, null)
}
