/*
 * Runs one round of virtual publishing at a time. start moves the state from IDLE to PREPARING,
 * builds a pipeline and trades its offer for an answer through publishSessionApi. It then
 * announces the stream and a claim as room messages, switches to PUBLISHING and launches two
 * periodic renewal coroutines. Stop, release, kick, start failure and cancellation all end in
 * cleanupAndNotify, which resets every field to IDLE under the mutex. The mutex is released while
 * start prepares, so start checks at commit time whether a cleanup took over its round, and it
 * acts on a kick that arrived meanwhile.
 */
package com.galnolix.armrtc.v2.publish

import com.galnolix.armrtc.v2.http.VirtualPublishSessionResponse
import com.galnolix.armrtc.v2.http.VirtualPublishSourceMetadata
import com.galnolix.armrtc.v2.innerapi.IVirtualPublishListener
import com.galnolix.armrtc.v2.util.ArmLogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext

/**
 * 状态由 [mutex] 保护，外部调用可并发进入。
 *
 * 持有自身的 CoroutineScope（构造时注入，便于测试）。Pipeline 由 [pipelineFactory]
 * 注入，便于测试替换成 fake。
 *
 * 关键时序：
 *  1. start()：PREPARING → pipeline.prepareOffer() → publishSessionApi() → applyAnswer() →
 *     sendRoomMessage(virtualInjectStart) → PUBLISHING + leaseJob + roomLeaseJob
 *  2. leaseJob 每 [leaseIntervalMs] 调一次 publishSessionApi()（修正 ownerUid）
 *  3. 收到 Kicked：调用 [stopByKick]
 *  4. 用户调用 stop()：发送 virtualInjectStop + cancel lease job + close pipeline
 */
