// Stand-in for org.sylevan, the package-renamed WebRTC inside the Tencent Cloud Render SDK (not served, native).
// Its Buffer, I420Buffer and TextureBuffer are WebRTC's, inherited.
package org.sylevan;

public class VideoFrame extends org.webrtc.VideoFrame {
    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        super(buffer, rotation, timestampNs);
    }
}
