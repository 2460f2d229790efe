// Stand-in for WebRTC's RtpReceiver (native-backed in io.github.webrtc-sdk:android).
package org.webrtc;

public class RtpReceiver {
    private final String id;
    private final MediaStreamTrack track;
    private volatile double jitterBufferMinimumDelay;

    RtpReceiver(String id, MediaStreamTrack track) {
        this.id = id;
        this.track = track;
    }

    public String id() {
        return id;
    }

    public MediaStreamTrack track() {
        return track;
    }

    public void setJitterBufferMinimumDelay(double delaySeconds) {
        // Only stored; WebRTC passes it to the native receiver.
        jitterBufferMinimumDelay = delaySeconds;
    }
}
