/*
 * Publishes local video and audio over one WebRTC PeerConnection and carries out the offer side of
 * the SDP exchange. createOffer creates the connection on first use, attaches the given tracks and
 * caps their senders. It then builds an offer, rewrites it with SdpMunger.publishOnlyH264, sets
 * the rewritten text as the local description and returns that text. setRemoteAnswer has to come
 * after createOffer, because it throws when no connection exists. The callback-based SdpObserver
 * calls are wrapped as suspend functions, and connection state reaches callers through
 * connectionState until close releases the connection.
 */
package com.galnolix.armrtc.v2.publish

import com.galnolix.armrtc.v2.rtc.SdpMunger
import com.galnolix.armrtc.v2.util.ArmLogUtil
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import org.webrtc.AudioTrack
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpParameters
import org.webrtc.RtpReceiver
import org.webrtc.RtpSender
import org.webrtc.RtpTransceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.VideoTrack

/**
 * 上行 PeerConnection：
 *   1. 创建 PC + 把本地 video/audio track 挂上去
 *   2. createOffer → setLocalDescription，返本地 SDP
 *   3. setRemoteAnswer 回填远端 answer
 *
 * PeerConnection 的连接状态通过 connectionState flow 向上传递。
 */
class PublishPeerConnection(
    private val factory: PeerConnectionFactory,
) {

    /**
     * Caps written into the RTP sender encodings before the offer is made.
     */
    private companion object {
        const val TAG = "PublishPC"

        /** 上行视频最大码率。 */
        const val VIDEO_MAX_BITRATE_BPS: Int = 2_000_000

        /** 上行视频最大帧率。 */
        const val VIDEO_MAX_FPS: Int = 15

        /** 上行音频最大码率。 */
        const val AUDIO_MAX_BITRATE_BPS: Int = 64_000
    }

    @Volatile
    private var pc: PeerConnection? = null

    /**
     * Holds NEW when a connection is created and CLOSED after close; in between it mirrors
     * onConnectionChange.
     */
    private val _connectionState = MutableStateFlow(PeerConnection.PeerConnectionState.NEW)
    val connectionState: StateFlow<PeerConnection.PeerConnectionState> = _connectionState.asStateFlow()

    /**
     * Passed to createPeerConnection. Only onConnectionChange changes state. Signaling and ICE
     * connection changes are only logged, and every other callback is ignored.
     */
    private val observer = object : PeerConnection.Observer {
        override fun onSignalingChange(state: PeerConnection.SignalingState) {
            ArmLogUtil.d(TAG, "onSignalingChange: $state")
        }

        override fun onIceConnectionChange(state: PeerConnection.IceConnectionState) {
            ArmLogUtil.d(TAG, "onIceConnectionChange: $state")
        }

        override fun onIceConnectionReceivingChange(receiving: Boolean) {
        }

        override fun onIceGatheringChange(state: PeerConnection.IceGatheringState) {
        }

        override fun onIceCandidate(candidate: IceCandidate) {
        }

        override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>) = Unit

        override fun onAddStream(stream: MediaStream) = Unit
        override fun onRemoveStream(stream: MediaStream) = Unit
        override fun onDataChannel(channel: DataChannel) = Unit
        override fun onRenegotiationNeeded() = Unit
        override fun onAddTrack(
            receiver: RtpReceiver,
            mediaStreams: Array<out MediaStream>,
        ) = Unit
        override fun onTrack(transceiver: RtpTransceiver) = Unit

        // WebRTC calls this on its own thread, and setting a MutableStateFlow value is safe from
        // any thread; repeated equal states are conflated by StateFlow.
        override fun onConnectionChange(state: PeerConnection.PeerConnectionState) {
            ArmLogUtil.d(TAG, "onConnectionChange: $state")
            _connectionState.value = state
        }
    }

    /**
     * 用本地 video + audio track 建 PC 并 setLocalDescription，返回处理后的 offer SDP。
     * 任一 track 可为 null（只发视频 / 只发音频）。
     *
     * Offer 会先经过 [SdpMunger.publishOnlyH264] 处理。
     */
    suspend fun createOffer(
        videoTrack: VideoTrack?,
        audioTrack: AudioTrack?,
    ): String {
        // Reuses an existing connection, so tracks from a second call are added to the same one.
        val activePc = ensurePeerConnection()
        // Both tracks share this stream id, so the offer groups them into one media stream.
        val streamIds = listOf("ARDAMS-virtual")

        // 把 track 挂上 PC，拿到 sender 后立即设 max bitrate / maxFramerate / DegradationPreference。
        if (videoTrack != null) {
            // addTrack returns null on failure, and !! turns that into a NullPointerException
            // thrown out of createOffer.
            val videoSender = activePc.addTrack(videoTrack, streamIds)!!
            // Caps are set right after addTrack, before any offer exists.
            applyVideoSenderParameters(videoSender)
        }
        if (audioTrack != null) {
            val audioSender = activePc.addTrack(audioTrack, streamIds)!!
            applyAudioSenderParameters(audioSender)
        }

        // The raw offer is never applied; only the munged text is used from here on.
        val rawOffer = createOfferInternal(activePc)
        val mungedSdp = SdpMunger.publishOnlyH264(rawOffer.description)
        val offer = SessionDescription(SessionDescription.Type.OFFER, mungedSdp)
        // The munged SDP is set locally so the text sent to the server matches what the connection
        // actually uses.
        setLocalDescriptionInternal(activePc, offer)
        ArmLogUtil.d(
            TAG,
            "createOffer ok video=${videoTrack != null} audio=${audioTrack != null} sdpLen=${mungedSdp.length}",
        )
        ArmLogUtil.dLong(TAG, "createOffer SDP", mungedSdp)
        return mungedSdp
    }

    /**
     * 把服务端返回的 answer SDP 回填。
     */
    suspend fun setRemoteAnswer(answerSdp: String) {
        // Throws if createOffer never ran or close has already cleared pc.
        val activePc = pc ?: throw IllegalStateException("PC not created; call createOffer first")
        val answer = SessionDescription(SessionDescription.Type.ANSWER, answerSdp)
        // Suspends until the answer is applied; a rejected answer surfaces as
        // IllegalStateException.
        setRemoteDescriptionInternal(activePc, answer)
        ArmLogUtil.d(TAG, "setRemoteAnswer ok sdpLen=${answerSdp.length}")
        ArmLogUtil.dLong(TAG, "setRemoteAnswer SDP", answerSdp)
    }

    /**
     * 主动关闭并释放 PC；PC 未创建时直接返回。
     */
    fun close() {
        // A second call returns here, so close can be called repeatedly. close runs before
        // dispose, and each is wrapped separately so a failing close still lets dispose run.
        val current = pc ?: return
        runCatching { current.close() }.onFailure { t ->
            ArmLogUtil.w(TAG, "pc.close failed: ${t.message}")
        }
        runCatching { current.dispose() }.onFailure { t ->
            ArmLogUtil.w(TAG, "pc.dispose failed: ${t.message}")
        }
        // Cleared only after dispose, so the next createOffer builds a fresh connection.
        pc = null
        _connectionState.value = PeerConnection.PeerConnectionState.CLOSED
        ArmLogUtil.d(TAG, "PC closed and disposed")
    }

    /**
     * Creates the connection lazily and returns the cached one on later calls.
     */
    private fun ensurePeerConnection(): PeerConnection {
        val existing = pc
        if (existing != null) return existing
        // The ICE server list is empty, so no STUN or TURN servers are used. GATHER_ONCE stops
        // candidate gathering after the first pass.
        val config = PeerConnection.RTCConfiguration(emptyList()).apply {
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE
        }
        // createPeerConnection can return null; that case is turned into an exception.
        val created = factory.createPeerConnection(config, observer)
            ?: throw IllegalStateException("PeerConnectionFactory.createPeerConnection returned null")
        pc = created
        // Resets the flow, which may still read CLOSED from an earlier close.
        _connectionState.value = PeerConnection.PeerConnectionState.NEW
        return created
    }

    /**
     * 给上行视频 sender 设 max bitrate / maxFramerate / DegradationPreference。
     *
     * - `maxBitrateBps`：上行码率上限。
     * - `maxFramerate`：15fps 上限。
     * - `MAINTAIN_RESOLUTION`：拥塞时优先保持分辨率。
     */
    private fun applyVideoSenderParameters(sender: RtpSender) {
        // If parameters are null, the sender keeps its defaults and only a warning is logged.
        val params = sender.parameters ?: run {
            ArmLogUtil.w(TAG, "video sender.parameters null, skip")
            return
        }
        // With no encodings there is nothing to cap, so the degradation preference is not set
        // either.
        if (params.encodings.isEmpty()) {
            ArmLogUtil.w(TAG, "video sender encodings empty, skip params")
            return
        }
        // Every encoding gets the same caps: 2_000_000 bps (2 Mbps) and 15 fps.
        params.encodings.forEach { enc ->
            enc.maxBitrateBps = VIDEO_MAX_BITRATE_BPS
            enc.maxFramerate = VIDEO_MAX_FPS
            // scaleResolutionDownBy=1.0：不缩放，保持全分辨率。
            enc.scaleResolutionDownBy = 1.0
        }
        // Under congestion, frame rate is reduced before resolution.
        params.degradationPreference = RtpParameters.DegradationPreference.MAINTAIN_RESOLUTION
        // setParameters reports failure as false, which is only logged and not thrown.
        val ok = sender.setParameters(params)
        ArmLogUtil.d(TAG, "applyVideoSenderParameters ok=$ok maxBps=$VIDEO_MAX_BITRATE_BPS maxFps=$VIDEO_MAX_FPS")
    }

    /**
     * Same null and empty checks as the video path, but only the bitrate is capped.
     */
    private fun applyAudioSenderParameters(sender: RtpSender) {
        val params = sender.parameters ?: run {
            ArmLogUtil.w(TAG, "audio sender.parameters null, skip")
            return
        }
        if (params.encodings.isEmpty()) {
            ArmLogUtil.w(TAG, "audio sender encodings empty, skip params")
            return
        }
        // 64_000 bps is 64 kbps per encoding.
        params.encodings.forEach { enc ->
            enc.maxBitrateBps = AUDIO_MAX_BITRATE_BPS
        }
        val ok = sender.setParameters(params)
        ArmLogUtil.d(TAG, "applyAudioSenderParameters ok=$ok maxBps=$AUDIO_MAX_BITRATE_BPS")
    }

    /**
     * Suspends until WebRTC reports success or failure. Only the create callbacks resume the
     * coroutine, and cancelling it does not stop the native operation.
     */
    private suspend fun createOfferInternal(activePc: PeerConnection): SessionDescription =
        suspendCancellableCoroutine { cont ->
            activePc.createOffer(object : SdpObserver {
                override fun onCreateSuccess(sdp: SessionDescription) {
                    cont.resume(sdp)
                }

                override fun onCreateFailure(error: String) {
                    cont.resumeWithException(IllegalStateException("createOffer failed: $error"))
                }

                override fun onSetSuccess() = Unit
                override fun onSetFailure(error: String) = Unit
            }, MediaConstraints())
        }

    /**
     * Turns setLocalDescription into a suspend call; failure resumes with IllegalStateException
     * carrying the WebRTC error text.
     */
    private suspend fun setLocalDescriptionInternal(
        activePc: PeerConnection,
        sdp: SessionDescription,
    ) {
        suspendCancellableCoroutine<Unit> { cont ->
            activePc.setLocalDescription(object : SdpObserver {
                override fun onSetSuccess() {
                    cont.resume(Unit)
                }

                override fun onSetFailure(error: String) {
                    cont.resumeWithException(IllegalStateException("setLocalDescription failed: $error"))
                }

                override fun onCreateSuccess(s: SessionDescription) = Unit
                override fun onCreateFailure(error: String) = Unit
            }, sdp)
        }
    }

    /**
     * Mirrors setLocalDescriptionInternal for the remote side, and only the set callbacks resume
     * the coroutine.
     */
    private suspend fun setRemoteDescriptionInternal(
        activePc: PeerConnection,
        sdp: SessionDescription,
    ) {
        suspendCancellableCoroutine<Unit> { cont ->
            activePc.setRemoteDescription(object : SdpObserver {
                override fun onSetSuccess() {
                    cont.resume(Unit)
                }

                override fun onSetFailure(error: String) {
                    cont.resumeWithException(IllegalStateException("setRemoteDescription failed: $error"))
                }

                override fun onCreateSuccess(s: SessionDescription) = Unit
                override fun onCreateFailure(error: String) = Unit
            }, sdp)
        }
    }
}
