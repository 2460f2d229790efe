// Stand-in for WebRTC's RtpTransceiver (native-backed in io.github.webrtc-sdk:android).
package org.webrtc;

import java.util.Collections;
import java.util.List;

public class RtpTransceiver {
    public enum RtpTransceiverDirection { SEND_RECV, SEND_ONLY, RECV_ONLY, INACTIVE, STOPPED }

    public static final class RtpTransceiverInit {
        private final RtpTransceiverDirection direction;
        private final List<String> streamIds;

        public RtpTransceiverInit() {
            this(RtpTransceiverDirection.SEND_RECV);
        }

        public RtpTransceiverInit(RtpTransceiverDirection direction) {
            this(direction, Collections.emptyList());
        }

        public RtpTransceiverInit(RtpTransceiverDirection direction, List<String> streamIds) {
            this.direction = direction;
            this.streamIds = streamIds;
        }
    }

    final String mid;
    final MediaStreamTrack.MediaType mediaType;
    private final RtpTransceiverDirection direction;
    private final RtpSender sender;
    volatile RtpReceiver receiver;

    RtpTransceiver(String mid, MediaStreamTrack.MediaType mediaType, RtpTransceiverDirection direction, RtpSender sender) {
        this.mid = mid;
        this.mediaType = mediaType;
        this.direction = direction;
        this.sender = sender;
        // The receiver starts with a null track here, while WebRTC's receiver of a transceiver
        // holds a remote track of its media type from the start.
        this.receiver = new RtpReceiver("receiver-" + mid, null);
    }

    RtpTransceiver(String mid, MediaStreamTrack.MediaType mediaType, RtpTransceiverInit init) {
        this(mid, mediaType, init.direction, new RtpSender("sender-" + mid, null));
    }

    public String getMid() {
        return mid;
    }

    public MediaStreamTrack.MediaType getMediaType() {
        return mediaType;
    }

    public RtpTransceiverDirection getDirection() {
        return direction;
    }

    public RtpSender getSender() {
        return sender;
    }

    public RtpReceiver getReceiver() {
        return receiver;
    }
}
