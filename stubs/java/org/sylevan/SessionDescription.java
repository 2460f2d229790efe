// Stand-in for org.sylevan, the package-renamed WebRTC inside the Tencent Cloud Render SDK (not served, native).
package org.sylevan;

public class SessionDescription extends org.webrtc.SessionDescription {
    public SessionDescription(Type type, String description) {
        super(type, description);
    }
}
