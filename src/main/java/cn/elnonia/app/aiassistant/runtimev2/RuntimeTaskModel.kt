/*
 * Keeps the assistant's task records and moves each one through session preparation, submission
 * and tracking against RuntimeV2Client, saving every change through RuntimeTaskCache and
 * publishing it as a RuntimeTaskSnapshot StateFlow. Every record change goes through update under
 * one lock, which sorts, trims, saves and republishes, so the flow and the cache stay in step.
 * activate loads the cache and then polls unsettled runs every two seconds. deactivate bumps the
 * generation, so older loops and requests stop at their next live check. User actions run inside
 * guarded, which marks the record busy and turns failures into the snapshot error.
 */
package cn.elnonia.app.aiassistant.runtimev2

import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * A record counts as settled, and drops out of polling, once one of these holds: a stop is
 * confirmed; admission was rejected or never started; the run reached a terminal or needs-input
 * state; or cancel was requested before any session existed, so nothing had gone to the server.
 */
fun runtimeSettled(row: RuntimeTaskRecord): Boolean = with(row) {
    stopProof == RuntimeStopProof.CONFIRMED || run?.admission in setOf(RuntimeAdmission.REJECTED, RuntimeAdmission.NOT_STARTED) || run?.state in setOf(RuntimeState.SUCCEEDED, RuntimeState.CANCELLED, RuntimeState.FAILED, RuntimeState.NEEDS_INPUT) || (cancelRequested && sessionId == null)
}

/**
 * Branches are tried from top to bottom and the first match wins, so their order picks the label.
 * A confirmed stop whose run state is UNKNOWN gets the still-to-verify wording before the plain
 * stopped label. A succeeded run whose workshop trial id starts with "program-run:" gets the
 * workshop-check wording instead of plain completion. A record with no matching run state falls
 * back to its phase, and a QUEUED run without a confirmation, in phase TRACKING, reaches the else
 * label.
 */
fun runtimeTaskLabel(row: RuntimeTaskRecord): String = with(row) {
    when {
        run?.admission == RuntimeAdmission.NOT_STARTED -> "任务未开始"
        stopProof == RuntimeStopProof.CONFIRMED && run?.state == RuntimeState.UNKNOWN -> "AI 已停止，原执行结果仍待核实"
        stopProof == RuntimeStopProof.CONFIRMED || run?.state == RuntimeState.CANCELLED -> "AI 已停止"
        cancelRequested && sessionId == null -> "已取消准备，尚未提交执行"
        cancelRequested -> "已请求终止，等待停止确认"
        confirmation != null && run?.state == RuntimeState.QUEUED -> "等待你确认操作"
        run?.state == RuntimeState.UNKNOWN -> "执行结果待核实，请勿重复执行"
        run?.state == RuntimeState.SUCCEEDED && run?.workshopTrialId?.startsWith("program-run:") == true -> "执行已结束，请在工坊核验完整片段链"
        run?.state == RuntimeState.SUCCEEDED -> "任务已完成"
        run?.state == RuntimeState.FAILED || run?.admission == RuntimeAdmission.REJECTED -> "任务失败"
        run?.state == RuntimeState.NEEDS_INPUT -> "需要补充信息"
        run?.state == RuntimeState.PLANNING -> "正在理解任务"
        run?.state == RuntimeState.RUNNING || run?.state == RuntimeState.VERIFYING -> "任务执行中"
        phase == RuntimePhase.PREPARING -> "正在准备会话"
        phase == RuntimePhase.PREPARE_UNCONFIRMED -> "准备结果未确认，尚未提交执行"
        phase == RuntimePhase.READY -> "已准备，尚未提交执行"
        else -> "受理结果待确认"
    }
}

