/*
 * Polls task progress over the network in coroutines, keeping one Job per taskId in a concurrent
 * map, and passes events, errors and waiting hints to the caller's callbacks on the main
 * dispatcher. start() launches pollOne for each id. stop and stopAll cancel jobs and remove their
 * entries. shutdown also cancels the scope, but only when the poller created it. pollOne carries a
 * cursor from one request to the next and ends on its own after a terminal event, a missing token
 * or repeated failures.
 */
package cn.elnonia.app.aiassistant

import android.util.Log
import com.galtator.user.UserManager
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 后台任务流轮询器：对给定的 taskId 列表逐个轮询任务进度，
 * 把每条事件回调到调用方。
 *
 * 设计要点：
 *  - 一个 taskId ↔ 一个 Job；start() 时先 cancel 旧 Job（避免重复轮询）
 *  - 收到终态事件后再等待 3s 退出
 *  - 网络抖动（连续 5 次失败）→ 回调 onError，停止 task
 *  - 30 秒没有任何 step_result 事件 → 调用 onWaiting 提示用户
 *  - 登录态失效（token 缺失）→ 回调 onError 并停止
 */
class TaskProgressPoller(
    parentScope: CoroutineScope? = null,
    private val bizBaseUrl: String = AiChatConfig.BIZ_BASE_URL
) {

    /**
     * A scope created here uses SupervisorJob, so one failing task coroutine does not cancel the
     * others.
     */
    private val scope = parentScope ?: CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val ownsScope = parentScope == null
    private val jobs = ConcurrentHashMap<Long, Job>()

    /**
     * 启动 / 刷新一组 taskIds 的轮询。
     * 已在轮询中的 taskId 会被取消旧 Job 重新启动。
     */
    fun start(
        taskIds: List<Long>,
        onEvent: (TaskProgressEvent) -> Unit,
        onError: (taskId: Long, message: String) -> Unit,
        onWaiting: ((taskId: Long) -> Unit)? = null
    ): Map<Long, Job> {
        // Holds only the jobs launched in this call. If an id appears twice in taskIds, the second
        // launch cancels the first and replaces it here.
        val started = mutableMapOf<Long, Job>()
        taskIds.forEach { taskId ->
            // cancel 旧 Job
            stop(taskId)
            val job = scope.launch {
                pollOne(taskId, onEvent, onError, onWaiting)
            }
            jobs[taskId] = job
            started[taskId] = job
        }
        return started
    }

    fun stop(taskId: Long) {
        jobs.remove(taskId)?.cancel()
    }

    fun stopAll() {
        // The values are copied before cancelling so the loop does not walk the live map; clear()
        // then removes every entry.
        jobs.values.toList().forEach { it.cancel() }
        jobs.clear()
    }

    fun shutdown() {
        stopAll()
        // A parent scope passed in belongs to the caller and is left running.
        if (ownsScope) scope.cancel()
    }

    private suspend fun pollOne(
        taskId: Long,
        onEvent: (TaskProgressEvent) -> Unit,
        onError: (taskId: Long, message: String) -> Unit,
        onWaiting: ((taskId: Long) -> Unit)?
    ) {
        Log.i(TAG, "pollOne started: taskId=$taskId")
        var cursor: String? = null
        var consecutiveFailures = 0
        var lastEventAt = System.currentTimeMillis()
        var waitingNotified = false
        var terminalSeen = false
        // This checks the poller's scope, not this job. stop() ends the loop because cancellation
        // is thrown at the next delay or withContext.
        while (scope.isActive) {
            val token = UserManager.getCurrentUserToken()
            if (token.isNullOrBlank()) {
                withContext(Dispatchers.Main) {
                    onError(taskId, "登录态失效，请重新登录")
                }
                return
            }
            val result = try {
                AiChatClient.fetchTaskProgress(bizBaseUrl, token, taskId, cursor)
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Throwable) {
                consecutiveFailures++
                Log.w(TAG, "task=$taskId 轮询失败 $consecutiveFailures/$MAX_FAILURES: ${e.message}")
                if (consecutiveFailures >= MAX_FAILURES) {
                    withContext(Dispatchers.Main) {
                        onError(taskId, "网络持续异常: ${e.message ?: e.javaClass.simpleName}")
                    }
                    return
                }
                // Waits 1s, 2s, 4s and 8s after failures 1 to 4. The fifth failure reports the
                // error and returns without waiting.
                delay(backoffMs(consecutiveFailures))
                continue
            }
            consecutiveFailures = 0
            // A null nextCursor keeps the previous cursor, so the next request resumes from the
            // last known position.
            if (result.nextCursor != null) cursor = result.nextCursor
            Log.d(TAG, "task=$taskId poll: events=${result.events.size} cursor=$cursor")
            // emit events
            for (raw in result.events) {
                val event = raw.toEvent() ?: continue
                if (event is TaskProgressEvent.StepResult) {
                    // Only StepResult events reset the quiet timer and re-arm the one-shot waiting
                    // hint.
                    lastEventAt = System.currentTimeMillis()
                    waitingNotified = false
                }
                withContext(Dispatchers.Main) {
                    onEvent(event)
                }
                if (event.isTerminal) {
                    terminalSeen = true
                }
            }
            // Events that follow a terminal event in the same batch are still delivered before the
            // linger starts.
            if (terminalSeen) {
                // 终态后停留 3s 再退出
                delay(TERMINAL_LINGER_MS)
                // Drops this id's entry so the finished job is no longer tracked.
                jobs.remove(taskId)
                return
            }
            // 长时间无进度 → waiting 提示
            if (!waitingNotified && System.currentTimeMillis() - lastEventAt > WAITING_THRESHOLD_MS) {
                waitingNotified = true
                onWaiting?.let { cb ->
                    withContext(Dispatchers.Main) {
                        cb(taskId)
                    }
                }
            }
            delay(POLL_INTERVAL_MS)
        }
    }

    /**
     * Failures count from 1, and any count above 3 is capped at 8s.
     */
    private fun backoffMs(failures: Int): Long = when (failures) {
        1 -> 1_000L
        2 -> 2_000L
        3 -> 4_000L
        else -> 8_000L
    }

    companion object {
        private const val TAG = "TaskProgressPoller"
        private const val POLL_INTERVAL_MS = 1_000L
        private const val MAX_FAILURES = 5
        private const val TERMINAL_LINGER_MS = 3_000L
        private const val WAITING_THRESHOLD_MS = 30_000L
    }
}
