// Stand-in for WebRTC's DataChannel (native-backed in io.github.webrtc-sdk:android). The app's
// control messages go over its RTC WebSocket, so the stand-in peer never opens a channel.
package org.webrtc;

public class DataChannel {
    private final String label;

    DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
