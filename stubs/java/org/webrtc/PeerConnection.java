// Stand-in for WebRTC's PeerConnection (native-backed in io.github.webrtc-sdk:android). It plays the
// peer side on the JVM: it writes an SDP offer for its transceivers, gathers one loopback host
// candidate, takes the answer of the (stand-in) stream server, and for every m-section the answer
// sends it opens a remote track; a remote video track then receives a moving I420 test picture
// (size from the answer's "a=framesize:<pt> <w>-<h>", else 720x1280) until close().
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class PeerConnection {
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public static class IceServer {
        public final List<String> urls;

        public IceServer(List<String> urls) {
            this.urls = urls;
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public int audioJitterBufferMaxPackets = 200;
        public boolean audioJitterBufferFastAccelerate;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }

        default void onTrack(RtpTransceiver transceiver) {
        }
    }

    private static final AtomicLong IDS = new AtomicLong();
    private final Observer observer;
    /** The "signaling thread": every observer and SDP callback runs here, as in WebRTC. */
    private final ScheduledExecutorService signaling = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "StandInPeerConnection");
        t.setDaemon(true);
        return t;
    });
    private final List<RtpTransceiver> transceivers = Collections.synchronizedList(new ArrayList<>());
    private final long sessionId = IDS.incrementAndGet();
    private volatile PeerConnectionState state = PeerConnectionState.NEW;
    private volatile SessionDescription local;
    private volatile SessionDescription remote;
    private final AtomicLong framesSent = new AtomicLong();

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public RtpTransceiver addTransceiver(MediaStreamTrack.MediaType mediaType, RtpTransceiver.RtpTransceiverInit init) {
        RtpTransceiver t = new RtpTransceiver(String.valueOf(transceivers.size()), mediaType, init);
        transceivers.add(t);
        return t;
    }

    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        MediaStreamTrack.MediaType type = track instanceof VideoTrack
                ? MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO : MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO;
        String mid = String.valueOf(transceivers.size());
        // The new transceiver is SEND_ONLY in this stub, and streamIds are ignored; WebRTC's
        // addTrack makes a sendrecv transceiver or reuses an unused matching one, so remote media
        // can arrive on it there.
        RtpTransceiver t = new RtpTransceiver(mid, type, RtpTransceiver.RtpTransceiverDirection.SEND_ONLY,
                new RtpSender("sender-" + mid, track));
        transceivers.add(t);
        return t.getSender();
    }

    public List<RtpTransceiver> getTransceivers() {
        return new ArrayList<>(transceivers);
    }

    public List<RtpReceiver> getReceivers() {
        List<RtpReceiver> out = new ArrayList<>();
        for (RtpTransceiver t : getTransceivers()) out.add(t.getReceiver());
        return out;
    }

    public List<RtpSender> getSenders() {
        List<RtpSender> out = new ArrayList<>();
        for (RtpTransceiver t : getTransceivers()) out.add(t.getSender());
        return out;
    }

    /**
     * The constraints are ignored here, and the offer has no ICE credential or DTLS fingerprint
     * lines, which WebRTC's offers carry.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signaling.execute(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, writeSdp(null))));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signaling.execute(() -> {
            if (remote == null) sdpObserver.onCreateFailure("no remote offer");
            else sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, writeSdp(remote.description)));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signaling.execute(() -> {
            local = sdp;
            sdpObserver.onSetSuccess();
            observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
            // WebRTC gathers real candidates in the background after this call; this stub reports
            // one fixed loopback host candidate at once and then marks gathering complete.
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            observer.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host"));
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            // Once both descriptions are set, the stub connects with no ICE checks or DTLS; WebRTC
            // checks candidate pairs first and can fail.
            if (remote != null) connect();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signaling.execute(() -> {
            if (state == PeerConnectionState.CLOSED) {
                sdpObserver.onSetFailure("peer connection is closed");
                return;
            }
            if (!sdp.description.contains("m=")) {
                sdpObserver.onSetFailure("SDP has no media section");
                return;
            }
            remote = sdp;
            openRemoteTracks(sdp.description);
            sdpObserver.onSetSuccess();
            observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            if (local != null) connect();
        });
    }

    public PeerConnectionState connectionState() {
        return state;
    }

    /**
     * These are fixed values, not measured ones: one nominated candidate pair and one inbound
     * video entry. Its packet and frame counts all equal the generated frames, with no loss or
     * jitter.
     */
    public void getStats(RTCStatsCollectorCallback callback) {
        signaling.execute(() -> {
            long now = System.nanoTime() / 1000;
            Map<String, RTCStats> stats = new HashMap<>();
            Map<String, Object> pair = new HashMap<>();
            pair.put("nominated", true);
            pair.put("state", "succeeded");
            pair.put("currentRoundTripTime", 0.001);
            stats.put("CP1", new RTCStats(now, "candidate-pair", "CP1", pair));
            Map<String, Object> in = new HashMap<>();
            in.put("kind", "video");
            in.put("packetsReceived", framesSent.get());
            in.put("packetsLost", 0L);
            in.put("framesReceived", framesSent.get());
            in.put("framesDecoded", framesSent.get());
            in.put("jitter", 0.0);
            stats.put("IT1", new RTCStats(now, "inbound-rtp", "IT1", in));
            callback.onStatsDelivered(new RTCStatsReport(now, stats));
        });
    }

    public void close() {
        signaling.execute(() -> {
            if (state == PeerConnectionState.CLOSED) return;
            setState(PeerConnectionState.CLOSED);
            observer.onIceConnectionChange(IceConnectionState.CLOSED);
            observer.onSignalingChange(SignalingState.CLOSED);
            // Shutting down the executor ends the picture task, and any later call that posts to
            // it throws RejectedExecutionException; in WebRTC the connection stays callable after
            // close until dispose.
            signaling.shutdown();
        });
    }

    /**
     * This stub only closes; WebRTC's dispose also frees the native connection, after which it
     * must not be used.
     */
    public void dispose() {
        if (!signaling.isShutdown()) close();
    }

    private void connect() {
        if (state != PeerConnectionState.NEW) return;
        setState(PeerConnectionState.CONNECTING);
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        setState(PeerConnectionState.CONNECTED);
    }

    private void setState(PeerConnectionState newState) {
        state = newState;
        observer.onConnectionChange(newState);
    }

    /** One m-section per transceiver; with [offer] set, an answer that mirrors the offer's sections. */
    private String writeSdp(String offer) {
        StringBuilder sb = new StringBuilder("v=0\r\no=- ").append(sessionId).append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (RtpTransceiver t : getTransceivers()) {
            boolean video = t.mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO;
            sb.append(video ? "m=video 9 UDP/TLS/RTP/SAVPF 96 97\r\n" : "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n")
                    .append("c=IN IP4 0.0.0.0\r\na=mid:").append(t.mid).append("\r\na=")
                    .append(directionOf(t.getDirection())).append("\r\n");
            if (video) sb.append("a=rtpmap:96 H264/90000\r\na=fmtp:96 profile-level-id=42e01f;packetization-mode=1\r\na=rtpmap:97 VP8/90000\r\n");
            else sb.append("a=rtpmap:111 opus/48000/2\r\n");
        }
        return sb.toString();
    }

    private static String directionOf(RtpTransceiver.RtpTransceiverDirection d) {
        switch (d) {
            case SEND_ONLY: return "sendonly";
            case RECV_ONLY: return "recvonly";
            case INACTIVE:
            case STOPPED: return "inactive";
            default: return "sendrecv";
        }
    }

    private void openRemoteTracks(String sdp) {
        String kind = null;
        boolean sends = false;
        int width = 720, height = 1280;
        List<String[]> sections = new ArrayList<>();
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                if (kind != null && sends) sections.add(new String[] {kind});
                kind = line.startsWith("m=video") ? "video" : line.startsWith("m=audio") ? "audio" : null;
                sends = false;
            } else if (line.equals("a=sendonly") || line.equals("a=sendrecv")) {
                sends = true;
            } else if (line.startsWith("a=framesize:")) {
                String[] wh = line.substring(line.indexOf(' ') + 1).split("-");
                width = Integer.parseInt(wh[0].trim());
                height = Integer.parseInt(wh[1].trim());
            }
        }
        if (kind != null && sends) sections.add(new String[] {kind});
        MediaStream stream = new MediaStream("remote-" + sessionId);
        for (String[] s : sections) {
            RtpTransceiver t = findReceiving("video".equals(s[0]) ? MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO : MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO);
            if (t == null) continue;
            MediaStreamTrack track;
            if ("video".equals(s[0])) {
                VideoTrack v = new VideoTrack("remote-video-" + t.mid);
                stream.videoTracks.add(v);
                startPicture(v, width, height);
                track = v;
            } else {
                AudioTrack a = new AudioTrack("remote-audio-" + t.mid);
                stream.audioTracks.add(a);
                track = a;
            }
            t.receiver = new RtpReceiver("receiver-" + t.mid, track);
            observer.onAddTrack(t.receiver, new MediaStream[] {stream});
            observer.onTrack(t);
        }
    }

    private RtpTransceiver findReceiving(MediaStreamTrack.MediaType type) {
        for (RtpTransceiver t : getTransceivers()) {
            if (t.mediaType == type && t.receiver.track() == null
                    && t.getDirection() != RtpTransceiver.RtpTransceiverDirection.SEND_ONLY) return t;
        }
        return null;
    }

    /** The remote screen: a grey picture whose brightness changes every frame, 15 frames per second. */
    private void startPicture(VideoTrack track, int width, int height) {
        signaling.scheduleAtFixedRate(() -> {
            if (state != PeerConnectionState.CONNECTED) return;
            long n = framesSent.incrementAndGet();
            int cw = (width + 1) / 2, ch = (height + 1) / 2;
            byte[] lumaRow = new byte[width * height];
            java.util.Arrays.fill(lumaRow, (byte) (16 + (n * 4) % 220));
            byte[] chroma = new byte[cw * ch];
            java.util.Arrays.fill(chroma, (byte) 128);
            ByteBuffer y = (ByteBuffer) ByteBuffer.allocateDirect(width * height).put(lumaRow).rewind();
            ByteBuffer u = (ByteBuffer) ByteBuffer.allocateDirect(cw * ch).put(chroma).rewind();
            ByteBuffer v = (ByteBuffer) ByteBuffer.allocateDirect(cw * ch).put(chroma).rewind();
            VideoFrame frame = new VideoFrame(JavaI420Buffer.wrap(width, height, y, width, u, cw, v, cw, null), 0, System.nanoTime());
            try {
                track.deliver(frame);
            } finally {
                frame.release();
            }
        }, 0, 66, TimeUnit.MILLISECONDS);
    }
}