class VirtualPublishController(
    private val instanceId: String,
    private val uidProvider: () -> String,
    private val publishSessionApi: suspend (
        instanceId: String,
        rtcUid: String,
        offerSdp: String?,
        source: VirtualPublishSourceMetadata?,
    ) -> VirtualPublishSessionResponse,
    private val sendRoomMessage: (message: JsonElement) -> Boolean,
    private val pipelineFactory: () -> PublishPipeline,
    private val scope: CoroutineScope,
    private val leaseIntervalMs: Long = LEASE_INTERVAL_MS_DEFAULT,
) : VirtualPublishControlHandle {

    /**
     * The ERR_* strings are the codes handed to the listener's onPublishError; start and
     * reportPublishFailure choose between no_rtc_uid and pipeline_failed.
     */
    companion object {
        const val TAG = "VirtualPublishCtrl"
        /** 默认续租周期。 */
        const val LEASE_INTERVAL_MS_DEFAULT: Long = 10_000L

        const val ERR_NO_UID = "no_rtc_uid"
        const val ERR_HTTP = "publish_session_http_failed"
        const val ERR_NO_ANSWER = "no_answer_sdp"
        const val ERR_ANNOUNCE_FAILED = "announce_send_failed"
        const val ERR_PIPELINE = "pipeline_failed"
    }

    /**
     * IDLE is the only state that accepts start, PREPARING covers the unlocked preparation, and
     * PUBLISHING means the round is committed and the lease jobs are running.
     */
    private enum class State { IDLE, PREPARING, PUBLISHING }

    /**
     * Guards state changes and the session fields, but it is never held across pipeline
     * preparation or the publish-session call, so a cleanup can run in the middle of a start.
     */
    private val mutex = Mutex()

    @Volatile
    private var state: State = State.IDLE

    @Volatile
    private var listener: IVirtualPublishListener? = null

    /**
     * 收到 virtualInjectKick 时置位。start() 在 PREPARING→PUBLISHING 成功后检查：
     * 若为 true 则立即清除 + 自动调用 stopByKick，处理 start 尚未完成时已收到 Kick 的情况。
     */
    internal val pendingKick = AtomicBoolean(false)

    // 标记本轮已经发送过 virtual publish start，清理时据此决定是否发送 virtualInjectStop。
    @Volatile
    private var startAnnounced: Boolean = false

    /**
     * start sets pipeline outside the lock and later compares it by identity to detect that a
     * cleanup or a newer round replaced it.
     */
    private var pipeline: PublishPipeline? = null
    private var currentSession: VirtualPublishSessionResponse? = null
    private var currentOwnerUid: String? = null
    private var leaseJob: Job? = null

    /**
     * Only records the kick; it does not stop anything by itself, and start clears the flag when
     * it enters, so a mark made before that point is discarded.
     */
    override fun markIncomingKick() {
        pendingKick.set(true)
        ArmLogUtil.w(TAG, "pending kick marked (will stopByKick once start completes)")
    }

    fun setListener(l: IVirtualPublishListener?) {
        listener = l
    }

    override val isPublishing: Boolean get() = (state == State.PUBLISHING)

    /**
     * Read fresh on every access, so it can differ from the uid that start captured for the lease
     * loop.
     */
    override val localUid: String get() = uidProvider()

    override fun reportPublishFailure(cause: Throwable) {
        // Reports only; it neither changes state nor cleans up.
        val code = if (cause is MissingRtcUidException) ERR_NO_UID else ERR_PIPELINE
        listener?.onPublishError(code, cause.message.orEmpty())
    }

    /** 不指定前后置相机的便捷重载。 */
    suspend fun start(cameraRequested: Boolean, audioRequested: Boolean) {
        start(cameraRequested, audioRequested, null)
    }

    /**
     * 开始虚拟推流；cameraFrontRequested 透传给 pipeline.prepareOffer()。
     */
    override suspend fun start(
        cameraRequested: Boolean,
        audioRequested: Boolean,
        cameraFrontRequested: Boolean?,
    ) {
        // Returns before taking the lock, so no state change and no listener callback happen.
        if (!cameraRequested && !audioRequested) {
            ArmLogUtil.w(TAG, "start: both camera and audio false, no-op")
            return
        }
        // 入口：仅 IDLE 可进入
        var enteredOk = false
        // return@withLock leaves only the lambda, hence the enteredOk flag; a concurrent second
        // start sees PREPARING or PUBLISHING and returns silently.
        mutex.withLock {
            if (state != State.IDLE) {
                ArmLogUtil.w(TAG, "start: already $state, ignored")
                return@withLock
            }
            state = State.PREPARING
            // 新一轮重新计数 pending，防止上一轮遗留 pendingKick=true 干扰
            pendingKick.set(false)
            enteredOk = true
        }
        if (!enteredOk) return

        // Checked after entering PREPARING, so a blank uid yields onPublishError(no_rtc_uid)
        // followed by onPublishStopped(2, message).
        val rtcUid = uidProvider()
        if (rtcUid.isBlank()) {
            failAndCleanup(ERR_NO_UID, "rtc_uid not ready, call play() and wait for first frame first")
            return
        }

        try {
            // 1. 创建 pipeline
            val newPipeline = pipelineFactory()
            pipeline = newPipeline

            // 2. 准备 offer
            val prep = newPipeline.prepareOffer(cameraRequested, audioRequested, cameraFrontRequested)

            // 3. HTTP 调 publish-session
            val response = publishSessionApi(instanceId, rtcUid, prep.offerSdp, prep.source)
            // A missing answer is reported through the generic catch below as pipeline_failed.
            val answerSdp = response.answerSdp
                ?: throw IllegalStateException("publish-session returned no answer_sdp")

            // 4. 把 answer 交给 pipeline
            newPipeline.applyAnswer(answerSdp)

            // 5. 通过 room message 发声明（用 publish-session 返回的真实值）
            val action = VirtualPublishProtocol.encodeStart(
                roomId = response.roomId,
                streamId = response.streamId,
                sfuUrl = response.sfuUrl,
                cameraRequested = cameraRequested,
                audioRequested = audioRequested,
            )
            // A false result throws before startAnnounced is set, so cleanup sends no stop for an
            // announce that never went out.
            val sent = sendRoomMessage(action)
            if (!sent) {
                throw IllegalStateException("announce sendRoomMessage failed")
            }
            // Set before the claim, so any later cleanup sends virtualInjectStop.
            startAnnounced = true

            // 声明「我现在拥有虚拟推流」，以便收到 kick。这条消息**允许失败**——
            // Claim 失败只是没有 kick 保障，不影响 publish。
            val claimSent = sendRoomMessage(VirtualPublishProtocol.encodeClaim())
            if (!claimSent) {
                ArmLogUtil.w(TAG, "virtualInjectClaim send failed (publish continues without kick guarantee)")
            }

            // 6. 锁内落实：state=PUBLISHING + 启动 leaseJob / roomLeaseJob
            var superseded = false
            mutex.withLock {
                // A cleanup ran while this round was preparing; this round must not go on to PUBLISHING.
                if (state != State.PREPARING || pipeline !== newPipeline) {
                    superseded = true
                    // Covers a cleanup that ran before startAnnounced was set: that cleanup sent
                    // no stop, so this round sends it here.
                    if (state == State.IDLE && startAnnounced) {
                        runCatching { sendRoomMessage(VirtualPublishProtocol.encodeStop()) }
                        startAnnounced = false
                    }
                    // The cleanup may already have closed this pipeline; runCatching absorbs any
                    // failure from closing it again.
                    runCatching { newPipeline.close() }
                    return@withLock
                }
                currentSession = response
                currentOwnerUid = response.ownerUid
                state = State.PUBLISHING
                // Both jobs live in the injected scope, and leaseLoop keeps the rtcUid captured by
                // this round.
                leaseJob = scope.launch { leaseLoop(rtcUid) }
                roomLeaseJob = scope.launch { roomLeaseLoop() }
            }
            if (superseded) {
                ArmLogUtil.w(TAG, "start: reset during prepare, not publishing")
                return
            }

            // Called outside the lock; a null ownerUid is passed as an empty string.
            listener?.onPublishStarted(response.roomId, response.streamId, response.ownerUid.orEmpty())
            ArmLogUtil.d(TAG, "start ok room=${response.roomId} stream=${response.streamId} owner=${response.ownerUid} front=$cameraFrontRequested")

            // 7. start 期间如果收到过 Kick，pending 已置位，立即清/停
            if (pendingKick.compareAndSet(true, false)) {
                ArmLogUtil.w(TAG, "consuming pendingKick → stopByKick")
                stopByKick()
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            // This catch must come before Throwable, or cancellation would be reported as
            // pipeline_failed. NonCancellable lets cleanup take the lock and join the jobs while
            // cancelled; the reason is 4 if a kick is pending, otherwise 3, and the exception is
            // rethrown.
            withContext(NonCancellable) {
                cleanupAndNotify(
                    reason = if (pendingKick.get()) 4 else 3,
                    detail = null,
                )
            }
            throw e
        } catch (e: Throwable) {
            ArmLogUtil.e(TAG, "start failed: ${e.message}", e)
            failAndCleanup(ERR_PIPELINE, e.message ?: "unknown")
        }
    }

    /**
     * Reason codes sent to onPublishStopped are 0 for user stop, 2 for failure, 3 for release or
     * cancellation and 4 for kick; stopping an idle controller runs cleanup but notifies nothing.
     */
    override suspend fun stop() {
        cleanupAndNotify(
            reason = 0,
            detail = null,
        )
    }

    override suspend fun release() {
        // 由 cleanupAndNotify 内部发 virtualInjectStop（如果之前发过）
        cleanupAndNotify(
            reason = 3,
            detail = null,
        )
    }

    override suspend fun stopByKick() {
        cleanupAndNotify(
            reason = 4,
            detail = "kicked by another publisher",
        )
    }

    // 房间侧续租协程，与 publish-session 续租相互独立。
    private var roomLeaseJob: Job? = null

    /**
     * Delays before each send, so with the default 10_000 ms renewals go out at about 10 s, 20 s
     * and so on, and the loop ends at the first tick after the state leaves PUBLISHING.
     */
    private suspend fun roomLeaseLoop() {
        // 周期性发送 virtualInjectRenew，失败仅打印日志，不影响媒体通道。
        while (currentCoroutineContext().isActive) {
            delay(leaseIntervalMs)
            if (state != State.PUBLISHING) break
            val sent = runCatching { sendRoomMessage(VirtualPublishProtocol.encodeRenew()) }
                .getOrDefault(false)
            if (!sent) {
                ArmLogUtil.w(TAG, "CBS virtual publish lease renewal was not sent")
            }
        }
    }

    /**
     * Renews with a null offer and null source and stores the returned ownerUid under the lock; a
     * null epoch is reported as 0.
     */
    private suspend fun leaseLoop(localUid: String) {
        while (currentCoroutineContext().isActive) {
            delay(leaseIntervalMs)
            if (state != State.PUBLISHING) break
            try {
                val resp = publishSessionApi(instanceId, localUid, null, null)
                mutex.withLock {
                    currentOwnerUid = resp.ownerUid
                }
                listener?.onLeaseRenewed(ownerUid = resp.ownerUid.orEmpty(), ownerEpoch = resp.ownerEpoch ?: 0L)
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Throwable) {
                // 续租失败不立即停，下次 tick 重试
                ArmLogUtil.w(TAG, "leaseLoop renew failed (will retry next tick): ${e.message}")
            }
        }
    }

    /**
     * The error is reported first, so the listener sees onPublishError before onPublishStopped(2,
     * message).
     */
    private suspend fun failAndCleanup(code: String, message: String) {
        listener?.onPublishError(code, message)
        cleanupAndNotify(
            reason = 2,
            detail = message,
        )
    }

    private suspend fun cleanupAndNotify(reason: Int, detail: String?) {
        // The stop message and pipeline close run inside the lock, so a concurrent start commit
        // sees IDLE or a replaced pipeline consistently.
        val (previousState, jobsToAwait) = mutex.withLock {
            val prev = state
            // 取出两条 lease job，锁外再 cancel / join
            val jobs = listOfNotNull(leaseJob, roomLeaseJob)
            leaseJob = null
            roomLeaseJob = null
            // 发 virtualInjectStop（如果曾发过 Start）
            if (startAnnounced) {
                runCatching {
                    sendRoomMessage(VirtualPublishProtocol.encodeStop())
                }
                startAnnounced = false
            }
            // 关闭 pipeline
            runCatching { pipeline?.close() }
            pipeline = null
            currentSession = null
            currentOwnerUid = null
            state = State.IDLE
            prev to jobs
        }
        // 可能正运行在某条 lease 协程内：对自身只 cancel，不 join，避免等待自己
        val currentJob = coroutineContext[Job]
        // Joining happens outside the lock because leaseLoop takes the same mutex to record
        // ownerUid; joining while holding it could wait on a job that is blocked on the lock.
        for (j in jobsToAwait) {
            if (j !== currentJob) j.cancelAndJoin() else j.cancel()
        }
        // Only a change from a non-IDLE state notifies, so repeated stop calls produce a single
        // onPublishStopped.
        if (previousState != State.IDLE) {
            listener?.onPublishStopped(reason, detail)
        }
    }
}
