/*
 * Manages one receive-only WebRTC peer connection on the offering side. createOffer builds the
 * connection if needed, adds a recv-only transceiver for each requested media kind, rewrites the
 * created offer through SdpMunger and sets it locally; setRemoteAnswer must then be called on that
 * same connection, and it lowers every receiver's jitter buffer minimum delay. Observer callbacks
 * arrive on WebRTC threads and feed StateFlows for ICE state, connection state and remote tracks,
 * plus a replaying flow of local candidates. close waits on a latch that the observer releases on
 * CLOSED, bounded by a timeout, then disposes the connection.
 */
package com.galnolix.armrtc.v2.rtc

import com.galnolix.armrtc.v2.util.ArmLogUtil

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import org.webrtc.AudioTrack
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RTCStatsReport
import org.webrtc.RtpReceiver
import org.webrtc.RtpTransceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.VideoTrack

/**
 * PeerConnection 生命周期与 SDP 协商。
 *
 * Unified Plan：单 PC 单流。
 * Offer 用 addTransceiver + RECV_ONLY 显式声明 streamType；
 * Answer 后立即对所有 receiver 设 jitterBufferMinimumDelay = 0（s）。
 *
 * 线程模型：所有 SDK 调用在调用方协程；
 * SDP 完成回调 → suspend coroutine resume；多个 StateFlow 供上层观察。
 *
 * close 等待 ACK：
 *   用 CountDownLatch，在 onConnectionChange(CLOSED) 时 countDown。
 *   close(timeoutMs) → pc.close() + 等待 CLOSED 最多 timeoutMs ms → pc.dispose()。
 */
