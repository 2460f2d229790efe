/*
 * Runs one stream session from start to finish. start locks a mutex, cancels any earlier job and
 * launches a coroutine in the given scope. That coroutine connects the WebSocket, calls
 * stream/start, builds an SDP offer, subscribes with backoff retry, applies the answer and then
 * waits for the peer connection. Each step is published through a StateFlow. stop cancels that job
 * under the same mutex, cleans up the remote subscription and stream, closes the peer connection
 * and can also close the socket. awaitStreaming suspends on the state flow, and subscribeId is
 * shared by the session coroutine, stop and stopKeepalive.
 */
package com.galnolix.armrtc.v2.session

import com.galnolix.armrtc.v2.CustomStreamQuality
import com.galnolix.armrtc.v2.http.HttpException
import com.galnolix.armrtc.v2.http.StreamApi
import com.galnolix.armrtc.v2.http.SubscribeResponse
import com.galnolix.armrtc.v2.http.toPlayerErrorCode
import com.galnolix.armrtc.v2.innerapi.IPlayerListener
import com.galnolix.armrtc.v2.rtc.PeerConnectionManager
import com.galnolix.armrtc.v2.util.ArmLogUtil
import com.galnolix.armrtc.v2.ws.RtcWebSocket
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.webrtc.PeerConnection

/**
 * 串联 stream/start + WebSocket + subscribe，维护端侧会话状态。
 *
 * 对外 API：
 *   - start(...)：建立会话，先取消之前的会话任务
 *   - stop()：释放会话 + PC，按 keepWs 决定是否断开 WebSocket
 *   - 出错时通过 onFailure 或 listener.onError 通知端侧
 */
