// Stand-in for WebRTC's AudioSource (native-backed in io.github.webrtc-sdk:android).
package org.webrtc;

public class AudioSource {
    public void dispose() {
    }
}
