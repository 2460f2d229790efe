/*
 * Runs at most one recovery coroutine at a time. request launches it on the given scope, waits an
 * optional grace period, then makes up to maxAttempts attempts, each preceded by a scheduled
 * delay, a readiness wait and a shouldRecover check. The loop stops on the first successful
 * recoverAttempt or when shouldRecover turns false, and otherwise ends by calling onExhausted. A
 * lock guards the current job and a generation counter. Both request and cancel bump the counter,
 * so a finishing coroutine clears the job only if nothing newer has happened since.
 */
package com.galnolix.armrtc.v2.session

import com.galnolix.armrtc.v2.util.ArmLogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 流恢复协处理器：收到 [request] 后按 [retryDelaysMs] 节奏执行最多
 * [maxAttempts] 轮 recover，全部失败后调用 [onExhausted]。
 */
class StreamRecoveryCoordinator(
    private val scope: CoroutineScope,
    private val maxAttempts: Int = DEFAULT_MAX_ATTEMPTS,
    private val retryDelaysMs: List<Long> = DEFAULT_RETRY_DELAYS_MS,
    /** 是否应继续恢复 */
    private val shouldRecover: (RecoveryReason) -> Boolean,
    /** 每轮尝试前等待可恢复条件，成功返回 true */
    private val awaitAttemptReady: suspend (RecoveryReason, attempt: Int) -> Boolean = { _, _ -> true },
    /** 单轮恢复，成功返回 true */
    private val recoverAttempt: suspend (RecoveryReason, attempt: Int) -> Boolean,
    /** 多轮失败后终态 */
    private val onExhausted: (RecoveryReason, attemptsUsed: Int) -> Unit,
) {

    private companion object {
        const val TAG = "StreamRecovery"
        const val DEFAULT_MAX_ATTEMPTS = 3
        /**
         * These delays are indexed by attempt: with the defaults, the first attempt runs at once,
         * the second after 2 s and the third after 5 s.
         */
        val DEFAULT_RETRY_DELAYS_MS = listOf(0L, 2_000L, 5_000L)
    }

    enum class RecoveryReason {
        SESSION_START_FAILED,
        PC_DISCONNECTED,
        PC_FAILED,
        FIRST_FRAME_TIMEOUT,
        VIDEO_FRAME_STALL,
    }

    private val lock = Any()
    private var generation = 0L
    private var recoveryJob: kotlinx.coroutines.Job? = null

    val isRecovering: Boolean
        get() = synchronized(lock) { recoveryJob?.isActive == true }

    /**
     * 请求一轮恢复；若已在恢复中则忽略（避免重复叠加）。
     * @param graceMs 首轮前宽限
     */
    fun request(reason: RecoveryReason, graceMs: Long = 0L) {
        val job = synchronized(lock) {
            if (recoveryJob?.isActive == true) {
                ArmLogUtil.d(TAG, "ignore duplicate recovery request reason=$reason")
                return
            }
            val gen = ++generation
            // LAZY start stores the job in recoveryJob before its body can run, and the job is
            // started only after the lock is released.
            scope.launch(start = CoroutineStart.LAZY) {
                try {
                    if (graceMs > 0) delay(graceMs)
                    if (!shouldRecover(reason)) {
                        ArmLogUtil.d(TAG, "recovery no longer needed reason=$reason")
                        return@launch
                    }
                    repeat(maxAttempts) { index ->
                        val attempt = index + 1
                        // Attempts beyond the list reuse its last value; for example, index 4 with
                        // three entries waits 5000 ms. An empty list means no wait.
                        val delayMs = retryDelaysMs.getOrNull(index) ?: retryDelaysMs.lastOrNull() ?: 0L
                        if (delayMs > 0) delay(delayMs)

                        if (!awaitAttemptReady(reason, attempt)) {
                            ArmLogUtil.w(TAG, "recovery attempt=$attempt/$maxAttempts not ready reason=$reason")
                            if (!shouldRecover(reason)) return@launch
                            // An attempt that is not ready still counts toward maxAttempts, and
                            // the loop moves on to the next delay.
                            return@repeat
                        }
                        if (!shouldRecover(reason)) {
                            ArmLogUtil.d(TAG, "recovery no longer needed before attempt=$attempt reason=$reason")
                            return@launch
                        }
                        ArmLogUtil.w(TAG, "recovery attempt=$attempt/$maxAttempts reason=$reason")
                        if (recoverAttempt(reason, attempt)) {
                            ArmLogUtil.d(TAG, "recovery succeeded attempt=$attempt reason=$reason")
                            return@launch
                        }
                    }
                    // With maxAttempts of zero or less, the loop body never runs and this reports
                    // 0 attempts used.
                    onExhausted(reason, maxAttempts.coerceAtLeast(0))
                } finally {
                    synchronized(lock) {
                        // Only the coroutine of the latest generation clears the field, so a stale
                        // job that finishes late never drops a newer one.
                        if (generation == gen) recoveryJob = null
                    }
                }
            }.also { recoveryJob = it }
        }
        job.start()
    }

    fun cancel() {
        val job: kotlinx.coroutines.Job?
        synchronized(lock) {
            generation++
            job = recoveryJob
            recoveryJob = null
        }
        job?.cancel()
    }
}
