// Stand-in for WebRTC's RtpSender (native-backed in io.github.webrtc-sdk:android): keeps the track
// it sends and its send parameters (one encoding).
package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;

public class RtpSender {
    private final String id;
    private volatile MediaStreamTrack track;
    private RtpParameters parameters = new RtpParameters("0", RtpParameters.DegradationPreference.BALANCED,
            null, Collections.emptyList(), new ArrayList<>(Collections.singletonList(new RtpParameters.Encoding(null, true, 1.0))),
            Collections.emptyList());

    RtpSender(String id, MediaStreamTrack track) {
        this.id = id;
        this.track = track;
    }

    public String id() {
        return id;
    }

    public MediaStreamTrack track() {
        return track;
    }

    public boolean setTrack(MediaStreamTrack track, boolean takeOwnership) {
        // Always true and takeOwnership is ignored; WebRTC returns the native result and disposes
        // a replaced track it owns.
        this.track = track;
        return true;
    }

    public synchronized RtpParameters getParameters() {
        return parameters;
    }

    public synchronized boolean setParameters(RtpParameters parameters) {
        this.parameters = parameters;
        return true;
    }
}