internal class PeerConnectionManager(
    private val factory: PeerConnectionFactory,
    @Suppress("unused") private val scope: CoroutineScope,
) {
    /**
     * 500 is the default close wait in milliseconds; 50 is passed as audioJitterBufferMaxPackets
     * when a connection is created.
     */
    private companion object {
        const val TAG = "PeerConnectionMgr"
        const val DEFAULT_CLOSE_AWAIT_MS = 500L
        const val LOW_LATENCY_AUDIO_JITTER_MAX_PACKETS = 50
    }

    /**
     * Volatile because getStatsAsync, createOffer and setRemoteAnswer read it without a lock,
     * while only close is synchronized; null means none has been created yet or the last one was
     * closed.
     */
    @Volatile private var pc: PeerConnection? = null

    /**
     * Written from observer callbacks on WebRTC threads, reset to NEW when a connection is created
     * and forced to CLOSED by close.
     */
    private val _iceState = MutableStateFlow(PeerConnection.IceConnectionState.NEW)
    val iceState: StateFlow<PeerConnection.IceConnectionState> = _iceState.asStateFlow()

    private val _connectionState = MutableStateFlow(PeerConnection.PeerConnectionState.NEW)
    val connectionState: StateFlow<PeerConnection.PeerConnectionState> = _connectionState.asStateFlow()

    private val _remoteVideoTrack = MutableStateFlow<VideoTrack?>(null)
    val remoteVideoTrack: StateFlow<VideoTrack?> = _remoteVideoTrack.asStateFlow()

    private val _remoteAudioTrack = MutableStateFlow<AudioTrack?>(null)
    val remoteAudioTrack: StateFlow<AudioTrack?> = _remoteAudioTrack.asStateFlow()

    /** Local ICE candidates as they are gathered (replayed, so a later collector still gets them). */
    private val _localCandidates = MutableSharedFlow<IceCandidate>(replay = 32)
    /**
     * Keeps the 32 most recent candidates for late collectors; close clears this cache so a new
     * connection's collectors never receive candidates from a disposed one.
     */
    val localCandidates: SharedFlow<IceCandidate> = _localCandidates.asSharedFlow()

    /** close 等待 ACK 的 latch；onConnectionChange(CLOSED) 时 countDown */
    private val closeWaiters = CopyOnWriteArrayList<CountDownLatch>()

    /**
     * One observer instance is passed to every connection ensurePeerConnection creates, so late
     * callbacks from a connection that is being closed still write into the same flows.
     */
    private val observer = object : PeerConnection.Observer {
        override fun onSignalingChange(state: PeerConnection.SignalingState) {
            ArmLogUtil.d(TAG, "onSignalingChange: $state")
        }

        override fun onIceConnectionChange(state: PeerConnection.IceConnectionState) {
            ArmLogUtil.d(TAG, "onIceConnectionChange: $state")
            _iceState.value = state
        }

        override fun onIceConnectionReceivingChange(receiving: Boolean) {
            // 不使用
        }

        override fun onIceGatheringChange(state: PeerConnection.IceGatheringState) {
            // 不使用
        }

        // Releasing every registered latch here is what lets a blocked close return before its
        // timeout.
        override fun onConnectionChange(state: PeerConnection.PeerConnectionState) {
            ArmLogUtil.d(TAG, "onConnectionChange: $state")
            _connectionState.value = state
            if (state == PeerConnection.PeerConnectionState.CLOSED) {
                closeWaiters.forEach { it.countDown() }
            }
        }

        // tryEmit is used because this callback is not a coroutine and cannot suspend.
        override fun onIceCandidate(candidate: IceCandidate) {
            _localCandidates.tryEmit(candidate)
        }

        override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>) {
            // 忽略
        }

        override fun onAddStream(stream: MediaStream) {
            // Unified Plan 走 onAddTrack
        }

        override fun onRemoveStream(stream: MediaStream) {
            // 不使用
        }

        override fun onDataChannel(channel: DataChannel) {
            // 当前未使用 DataChannel
        }

        override fun onRenegotiationNeeded() {
            // Offer/Answer 显式协商，不处理重协商
        }

        override fun onTrack(transceiver: RtpTransceiver) {
            // 远端 track 由 onAddTrack 处理
        }

        // A receiver without a track is ignored; a later track of the same kind replaces the
        // earlier one in the flow.
        override fun onAddTrack(receiver: RtpReceiver, streams: Array<out MediaStream>) {
            val track = receiver.track() ?: return
            ArmLogUtil.d(TAG, "onAddTrack kind=${track.kind()} id=${track.id()}")
            when (track) {
                is VideoTrack -> _remoteVideoTrack.value = track
                is AudioTrack -> _remoteAudioTrack.value = track
            }
        }
    }

    // ---------- Offer / Answer 协商 ----------

    /**
     * 创建 Offer 并 SetLocalDescription。
     * streamType：请求的媒体流类型 audio/video/both。
     *   内部 addTransceiver(MEDIA_TYPE_VIDEO/AUDIO, RECV_ONLY) 显式声明。
     * @return 本地 SDP 文本（即将发送给信令）
     */
    suspend fun createOffer(streamType: String): String {
        // An existing connection is reused unless it is FAILED, CLOSED or DISCONNECTED, in which
        // case it is closed and replaced first.
        val pc = ensurePeerConnection()

        // For example "audio" yields only an audio transceiver, while "both" or any unrecognised
        // value yields video and then audio.
        val wanted = WantedStreams.from(streamType)
        if (wanted.video) {
            // Transceivers become m-sections in the order they are added, so video precedes audio
            // in the offer.
            pc.addTransceiver(
                MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO,
                RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY)
            )
        }
        if (wanted.audio) {
            pc.addTransceiver(
                MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO,
                RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY)
            )
        }

        val sdp = createOfferInternal(pc)
        // The rewritten text, not the SDP WebRTC produced, is set locally and returned, so the
        // signaled offer matches the local description.
        val mungedSdp = SdpMunger.preferCodecs(sdp.description)
        val descToUse = SessionDescription(SessionDescription.Type.OFFER, mungedSdp)
        setLocalDescriptionInternal(pc, descToUse)
        ArmLogUtil.d(TAG, "createOffer ok streamType=$streamType sdpLen=${descToUse.description.length}")
        ArmLogUtil.dLong(TAG, "createOffer SDP streamType=$streamType", descToUse.description)
        return descToUse.description
    }

    /** 设置 Answer，并对所有 receiver 设 jitterBufferMinimumDelay=0（低延迟） */
    suspend fun setRemoteAnswer(sdp: String) {
        // Precondition: createOffer must already have created the connection; otherwise this
        // throws IllegalStateException.
        val pc = this.pc ?: error("PeerConnection not created; call createOffer first")
        val answer = SessionDescription(SessionDescription.Type.ANSWER, sdp)
        setRemoteDescriptionInternal(pc, answer)
        // Runs only after the answer has been applied successfully; if setRemoteDescription fails,
        // the exception propagates and receivers are left unchanged.
        applyLowLatencyReceivers(pc)
        ArmLogUtil.d(TAG, "setRemoteAnswer ok sdpLen=${sdp.length}")
        ArmLogUtil.dLong(TAG, "setRemoteAnswer SDP", sdp)
    }

    /**
     * 获取 PeerConnection 的 WebRTC stats 报告（异步，结果在 WebRTC 内部线程回调）。
     * 没有 PeerConnection 时回调 null。
     */
    fun getStatsAsync(callback: (RTCStatsReport?) -> Unit) {
        // The volatile field is read once so a concurrent close cannot null it between the check
        // and getStats.
        val current = pc
        if (current == null) {
            callback(null)
            return
        }
        // The callback runs on a WebRTC thread, not the caller's.
        current.getStats { report: RTCStatsReport -> callback(report) }
    }

    /**
     * 关闭并释放当前 PeerConnection。
     * @param awaitClosedTimeoutMs 等待 close ACK 的最长时间（ms）；<= 0 时仅 best-effort 不等。
     *        默认 [DEFAULT_CLOSE_AWAIT_MS]=500。
     */
    @Synchronized
    fun close(awaitClosedTimeoutMs: Long = DEFAULT_CLOSE_AWAIT_MS) {
        // A second call finds pc null and returns immediately, so repeated closes do nothing.
        val current = pc ?: return
        // The field is cleared first so other methods stop seeing the connection while it is being
        // shut down.
        pc = null
        _remoteVideoTrack.value = null
        _remoteAudioTrack.value = null

        var acked = true
        // With a timeout of zero or less, or a state already CLOSED, this block is skipped
        // entirely: close() is not called and the connection goes straight to dispose.
        if (awaitClosedTimeoutMs > 0 && _connectionState.value != PeerConnection.PeerConnectionState.CLOSED) {
            val latch = CountDownLatch(1)
            // The latch is registered before close() so a CLOSED callback delivered during close()
            // still counts it down.
            closeWaiters.add(latch)
            try {
                current.close()
            } catch (t: Throwable) {
                ArmLogUtil.w(TAG, "pc.close failed: ${t.message}")
            }
            // 最长等 CLOSED 回调；到时间无论回调有无都 dispose（防永久卡住）
            acked = try {
                // With the default 500, this blocks the calling thread up to 500 ms and yields
                // false if no CLOSED callback arrived in time.
                latch.await(awaitClosedTimeoutMs, TimeUnit.MILLISECONDS)
            } catch (e: InterruptedException) {
                // Restores the interrupt flag that await cleared, and treats the wait as
                // unacknowledged.
                Thread.currentThread().interrupt()
                false
            }
            // Removing the latch keeps the list from growing across repeated closes.
            closeWaiters.remove(latch)
            if (!acked) {
                ArmLogUtil.w(TAG, "PC close ack timeout (${awaitClosedTimeoutMs}ms), dispose anyway")
            }
        }
        try {
            current.dispose()
        } catch (t: Throwable) {
            ArmLogUtil.w(TAG, "pc.dispose failed: ${t.message}")
        }
        // Cleared after dispose so the next connection starts with an empty candidate history.
        _localCandidates.resetReplayCache()
        // Both states are set explicitly because the wait may have timed out or been skipped
        // without any callback reaching the flows.
        _iceState.value = PeerConnection.IceConnectionState.CLOSED
        _connectionState.value = PeerConnection.PeerConnectionState.CLOSED
        ArmLogUtil.d(TAG, "PC closed and disposed (acked=$acked)")
    }

    // ---------- 内部 ----------

    private fun ensurePeerConnection(): PeerConnection {
        val existing = pc
        if (existing != null) {
            val s = existing.connectionState()
            if (s == PeerConnection.PeerConnectionState.FAILED
                || s == PeerConnection.PeerConnectionState.CLOSED
                || s == PeerConnection.PeerConnectionState.DISCONNECTED
            ) {
                ArmLogUtil.w(TAG, "ensurePeerConnection: existing PC state=$s, recreating")
                // This is the synchronized close with its default 500 ms wait, so recreating can
                // block the current thread for that long.
                close()
            } else {
                return existing
            }
        }
        // No ICE servers are configured, so gathering has no STUN or TURN server to query.
        val rtcConfig = PeerConnection.RTCConfiguration(emptyList()).apply {
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            // 只 gather 一次
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE
            // 音频接收 jitter buffer 最大包数调小
            audioJitterBufferMaxPackets = LOW_LATENCY_AUDIO_JITTER_MAX_PACKETS
            // 启用音频 jitter buffer 快速加速
            audioJitterBufferFastAccelerate = true
        }
        val newPc = factory.createPeerConnection(rtcConfig, observer)
            ?: error("PeerConnectionFactory.createPeerConnection returned null")
        pc = newPc
        // Resets the flows, which a previous close left at CLOSED, so observers see the new
        // connection start from NEW.
        _connectionState.value = PeerConnection.PeerConnectionState.NEW
        _iceState.value = PeerConnection.IceConnectionState.NEW
        return newPc
    }

    private fun applyLowLatencyReceivers(pc: PeerConnection) {
        var applied = 0
        val receivers = pc.receivers
        // Each receiver is handled on its own; one failure is logged and the rest still run, so
        // with two receivers and one failure the log shows applied=1/2.
        receivers.forEach { receiver ->
            runCatching {
                receiver.setJitterBufferMinimumDelay(0.0)
                applied++
            }.onFailure { e ->
                val id = runCatching { receiver.id() }.getOrDefault("unknown")
                ArmLogUtil.w(TAG, "applyLowLatencyReceivers failed id=$id: ${e.message}")
            }
        }
        ArmLogUtil.d(
            TAG,
            "applyLowLatencyReceivers: applied=$applied/${receivers.size} jitterBufferMinimumDelay=0s"
        )
    }

    /**
     * Bridges the callback-based createOffer into a suspend call; only the create callbacks matter
     * here, so the set callbacks are left empty.
     */
    private suspend fun createOfferInternal(pc: PeerConnection): SessionDescription =
        suspendCancellableCoroutine { cont ->
            pc.createOffer(object : SdpObserver {
                override fun onCreateSuccess(sdp: SessionDescription) {
                    cont.resume(sdp)
                }
                override fun onSetSuccess() {}
                override fun onCreateFailure(error: String) {
                    cont.resumeWithException(IllegalStateException("createOffer failed: $error"))
                }
                override fun onSetFailure(error: String) {}
            }, MediaConstraints())
        }

    /**
     * Resumes on onSetSuccess and fails with IllegalStateException on onSetFailure; the create
     * callbacks are unused for a set call.
     */
    private suspend fun setLocalDescriptionInternal(pc: PeerConnection, sdp: SessionDescription) =
        suspendCancellableCoroutine<Unit> { cont ->
            pc.setLocalDescription(object : SdpObserver {
                override fun onCreateSuccess(s: SessionDescription) {}
                override fun onSetSuccess() {
                    cont.resume(Unit)
                }
                override fun onCreateFailure(error: String) {}
                override fun onSetFailure(error: String) {
                    cont.resumeWithException(IllegalStateException("setLocalDescription failed: $error"))
                }
            }, sdp)
        }

    /**
     * Same bridge as the local case, applied to the remote answer.
     */
    private suspend fun setRemoteDescriptionInternal(pc: PeerConnection, sdp: SessionDescription) =
        suspendCancellableCoroutine<Unit> { cont ->
            pc.setRemoteDescription(object : SdpObserver {
                override fun onCreateSuccess(s: SessionDescription) {}
                override fun onSetSuccess() {
                    cont.resume(Unit)
                }
                override fun onCreateFailure(error: String) {}
                override fun onSetFailure(error: String) {
                    cont.resumeWithException(IllegalStateException("setRemoteDescription failed: $error"))
                }
            }, sdp)
        }

    /**
     * Which media kinds to request, decided from the caller's stream type string.
     */
    private data class WantedStreams(val video: Boolean, val audio: Boolean) {
        companion object {
            /**
             * Matching is exact and case-sensitive, so "Video" or an empty string falls to the
             * else branch and requests both kinds.
             */
            fun from(type: String): WantedStreams = when (type) {
                "video" -> WantedStreams(video = true, audio = false)
                "audio" -> WantedStreams(video = false, audio = true)
                "both" -> WantedStreams(video = true, audio = true)
                else -> WantedStreams(video = true, audio = true)  // 保守：按 both 处理
            }
        }
    }
}