/**
 * 助手任务模型：保存每次发出的操作（会话准备 → 提交 → 跟踪），把记录加密缓存到本地，
 * 激活期间轮询未结束的运行状态与事件，并提供停止 / 确认 / 复查 / 续行等操作。
 *
 * generation 在每次激活与停用时递增；以旧 generation 发起的请求回来时若已失效，则结果只落本地记录不再继续后续步骤。
 */
class RuntimeTaskModel(
    private val scope: CoroutineScope,
    internal val api: RuntimeV2Client,
    private val cache: RuntimeTaskCache,
    private val current: () -> Boolean,
    private val newTasksEnabled: () -> Boolean,
    private val workshopEnabled: () -> Boolean,
) {
    /**
     * Written only while holding lock, so each change to the snapshot replaces it whole.
     */
    private val mutable = MutableStateFlow(RuntimeTaskSnapshot())
    val state: StateFlow<RuntimeTaskSnapshot> = mutable.asStateFlow()
    private val lock = Any()
    private var active = false
    /**
     * Incremented by both activate and deactivate; a coroutine holding an older value fails live
     * and stops before its next step.
     */
    private var generation = 0L
    private var poller: Job? = null

    /** 发布后的程序版本。 */
    data class Publication(val releaseId: String)

    fun activate() {
        /**
         * The check and the increment share one lock block, so two concurrent activate calls
         * cannot both start a poller. The return inside the block exits activate itself.
         */
        val gen = synchronized(lock) {
            if (active) return
            active = true
            ++generation
        }
        scope.launch {
            // A cache load failure is kept as a result rather than thrown, so the snapshot can
            // report it.
            val loaded = runCatching { cache.load() }
            synchronized(lock) {
                // A deactivate or reactivate during the load changed the generation, so the stale
                // result is dropped and no polling starts.
                if (generation != gen) return@launch
                // On failure the snapshot is not ready and flags storageProblem, which makes start
                // refuse new tasks.
                mutable.value = loaded.fold(
                    { RuntimeTaskSnapshot(ready = current(), records = it) },
                    { RuntimeTaskSnapshot(ready = false, storageProblem = true, error = "任务恢复信息读取失败，暂不能发起新操作") },
                )
            }
            // Polling runs in this same coroutine, so the job kept in poller is what deactivate
            // cancels.
            poll(gen)
        }.also { poller = it }
    }

    fun deactivate() {
        synchronized(lock) {
            active = false
            // Bumping the generation, and not only clearing active, also invalidates loops that a
            // quick reactivate would otherwise let through.
            generation++
        }
        poller?.cancel()
        poller = null
    }

    /**
     * Also requires the same signed-in login through current(), so switching accounts stops work
     * even while the model is active.
     */
    private fun live(gen: Long) = synchronized(lock) { active && generation == gen } && current()

    private fun record(id: String): RuntimeTaskRecord? = mutable.value.records.firstOrNull { it.id == id }

    /** 替换（或新增）一条记录并写入缓存；缓存失败时标记 storageProblem。 */
    internal fun update(id: String, change: (RuntimeTaskRecord?) -> RuntimeTaskRecord?) = synchronized(lock) {
        val snapshot = mutable.value
        val old = snapshot.records.firstOrNull { it.id == id }
        // A change that returns null leaves both the snapshot and the cache untouched, which is
        // how callers skip records that no longer exist.
        val next = change(old) ?: return@synchronized
        // Keeps only the MAX_RECORDS newest by createdMs. With 101 records after the change, the
        // oldest one is dropped.
        val records = (snapshot.records.filter { it.id != id } + next).sortedBy { it.createdMs }
            .let { all -> if (all.size <= MAX_RECORDS) all else all.drop(all.size - MAX_RECORDS) }
        // A failed save sets storageProblem and the do-not-repeat warning. A later successful save
        // clears storageProblem but keeps whatever error was already shown.
        val saved = runCatching { cache.save(records) }.isSuccess
        mutable.value = snapshot.copy(records = records, storageProblem = !saved,
            error = if (saved) snapshot.error else "任务恢复信息保存失败，请勿重复发起相同操作")
    }

    private fun busy(id: String, on: Boolean) = synchronized(lock) {
        val snapshot = mutable.value
        mutable.value = snapshot.copy(busy = if (on) snapshot.busy + id else snapshot.busy - id)
    }

    private fun fail(error: Throwable) {
        // Cancellation is rethrown so coroutine cancellation still unwinds. Only real failures
        // become the shown error, with a generic message when the failure has none.
        if (error is CancellationException) throw error
        synchronized(lock) { mutable.value = mutable.value.copy(error = error.message ?: "操作失败，请稍后重试") }
    }

    /**
     * busy is cleared in finally, so it resets even when the block fails or is cancelled. Failures
     * other than cancellation are swallowed after fail records them.
     */
    private suspend fun guarded(id: String, block: suspend () -> Unit) {
        busy(id, true)
        try {
            block()
        } catch (error: Throwable) {
            fail(error)
        } finally {
            busy(id, false)
        }
    }

    private fun newId() = UUID.randomUUID().toString()

    // ---------------------------------------------------------------- start / submit

    /** 发起一条新消息；返回记录 id，未能受理（关闭、未就绪或存储异常）时为 null。 */
    suspend fun start(
        message: String,
        equipment: List<String>,
        target: RuntimeCreateTarget?,
        deadlineMs: Long,
        names: List<String>,
    ): String? {
        // The generation is captured once, so every later step of this start is tied to the
        // activation that accepted it.
        val gen = synchronized(lock) { generation }
        val snapshot = mutable.value
        if (!live(gen) || !newTasksEnabled() || !snapshot.ready || snapshot.storageProblem) return null
        // Three fresh UUIDs are made; the one used as requestId also serves as the record id.
        val submission = RuntimeSubmission(newId(), newId(), newId(), message, equipment, deadlineMs)
        val id = submission.requestId
        update(id) {
            // Only the displayed copy is cut to 12,000 characters; the submission keeps the full
            // message.
            RuntimeTaskRecord(id, System.currentTimeMillis(), RuntimePhase.PREPARING, submission = submission,
                createTarget = target, displayMessage = message.take(12_000), targetNames = names)
        }
        // Returns null before any network call when the new record could not be saved.
        if (mutable.value.storageProblem) return null
        // Errors land in the snapshot error, and the id is still returned.
        guarded(id) { prepareStart(id, gen) }
        return id
    }

    /** 为记录准备会话：有指定云机时按云机建会话，否则用账号会话。 */
    internal suspend fun prepare(id: String, originalGeneration: Long) {
        val row = record(id) ?: return
        if (row.sessionId == null) {
            val target = row.createTarget
            val session = try {
                if (target != null) api.ensureSession(target.equipment, target.padCode) else api.ensureAccountSession()
            } catch (error: RuntimeUnconfirmed) {
                // An unconfirmed session call marks the record PREPARE_UNCONFIRMED before
                // rethrowing, so its label shows the unconfirmed preparation and guarded reports
                // the error.
                update(id) { it?.copy(phase = RuntimePhase.PREPARE_UNCONFIRMED) }
                throw error
            }
            update(id) { it?.copy(sessionId = session, phase = RuntimePhase.READY) }
        }
        // A session may finish preparing after deactivation, but submission continues only while
        // the original generation is live.
        if (live(originalGeneration)) submitNow(id, originalGeneration)
    }

    /** 按记录携带的输入提交运行，结果交给 [adopt]。 */
    internal suspend fun submitNow(key: String, originalGeneration: Long) {
        val row = record(key) ?: return
        // Without a session this goes back to prepare, which calls submitNow again once a session
        // exists.
        val session = row.sessionId ?: return prepare(key, originalGeneration)
        // Records that are already submitted, cancelled or stale are not sent again.
        if (row.run != null || row.cancelRequested || !live(originalGeneration)) return
        update(key) { it?.copy(phase = RuntimePhase.SUBMITTING) }
        // The first non-null input kind, in this order, decides which endpoint is called.
        val run = when {
            row.submission != null -> api.submit(session, row.submission)
            row.continuation != null -> api.continueTask(session, row.sourceRunId ?: return, row.continuation)
            row.workflow != null -> api.workflowRun(session, row.workflow)
            row.program != null -> api.programRun(session, row.program)
            else -> return
        }
        adopt(key, run)
    }

    /** 采纳服务端返回的运行状态（只接受序号不倒退的更新）。 */
    internal fun adopt(id: String, run: RuntimeRun) = update(id) { row ->
        row ?: return@update null
        val old = row.run
        // A run with a different runId or a lower sequence leaves the record unchanged; an equal
        // sequence is accepted. With a stored sequence of 5, an update with 4 is ignored, while 5
        // or 6 is taken.
        if (old != null && (old.runId != run.runId || old.sequence > run.sequence)) return@update row
        row.copy(
            run = run,
            phase = RuntimePhase.TRACKING,
            stopProof = if (run.state == RuntimeState.CANCELLED && row.cancelRequested) RuntimeStopProof.CONFIRMED else row.stopProof,
            confirmation = row.confirmation.takeIf { run.state == RuntimeState.QUEUED },
        )
    }

    // ---------------------------------------------------------------- actions on a record

    fun stop(id: String) {
        // This row is read before cancel is marked, and its run and inputs choose which cancel
        // call is made.
        val row = record(id) ?: return
        // Set even when there is no session. In that case nothing is sent, and runtimeSettled
        // already treats the record as settled.
        update(id) { it?.copy(cancelRequested = true, stopProof = RuntimeStopProof.REQUESTED) }
        val session = row.sessionId ?: return
        scope.launch {
            guarded(id) {
                val run = row.run
                val stopped = try {
                    // A known run is cancelled by its id. Before a run exists, the submission is
                    // cancelled, or the workflow or program is sent again with true as the extra
                    // argument.
                    when {
                        run != null -> api.cancel(session, run.runId)
                        row.submission != null -> api.cancelSubmission(session, row.submission)
                        row.workflow != null -> api.workflowRun(session, row.workflow, true)
                        row.program != null -> api.programRun(session, row.program, true)
                        else -> return@guarded
                    }
                } catch (error: RuntimeUnconfirmed) {
                    // An unconfirmed cancel sets stopProof to UNCONFIRMED and rethrows, so guarded
                    // reports it.
                    update(id) { it?.copy(stopProof = RuntimeStopProof.UNCONFIRMED) }
                    throw error
                }
                update(id) { it?.copy(run = it.run ?: stopped.takeIf { s -> s.sourceRunId == it.sourceRunId }) }
                adopt(id, stopped)
                // The stop counts as confirmed when the response says the run was cancelled or
                // never started.
                if (stopped.state == RuntimeState.CANCELLED || stopped.admission == RuntimeAdmission.NOT_STARTED) {
                    update(id) { it?.copy(stopProof = RuntimeStopProof.CONFIRMED) }
                }
            }
        }
    }

    suspend fun confirm(id: String) {
        val row = record(id) ?: return
        // Nothing is sent unless the record has a pending confirmation, a session and a run.
        val offered = row.confirmation ?: return
        val session = row.sessionId ?: return
        val run = row.run ?: return
        guarded(id) { confirmRun(offered, session, run, id) }
    }

    suspend fun recheck(id: String) {
        val row = record(id) ?: return
        val session = row.sessionId ?: return
        val run = row.run ?: return
        guarded(id) { recheckRun(session, run, id) }
    }

    /** 续行中断的记录：未准备好会话的重新准备，已准备的继续提交，已在跟踪的刷新状态。 */
    suspend fun resume(id: String) {
        // Picks the step from this row as it was read here. With no session it prepares, with no
        // run it submits, and otherwise it adopts a fresh status under the sequence rule.
        val row = record(id) ?: return
        val gen = synchronized(lock) { generation }
        guarded(id) {
            when {
                row.sessionId == null -> prepareStart(id, gen)
                row.run == null -> continueFromSubmit(id, gen)
                else -> adopt(id, api.status(row.sessionId, row.run.runId).run)
            }
        }
    }

    /** 在原运行之后续一轮（补充信息后继续）；返回新记录。 */
    suspend fun answer(row: RuntimeTaskRecord): RuntimeTaskRecord? {
        val session = row.sessionId ?: return null
        val source = row.run ?: return null
        if (!newTasksEnabled() || !current()) return null
        // The continuation deadline is 30 minutes from now (30 × 60,000 = 1,800,000 ms), and its
        // idempotency key becomes the new record's id.
        val continuation = RuntimeContinuation(newId(), System.currentTimeMillis() + 30 * 60_000L)
        val id = continuation.idempotencyKey
        update(id) {
            // The new record reuses the source session and display text, points sourceRunId at the
            // answered run, and starts in READY so continueFromSubmit can send it.
            RuntimeTaskRecord(id, System.currentTimeMillis(), RuntimePhase.READY, sessionId = session, continuation = continuation,
                sourceRunId = source.runId, displayMessage = row.displayMessage, targetNames = row.targetNames)
        }
        val gen = synchronized(lock) { generation }
        guarded(id) { continueFromSubmit(id, gen) }
        // Returns the record as it stands after the attempt, which may still be unsubmitted if
        // sending failed.
        return record(id)
    }

    /** 把这次操作标记为满意（收藏为常用操作）。 */
    suspend fun like(row: RuntimeTaskRecord): Boolean {
        val session = row.sessionId ?: return false
        val run = row.run ?: return false
        val task = run.taskId ?: return false
        // If the server already holds a like, nothing is written. Otherwise the saved version is
        // sent with the new feedback. Any failure except cancellation yields false.
        return runCatching {
            val saved = api.getFeedback(session, run.runId)
            if (saved.type == "like") return@runCatching true
            api.setFeedback(session, run.runId, task, RuntimeFeedbackRequest(newId(), saved.version, "like", null))
            true
        }.getOrElse { if (it is CancellationException) throw it; false }
    }

    /** 读取会话里以前的运行，作为只读历史并入列表。 */
    suspend fun history(session: String) {
        // A failed read reports the error and adds nothing.
        val runs = runCatching { api.history(session) }.getOrElse { fail(it); return }
        runs.forEach { run ->
            if (record(run.runId) == null && mutable.value.records.none { it.run?.runId == run.runId }) {
                update(run.runId) {
                    RuntimeTaskRecord(run.runId, run.createdMs, RuntimePhase.TRACKING, sessionId = session,
                        sourceRunId = run.sourceRunId, run = run, readOnlyHistory = true, displayMessage = run.message)
                }
            }
        }
    }

    /** 打开定时任务产生的一次运行。 */
    fun openExisting(session: String, run: RuntimeRun, workshop: RuntimeWorkflowControl?) {
        // An existing record is kept as it is. A new record is linked to the workshop control only
        // when the control's trial id matches the run's.
        update(run.runId) { row ->
            row ?: RuntimeTaskRecord(run.runId, run.createdMs, RuntimePhase.TRACKING, sessionId = session,
                sourceRunId = run.sourceRunId, run = run, displayMessage = run.message,
                progressControl = workshop?.takeIf { it.start.trialId == run.workshopTrialId })
        }
        // adopt then applies the sequence rule, so a newer run state also refreshes an existing
        // record.
        adopt(run.runId, run)
    }

    // ---------------------------------------------------------------- workshop programs / workflows

    suspend fun publishProgram(session: String, value: RuntimeProgramStart): Publication {
        protocol(workshopEnabled() && current())
        return Publication(api.programPublish(session, value, newId()))
    }

    suspend fun startPreparedProgram(session: String, value: RuntimeProgramStart): String? {
        if (!workshopEnabled() || !current() || mutable.value.storageProblem) return null
        val id = value.runId
        // The program's runId is the record id, so starting the same program again reuses its
        // record.
        update(id) { it ?: RuntimeTaskRecord(id, System.currentTimeMillis(), RuntimePhase.READY, sessionId = session, program = value) }
        val gen = synchronized(lock) { generation }
        guarded(id) { submitPreparedProgram(id, gen) }
        return id
    }

    fun stopPreparedProgram(session: String, value: RuntimeProgramStart) {
        // If a record exists, stop handles it. Otherwise the stop request is sent directly, and
        // only its failure is reported.
        if (record(value.runId) != null) return stop(value.runId)
        scope.launch { runCatching { api.programRun(session, value, true) }.onFailure(::fail) }
    }

    suspend fun startPreparedWorkflow(session: String, control: RuntimeWorkflowControl, label: String): String? {
        if (!workshopEnabled() || !current() || mutable.value.storageProblem) return null
        // The trial id doubles as the record id, just as runId does for programs.
        val id = control.start.trialId
        update(id) {
            it ?: RuntimeTaskRecord(id, System.currentTimeMillis(), RuntimePhase.READY, sessionId = session,
                workflow = control, displayMessage = label, progressControl = control)
        }
        val gen = synchronized(lock) { generation }
        guarded(id) { submitPreparedWorkflow(id, gen) }
        return id
    }

    fun stopPreparedWorkflow(session: String, control: RuntimeWorkflowControl) {
        if (record(control.start.trialId) != null) return stop(control.start.trialId)
        scope.launch { runCatching { api.workflowRun(session, control, true) }.onFailure(::fail) }
    }

    // ---------------------------------------------------------------- tracking

    /** 激活期间每 [POLL_MS] 刷新未结束记录的状态与事件。 */
    private suspend fun poll(gen: Long) {
        // The loop ends on scope cancellation or once live fails: after a deactivate, a reactivate
        // or a login change.
        while (scope.isActive && live(gen)) {
            // Only records this model submitted itself, that have a session and are not yet
            // settled, are polled. The list is read once per pass.
            mutable.value.records.filter { !it.readOnlyHistory && it.run != null && it.sessionId != null && !runtimeSettled(it) }
                .forEach { row -> runCatching { track(row) }.onFailure { if (it is CancellationException) throw it } }
            delay(POLL_MS)
        }
    }

    private suspend fun track(row: RuntimeTaskRecord) {
        val session = row.sessionId ?: return
        val run = row.run ?: return
        adopt(row.id, api.status(session, run.runId).run)
        // Events are requested after row.after, the cursor saved by the previous pass.
        val view = api.events(session, run.runId, run.taskId, row.after)
        // With no new events and an unchanged cursor, there is nothing to save.
        if (view.events.isEmpty() && view.nextSequence == row.after) return
        update(row.id) { old ->
            old ?: return@update null
            // Devices are keyed by instanceId, so a later event for the same instance replaces its
            // earlier summary.
            val devices = old.devices.associateBy { it.instanceId }.toMutableMap()
            view.events.forEach { event ->
                event.instanceId?.let { devices[it] = RuntimeDeviceSummary(it, event.state, event.sequence, event.code) }
            }
            old.copy(
                after = maxOf(old.after, view.nextSequence),
                results = (old.results + view.events.mapNotNull { it.result }).distinctBy { it.operationId }.takeLast(MAX_RESULTS),
                confirmation = view.events.lastOrNull { it.confirmation != null }?.confirmation ?: old.confirmation,
                devices = devices.values.take(32),
            )
        }
    }

    private companion object {
        const val MAX_RECORDS = 100
        const val MAX_RESULTS = 20
        const val POLL_MS = 2_000L
    }
}