internal class SessionManager(
    private val instanceId: String,
    private val streamApi: StreamApi,
    private val rtcWs: RtcWebSocket,
    private val pcManager: PeerConnectionManager,
    private val scope: CoroutineScope,
    private val subscribeMaxAttempts: Int = 8,
    private val pcConnectTimeoutMs: Long = 30_000L,
) {

    /**
     * The state starts as Disconnected. Only the job started by start moves it to Connecting,
     * Negotiating, Streaming or Failed, and stop sets it back to Disconnected.
     */
    private val _state = MutableStateFlow<SessionState>(SessionState.Disconnected)
    val state: StateFlow<SessionState> = _state.asStateFlow()

    /**
     * The lock guards only the swap of sessionJob. withLock returns as soon as launch returns, so
     * the session work itself runs outside the lock.
     */
    private val mutex = Mutex()

    private var sessionJob: Job? = null

    /** 当前 subscribe ID，null 表示尚未 subscribe 或已释放。 */
    @Volatile
    var subscribeId: String? = null
        internal set

    /**
     * 启动流会话：WebSocket 连接 → stream/start → createOffer → subscribe → 等待 PC CONNECTED。
     * @param onStarted      subscribe 完成、PC 进入 CONNECTED 后调用
     * @param onFailure      若提供，失败时不自动 onError + 不关 WS，由回调负责善后；null 时本类负责 onError + disconnect
     */
    suspend fun start(
        streamType: String,
        fpsLevel: Int,
        bitrateLevel: Int,
        listener: IPlayerListener?,
        resolutionLevel: Int = 1,
        onStarted: (() -> Unit)? = null,
        onFailure: ((errorCode: Int, t: Throwable) -> Unit)? = null,
        customQuality: CustomStreamQuality? = null,
    ) = mutex.withLock {
        // Cancelling the earlier job stops it from reporting success or failure for a session that
        // has been replaced. Its CancellationException is rethrown below, so it skips the failure
        // path.
        sessionJob?.cancel()
        // The state is set before launch returns. A caller that calls awaitStreaming right after
        // start then cannot match an earlier Streaming or Failed value as the end state.
        _state.value = SessionState.Connecting
        sessionJob = scope.launch {
            try {
                _state.value = SessionState.Connecting
                rtcWs.connect()

                streamApi.startStream(instanceId, fpsLevel, bitrateLevel, resolutionLevel, customQuality)
                ArmLogUtil.d(TAG, "stream/start ok")

                // The offer has to exist before subscribe, because the subscribe request carries
                // the offer SDP and its response carries the answer SDP used below.
                val offerSdp = pcManager.createOffer(streamType)
                val subResp = subscribeWithRetry(offerSdp)
                subscribeId = subResp.subscribeId
                ArmLogUtil.d(TAG, "subscribe ok subscribeId=${subResp.subscribeId}")

                _state.value = SessionState.Negotiating
                pcManager.setRemoteAnswer(subResp.answerSdp)

                // Streaming, onStarted and onPlaySuccess all wait until the peer connection
                // reports CONNECTED, not just until SDP exchange finishes.
                waitForPcConnected()
                _state.value = SessionState.Streaming
                onStarted?.invoke()
                listener?.onPlaySuccess(0)
                ArmLogUtil.d(TAG, "session streaming")
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                // Failed is published first so that awaitStreaming wakes with this cause. Closing
                // the peer connection inside runCatching keeps a close error from hiding the
                // original one.
                _state.value = SessionState.Failed(t)
                val code = mapErrorCode(t)
                ArmLogUtil.e(TAG, "session start failed: ${t.message}", t)
                runCatching { pcManager.close() }
                // When onFailure is given, the socket stays connected and onError is not sent, so
                // the caller owns the cleanup.
                if (onFailure != null) {
                    onFailure(code, t)
                } else {
                    runCatching { rtcWs.disconnect() }
                    listener?.onError(code, t.message ?: "unknown error")
                }
            }
        }
    }

    /**
     * 停止流会话，调 unsubscribe + stop/stream，释放 PeerConnection。
     * @param keepWs 为 true 时保持 WebSocket 连接，否则断开。
     * @param remoteCleanupTimeoutMs 远端清理的超时时间，null 表示不限时。
     */
    suspend fun stop(keepWs: Boolean = false, remoteCleanupTimeoutMs: Long? = null) {
        mutex.withLock {
            sessionJob?.cancel()
            sessionJob = null
        }
        // The ID is read and cleared before the remote calls. A later stop or stopKeepalive then
        // sees null and does not unsubscribe the same ID again.
        val subId = subscribeId
        subscribeId = null
        if (remoteCleanupTimeoutMs == null) {
            cleanupRemoteSession(subId)
        } else {
            // On timeout, withTimeoutOrNull returns null and the elvis branch logs a warning. The
            // local peer connection close and socket disconnect below still run.
            withTimeoutOrNull(remoteCleanupTimeoutMs) {
                cleanupRemoteSession(subId)
                true
            } ?: ArmLogUtil.w(TAG, "remote cleanup timed out after ${remoteCleanupTimeoutMs}ms")
        }
        pcManager.close()
        if (!keepWs) rtcWs.disconnect()
        _state.value = SessionState.Disconnected
        ArmLogUtil.d(TAG, "session stopped (keepWs=$keepWs cleanupTimeoutMs=$remoteCleanupTimeoutMs)")
    }

    /** 有 subId 时调用 unsubscribe，随后调用 stopStream；失败只记录日志。 */
    private suspend fun cleanupRemoteSession(subId: String?) {
        // When there is no ID, unsubscribe is skipped but stopStream is still tried. Cancellation
        // is rethrown in both handlers so that stop's timeout and caller cancellation end the
        // cleanup instead of being logged as failures.
        subId?.let {
            runCatching { streamApi.unsubscribe(instanceId, it) }
                .onFailure { t ->
                    if (t is CancellationException) throw t
                    ArmLogUtil.w(TAG, "unsubscribe failed: ${t.message}")
                }
        }
        runCatching { streamApi.stopStream(instanceId) }
            .onFailure { t ->
                if (t is CancellationException) throw t
                ArmLogUtil.w(TAG, "stopStream failed: ${t.message}")
            }
    }

    /**
     * 切换码率/分辨率等质量档位，仅调用 stream/start（不重新 subscribe）。
     */
    suspend fun updateQuality(
        fpsLevel: Int,
        bitrateLevel: Int,
        resolutionLevel: Int,
        customQuality: CustomStreamQuality? = null,
    ) {
        // Only the levels sent through stream/start change here. State, subscription and peer
        // connection are left as they are, and exceptions reach the caller.
        streamApi.startStream(instanceId, fpsLevel, bitrateLevel, resolutionLevel, customQuality)
        ArmLogUtil.d(TAG, "updateQuality stream/start ok fps=$fpsLevel bitrate=$bitrateLevel resolution=$resolutionLevel")
    }

    /**
     * suspend 等待会话达到 Streaming 终态。
     * Streaming  → 正常返回
     * Failed     → 抛出原始 cause
     * 超过 [timeoutMs] → 抛出 IllegalStateException
     * 调用方取消 → CancellationException 向上传播
     */
    suspend fun awaitStreaming(timeoutMs: Long = RECOVERY_START_TIMEOUT_MS) {
        // The TimeoutCancellationException is turned into IllegalStateException, so a timeout
        // (45000 ms by default) is not confused with the caller's own cancellation.
        val terminal = try {
            withTimeout(timeoutMs) {
                state.first { it is SessionState.Streaming || it is SessionState.Failed }
            }
        } catch (e: TimeoutCancellationException) {
            throw IllegalStateException("session recovery did not finish within ${timeoutMs}ms", e)
        }
        if (terminal is SessionState.Failed) throw terminal.cause
    }

    /**
     * 停止 keepalive 续期，并将 subscribeId 置 null。
     */
    fun stopKeepalive() {
        // Clearing the ID here means a later stop skips unsubscribe, but it still calls
        // stopStream.
        subscribeId?.let {
            streamApi.unsubscribeKeepalive(instanceId, it)
            subscribeId = null
        }
    }

    /** subscribe 失败时按退避策略重试，最多 subscribeMaxAttempts 次。 */
    private suspend fun subscribeWithRetry(offerSdp: String): SubscribeResponse {
        // With the default of 8, subscribe is called at most 8 times. It is called fewer times if
        // nextDelayMs returns null first, which breaks out and rethrows the last error.
        val retryBackoff = SubscribeRetryBackoff()
        var lastError: Throwable? = null
        var attempt = 1
        while (attempt <= subscribeMaxAttempts) {
            try {
                return streamApi.subscribe(instanceId, offerSdp, "screen")
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                lastError = t
                val delayMs = retryBackoff.nextDelayMs() ?: break
                ArmLogUtil.w(TAG, "subscribe attempt #$attempt failed: ${t.message}, retry in ${delayMs}ms")
                delay(delayMs)
                attempt++
            }
        }
        throw lastError ?: IllegalStateException("subscribe failed without specific error")
    }

    /**
     * States other than CONNECTED, FAILED and CLOSED are ignored while waiting. With the default
     * 30000 ms, a timeout becomes IllegalStateException, which start then maps to code 10000.
     */
    private suspend fun waitForPcConnected() {
        val terminal = try {
            withTimeout(pcConnectTimeoutMs) {
                pcManager.connectionState.first {
                    it == PeerConnection.PeerConnectionState.CONNECTED ||
                        it == PeerConnection.PeerConnectionState.FAILED ||
                        it == PeerConnection.PeerConnectionState.CLOSED
                }
            }
        } catch (e: TimeoutCancellationException) {
            throw IllegalStateException("PeerConnection did not reach CONNECTED within ${pcConnectTimeoutMs}ms", e)
        }
        if (terminal != PeerConnection.PeerConnectionState.CONNECTED) {
            throw IllegalStateException("PeerConnection terminal state=$terminal")
        }
    }

    /**
     * Only HttpException gets its own player error code. Any other throwable maps to 10000,
     * including the peer connection timeout and a terminal FAILED or CLOSED state.
     */
    private fun mapErrorCode(t: Throwable): Int = when (t) {
        is HttpException -> t.toPlayerErrorCode()
        else -> 10000
    }

    private companion object {
        const val TAG = "SessionMgr"
        /**
         * This is the default wait for awaitStreaming. It covers the whole start sequence, not
         * just the peer connection wait.
         */
        const val RECOVERY_START_TIMEOUT_MS = 45_000L
    }
}
