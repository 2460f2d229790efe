/*
 * Turns touches, keys, typed text and session events into RecordEvent objects, stamps each with a
 * time offset that excludes pauses, and appends them to EventBuffer. A state machine runs IDLE →
 * RECORDING ⇄ PAUSED → FINALIZING, and start() and finalize() bracket it. A main-looper Handler
 * runs a one-shot duration timeout. When a WalFileLogger is injected, the same Handler also
 * periodically drains the buffer into the WAL and rewrites meta.json. Every step event passes
 * through append or flushPendingText, which count it toward the step limit, the open loop body and
 * the undo stack. Finished sentences of text are kept in a separate list instead of the buffer.
 */
package cn.elnonia.app.workshop.recording

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent

/**
 * 录制状态机和事件装配层。
 *
 * 输出统一落为 [RecordEvent]，再交给 [EventBuffer]/[WalFileLogger]。
 */
class RecordingController(
    private val sessionId: String,
    private val buffer: EventBuffer,
    private val callbacks: Callbacks,
    /**
     * 截图捕获器（可选）。为 null 时不截图，事件的截图帧号恒为 null。
     */
    private val screenshotCapture: ScreenshotCapture? = null,
    /**
     * WAL 文件落盘器（可选）。注入后控制器周期 flush buffer，
     * 同时改写 `meta.json`（含 updated_at），收尾时通过
     * walLogger.markFinalized() 标记会话终态。
     */
    private val walLogger: WalFileLogger? = null,
    private val nowMs: () -> Long = { System.currentTimeMillis() },
    private val maxDurationMs: Long = MAX_DURATION_MS,
    private val walFlushIntervalMs: Long = WAL_FLUSH_INTERVAL_MS
) {
    // MAX_DURATION_MS works out to 30 × 60 × 1000 = 1,800,000 ms. The step-limit message in
    // triggerStepLimit hard-codes the same 100 as MAX_USER_ACTION_STEPS.
    companion object {
        private const val TAG = "RecordingController"
        /** 单次录制最长时长（毫秒，含暂停时间） */
        const val MAX_DURATION_MS = 30L * 60L * 1000L
        /** 单次录制最多用户步数 */
        const val MAX_USER_ACTION_STEPS = 100
        /** 写 WAL 周期（毫秒） */
        const val WAL_FLUSH_INTERVAL_MS = 10_000L

        /**
         * 录制键盘输入的总开关。
         */
        const val TEXT_RECORDING_ENABLED = true
    }
    // Built at ACTION_DOWN and consumed at ACTION_UP. The start point is always normalized against
    // the view size recorded here, not the size at lift.
    private data class TouchAnchor(
        val xPx: Float,
        val yPx: Float,
        val viewWidth: Int,
        val viewHeight: Int,
        val downAtMs: Long,
        val actionId: String,
        /** 按下时预分配的录制前锚点 idx；无 capture 或非录制态时为 null。 */
        val preFrameIdx: Int?
    )

    // Only transitionTo changes the state. Nothing in this class moves back to IDLE, so start()
    // succeeds once per instance and FINALIZING is terminal.
    enum class State { IDLE, RECORDING, PAUSED, FINALIZING }

    /**
     * 截图捕获契约 + 录制后稳定序列采集结果。
     *
     * 录制时由控制器触发：
     *  - 按下时调用 [snapshot] 异步截取锚点帧；
     *  - 抬起并落库事件后调用 [captureStableSequence]，结果按 actionId 暂存，
     *    由 [drainPostCaptures] 取出。
     *
     * 实现细节（路径规划、文件 IO、线程调度）由实现方负责，本类只依赖此接口。
     */
    interface ScreenshotCapture {
        /**
         * @param frameIdx 帧号（用于文件名）
         * @param onDone 成功回调；参数为截图的相对路径
         * @param onError 失败回调；参数为失败原因
         */
        fun snapshot(
            frameIdx: Int,
            onDone: (relativePath: String) -> Unit,
            onError: (Throwable) -> Unit
        )

        /**
         * 预分配一个帧 idx。
         *
         * 控制器在 ACTION_DOWN 时调用，把返回值填入 [TouchAnchor.preFrameIdx]；
         * 抬起时再为落库事件分配一个 idx。
         */
        fun allocateFrameIdx(): Int

        /**
         * 异步采集操作后的帧序列，完成后回调结果。
         *
         * @param firstFrameIdx 抬起时为落库事件分配的帧 idx
         * @param onComplete 完成回调，接收完整 postCapture 结果
         */
        fun captureStableSequence(
            firstFrameIdx: Int,
            onComplete: (PostCapture) -> Unit
        )

        /**
         * captureStableSequence 的完整返回体。
         *
         * @param frames 采集到的帧列表
         * @param stableFrameIdx 稳定帧的 idx；可为 null
         * @param frameStabilityDiff 稳定性判定的差异值；可为 null
         * @param stabilized 是否达成稳定
         */
        data class PostCapture(
            val frames: List<PostFrame>,
            val stableFrameIdx: Int?,
            val frameStabilityDiff: Float?,
            val stabilized: Boolean
        )

        /**
         * One frame of the post-action sequence. diffFromPrev is null where the implementation has
         * no previous frame to compare against.
         */
        data class PostFrame(
            val frameIdx: Int,
            val relativePath: String,
            val capturedAtMs: Long,
            /** 与上一帧的差异；可为 null */
            val diffFromPrev: Float?
        )
    }

    // onEventAppended fires after the event is stored and before any step-limit pause. Calls that
    // come from the timeout runnable arrive on the main looper.
    interface Callbacks {
        fun onStateChanged(state: State, reason: String? = null)
        fun onEventAppended(event: RecordEvent)
        fun onBoundary(kind: BoundaryKind, message: String)
    }

    // DURATION_LIMIT is raised by the timeout runnable, STEP_LIMIT by triggerStepLimit, and
    // EMPTY_AT_FINALIZE by finalize when nothing was emitted.
    enum class BoundaryKind {
        DURATION_LIMIT,
        STEP_LIMIT,
        MEMORY_PRESSURE,
        EMPTY_AT_FINALIZE
    }

    /** 当前状态机状态快照 */
    @Volatile
    var state: State = State.IDLE
        // Volatile so that other threads, such as the screenshot callbacks that log it, read the
        // latest state.
        private set

    // Starts at 1 and rises on orientation changes and session renewals. Each rise is followed by
    // a WAL flush and rollSegment, so the old segment's events are written before the roll.
    var currentSegmentId: Int = 1
        private set

    // Stays 0 until start(); elapsedSessionMs treats 0 as "not started".
    var startedAt: Long = 0L
        private set

    // Counts Tap, LongPress, Swipe, Key and flushed Text events. revokeLastStep lowers it, but
    // never below 0.
    @Volatile
    var userActionCount: Int = 0
        private set

    // Only start() clears these two flags. While either is set, resume() refuses to leave PAUSED.
    @Volatile
    private var durationLimitReached: Boolean = false

    @Volatile
    private var stepLimitReached: Boolean = false

    // 0 means no pause is open. relativeMs and resume both rely on this.
    private var pausedAt: Long = 0L

    // The sum of completed pauses in ms. It grows only in resume().
    private var pausedAccumMs: Long = 0L
    // Incremented on every ACTION_DOWN, even while paused, so action ids ("act-1", "act-2", …) can
    // skip numbers in the recorded events.
    private var actionSeq: Int = 0
    // Keyed by actionId. Entries are filled when captureStableSequence completes and emptied by
    // drainPostCaptures.
    private val postCaptures = mutableMapOf<String, ScreenshotCapture.PostCapture>()
    // Only grows; drainPendingTextEvents copies it without clearing.
    private val pendingTextEvents = mutableListOf<RecordEvent.Text>()
    // The timeout and the WAL flush runnables are posted here, so they run on the main thread.
    private val mainHandler = Handler(Looper.getMainLooper())
    private var anchor: TouchAnchor? = null
    // null means no sentence is open. pendingTextStartMs is taken when the first delta arrives.
    private var pendingText: String? = null
    private var pendingTextStartMs: Long = 0L
    private var timeoutRunnable: Runnable? = null
    private var walFlushRunnable: Runnable? = null

    /**
     * 已写入 WAL 的事件总数（累计）；meta.json 里的 event_count 用它
     * + buffer.size 合成（buffer 内尚未 drain 的部分）。
     */
    private var totalEventsAppended: Int = 0

    /**
     * 循环录制状态：
     * - [loopOpen]：是否处于 markLoopStart 与 markLoopEnd 之间；
     * - [loopBodyStepCount]：当前循环内已录制的 step 事件数
     *   （仅在 loopOpen=true 时由 [append] 累加 TAP/LONG_PRESS/SWIPE/KEY/TEXT）。
     *
     * markLoopEnd(count) 一次性插入 [RecordEvent.LoopStart] + [RecordEvent.LoopEnd] 两个 marker。
     */
    @Volatile
    var loopOpen: Boolean = false
        private set
    // loopStartAtMs is absolute wall time. loopStartTMs is the timeline offset captured at loop
    // entry, which the LoopStart marker later reuses even though it is appended at loop end.
    private var loopStartAtMs: Long = 0L
    private var loopStartTMs: Long = 0L
    private var loopBodyStepCount: Int = 0

    /** 一步可撤销条目：(segmentId, timestampMs)。 */
    private val revocableSteps = ArrayDeque<Pair<Int, Long>>()

    /**
     * "关闭干扰"标记态。由 [markCloseInterference] 置位，下一次抬起时消费并清零；
     * 只有 Tap 事件携带 `isRecovery=true` + interferenceType。
     */
    @Volatile
    private var pendingRecovery: Boolean = false
    // Holds its value alongside pendingRecovery and is cleared together with it at the next
    // recorded lift.
    @Volatile
    private var pendingInterferenceType: String? = null

    /**
     * 返回录制时间轴上的相对毫秒。
     *
     * 暂停时时间轴冻结；恢复后减去已完成暂停累计，保证回放时间不含用户停留。
     */
    fun relativeMs(absMs: Long): Long {
        // Example: startedAt 1000, pausedAccumMs 2000, paused at 8000, absMs 9000. pausedNow is
        // 1000, so the result is 9000−1000−2000−1000 = 5000. Times before start clamp to 0.
        val pausedNow = if (state == State.PAUSED && pausedAt > 0L) absMs - pausedAt else 0L
        return (absMs - startedAt - pausedAccumMs - pausedNow).coerceAtLeast(0L)
    }

    fun elapsedRecordingMs(): Long = relativeMs(nowMs())

    // This is wall-clock time since start, pauses included, capped at maxDurationMs to match the
    // timeout's reach.
    fun elapsedSessionMs(): Long {
        if (startedAt <= 0L) return 0L
        return (nowMs() - startedAt).coerceIn(0L, maxDurationMs)
    }

    fun isDurationLimitReached(): Boolean = durationLimitReached

    fun isStepLimitReached(): Boolean = stepLimitReached

    // Throws IllegalStateException from check when the state is not IDLE.
    fun start() {
        check(state == State.IDLE) { "RecordingController.start 仅能从 IDLE 调用，当前 $state" }
        startedAt = nowMs()
        pausedAccumMs = 0L
        durationLimitReached = false
        stepLimitReached = false
        currentSegmentId = 1
        transitionTo(State.RECORDING)
        scheduleTimeout()
        scheduleWalFlush()
        // 立刻写一次 meta.json，作为"会话已开始"的哨兵
        writeMetaPartial()
    }

    // The marker is appended before the transition, while the state is still RECORDING. relativeMs
    // therefore adds no open-pause term, and the marker lands exactly at the freeze point.
    fun pause(reason: String = "user") {
        if (state != State.RECORDING) return
        pausedAt = nowMs()
        appendStatusMarker("recording_paused", mapOf("reason" to reason))
        transitionTo(State.PAUSED)
    }

    // Refused after either limit, so a limit pause is final.
    fun resume() {
        if (state != State.PAUSED || durationLimitReached || stepLimitReached) return
        if (pausedAt > 0L) {
            val pause = nowMs() - pausedAt
            // 恢复时落一条带暂停时长的 Pause 事件。
            append(RecordEvent.Pause(durationMs = pause, timestampMs = nowMs(), sessionId = sessionId, segmentId = currentSegmentId))
            pausedAccumMs += pause
            pausedAt = 0L
        }
        transitionTo(State.RECORDING)
    }

    /**
     * 终态收尾：
     * - 切到 FINALIZING
     * - cancel 超时与周期落盘回调
     * - flush buffer 到 WAL
     * - 写最后一次 meta.json（含 finalized=true）
     * - 等待 [WalFileLogger] 写入结束并标记终态
     *
     * 已在 FINALIZING / IDLE 时直接返回 buffer 大小。
     */
    fun finalize(): Int {
        // A second call, or a call before start(), does no I/O and fires no callbacks.
        if (state == State.FINALIZING || state == State.IDLE) return buffer.size
        transitionTo(State.FINALIZING)
        cancelTimeout()
        cancelWalFlush()
        // Sums events already written to the WAL and those still buffered. Text events held in
        // pendingTextEvents are outside this count.
        val emitted = buffer.size + totalEventsAppended
        // The order matters: drain the buffer, write meta.json with finalized=true, wait for the
        // logger to finish, then mark the session final.
        flushBufferToWal()
        writeMetaPartial(finalized = true)
        walLogger?.let {
            it.awaitTerminate()
            it.markFinalized()
        }
        // Fires only after the WAL work, so the empty notice follows the FINALIZING state
        // callback.
        if (emitted == 0) {
            callbacks.onBoundary(BoundaryKind.EMPTY_AT_FINALIZE, "未检测到任何操作，请重新录制")
        }
        return emitted
    }

    /**
     * TAP / SWIPE / LONG_PRESS 入口：坐标归一化 + 滑动/长按判定 + 落库。
     *
     * 注入 [screenshotCapture] 后，按下时预分配锚点帧并异步截图；抬起时为落库事件
     * 再分配一帧并启动稳定序列采集，结果按 actionId 暂存供 [drainPostCaptures] 取出。
     */
    fun onMotionEvent(event: MotionEvent, viewWidth: Int, viewHeight: Int) {
        // While PAUSED, a DOWN still records an anchor, but the matching UP is dropped further
        // down.
        if (state == State.IDLE || state == State.FINALIZING) return
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // 在 DOWN 时即触发异步截图，事件落库在 UP 时。
                val cap = screenshotCapture
                val actionId = "act-${++actionSeq}"
                // A pre-frame is reserved only while RECORDING, so a gesture begun while paused
                // has a null preFrameIdx.
                val preIdx = if (state == State.RECORDING && cap != null) {
                    cap.allocateFrameIdx()
                } else {
                    null
                }
                anchor = TouchAnchor(
                    xPx = event.x,
                    yPx = event.y,
                    viewWidth = viewWidth,
                    viewHeight = viewHeight,
                    downAtMs = nowMs(),
                    actionId = actionId,
                    preFrameIdx = preIdx
                )
                if (cap != null && preIdx != null) {
                    requestScreenshotAsync(cap, preIdx)
                }
            }
            MotionEvent.ACTION_UP -> {
                // The anchor is cleared before the state check, so a gesture spanning a pause or
                // limit is discarded rather than reused.
                val a = anchor ?: return
                anchor = null
                // Without a prior DOWN, an UP is ignored.
                if (state != State.RECORDING) return
                // 触摸动作前先把缓冲中的文本落库，保证文本/触摸顺序。
                flushPendingText()
                // flush 可能触发步数上限而暂停；这里再次确认。
                if (state != State.RECORDING) return
                // 消费"关闭干扰"标记：无论本次事件类型都清零，只有 Tap 携带 recovery 字段。
                val cap = screenshotCapture
                val upAtMs = nowMs()

                // The mark is consumed on any recorded lift, including Swipe and LongPress, which
                // lose it.
                val markRecovery = pendingRecovery
                val markType = pendingInterferenceType
                if (markRecovery) {
                    pendingRecovery = false
                    pendingInterferenceType = null
                }

                val deltaX = event.x - a.xPx
                val deltaY = event.y - a.yPx
                val duration = upAtMs - a.downAtMs
                // 抬起时视图尺寸无效则沿用按下时的尺寸。
                val w = if (viewWidth > 0) viewWidth else a.viewWidth
                val h = if (viewHeight > 0) viewHeight else a.viewHeight
                // null when no capture is injected, which also skips the stable-sequence capture
                // below.
                val allocatedIdx = cap?.allocateFrameIdx()
                // Swipe is tested first, so a long slow drag becomes a Swipe. LongPress is tested
                // next, and anything else is a Tap. The thresholds live in Normalize.
                val candidate = if (Normalize.isSwipe(deltaX, deltaY)) {
                    RecordEvent.Swipe(
                        x1Norm = Normalize.coord(a.xPx, a.viewWidth),
                        y1Norm = Normalize.coord(a.yPx, a.viewHeight),
                        x2Norm = Normalize.coord(event.x, w),
                        y2Norm = Normalize.coord(event.y, h),
                        durationMs = duration,
                        frameIdx = allocatedIdx,
                        timestampMs = upAtMs,
                        sessionId = sessionId,
                        segmentId = currentSegmentId,
                        actionId = a.actionId,
                        preFrameIdx = a.preFrameIdx
                    )
                } else if (Normalize.isLongPress(duration)) {
                    RecordEvent.LongPress(
                        xNorm = Normalize.coord(a.xPx, a.viewWidth),
                        yNorm = Normalize.coord(a.yPx, a.viewHeight),
                        durationMs = duration,
                        frameIdx = allocatedIdx,
                        timestampMs = upAtMs,
                        sessionId = sessionId,
                        segmentId = currentSegmentId,
                        actionId = a.actionId,
                        preFrameIdx = a.preFrameIdx
                    )
                } else {
                    RecordEvent.Tap(
                        xNorm = Normalize.coord(a.xPx, a.viewWidth),
                        yNorm = Normalize.coord(a.yPx, a.viewHeight),
                        frameIdx = allocatedIdx,
                        timestampMs = upAtMs,
                        sessionId = sessionId,
                        segmentId = currentSegmentId,
                        actionId = a.actionId,
                        preFrameIdx = a.preFrameIdx,
                        isRecovery = markRecovery,
                        interferenceType = if (markRecovery) markType else null
                    )
                }
                // A warning is logged only; the event is still recorded, without recovery fields.
                if (markRecovery && candidate !is RecordEvent.Tap) {
                    // 标记语义仅对 Tap 有意义；LongPress/Swipe 不携带 recovery 字段。
                    android.util.Log.w(
                        TAG,
                        "关闭干扰标记仅支持 tap，本次为 ${candidate::class.simpleName}，已忽略"
                    )
                }
                val evt = candidate
                append(evt)
                // The result is stored by actionId when captureStableSequence calls back.
                if (cap != null && allocatedIdx != null) {
                    cap.captureStableSequence(allocatedIdx) { postCapture ->
                        postCaptures[a.actionId] = postCapture
                    }
                }
            }
            // A cancelled gesture records nothing and frees the anchor.
            MotionEvent.ACTION_CANCEL -> anchor = null
        }
    }

    /**
     * 落库一次按键事件。
     *
     * 仅 RECORDING 态落库；落库前先 flush pendingText，保证文本/按键顺序。
     */
    fun onKey(keycode: String) {
        if (state != State.RECORDING) return
        // Flushing text can reach the step limit and pause, hence the second check before the key
        // is stored.
        flushPendingText()
        if (state != State.RECORDING) return
        append(
            RecordEvent.Key(
                keycode = keycode,
                frameIdx = null,
                timestampMs = nowMs(),
                sessionId = sessionId,
                segmentId = currentSegmentId
            )
        )
    }

    /**
     * 文本快照入口，当前为空操作；文本事件经 [onTextAppend] 缓冲后由
     * [flushPendingText] 落库。
     */
    fun onText(content: String? = null, piiKind: String? = null) {
    }

    /**
     * 把一段增量文本追加到当前句子缓冲 [pendingText]，不立即落库，
     * 留待 [flushPendingText] 落库。仅 RECORDING 态生效；空串不缓冲。
     */
    fun onTextAppend(delta: String) {
        // Example: the deltas "ab" then "c" give "abc", timed at the moment "ab" arrived.
        if (state != State.RECORDING) return
        if (delta.isEmpty()) return
        if (pendingText == null) pendingTextStartMs = nowMs()
        pendingText = (pendingText ?: "") + delta
    }

    /**
     * 把 [pendingText] 里累积的整句文本落库为**一个** Text 事件（而非逐键）。
     *
     * 时间戳取 [pendingTextStartMs]（无效时取当前时间），并据此盖 tMs（[relativeMs]）；
     * 事件存入 [drainPendingTextEvents] 的列表并通知回调，不进 [buffer]。
     * [pendingText] 为空 / 纯空白时不落库。
     */
    fun flushPendingText() {
        // Only surrounding whitespace is trimmed. The buffer resets even when the content is
        // blank, so the next delta starts a fresh sentence time.
        val content = pendingText?.trim()
        pendingText = null
        if (content.isNullOrBlank()) return
        // The positional arguments are content, two nulls, the timestamp, sessionId and segmentId.
        val text = RecordEvent.Text(
            content,
            null,
            null,
            pendingTextStartMs.takeIf { it > 0 } ?: nowMs(),
            sessionId,
            currentSegmentId,
        )
        text.tMs = relativeMs(text.timestampMs)
        // The event goes to pendingTextEvents, not the buffer, so it reaches neither the WAL nor
        // event_count. It also does not touch loopBodyStepCount or revocableSteps, though it does
        // count toward userActionCount.
        pendingTextEvents += text
        userActionCount++
        val triggerStepLimit = shouldTriggerStepLimit()
        callbacks.onEventAppended(text)
        if (triggerStepLimit) triggerStepLimit()
        android.util.Log.i(TAG, "flushPendingText: 落定文本步骤 len=${content.length}")
    }

    /** 返回已落定文本事件的快照（不清空）。 */
    fun drainPendingTextEvents(): List<RecordEvent.Text> {
        return pendingTextEvents.toList()
    }

    /**
     * 取出并清空已完成稳定序列采集的 post-event 结果，按 actionId 索引。
     */
    fun drainPostCaptures(): Map<String, ScreenshotCapture.PostCapture> {
        // Copies the map in insertion order before clearing it, so the caller owns the returned
        // map.
        val snapshot = LinkedHashMap(postCaptures)
        postCaptures.clear()
        return snapshot
    }

    // The marker keeps the old segment id because it is appended before the increment.
    fun onOrientationChanged(from: String, to: String) {
        if (state != State.RECORDING) return
        appendStatusMarker("orientation_changed", mapOf("from" to from, "to" to to))
        currentSegmentId++
        // 跨 seg 切换时把已积累 buffer flush 到 WAL
        flushBufferToWal()
        walLogger?.rollSegment()
    }

    // Unlike the other handlers, this also records while PAUSED.
    fun onDisconnected(durationMs: Long) {
        if (state != State.RECORDING && state != State.PAUSED) return
        appendStatusMarker("disconnected", mapOf("duration_ms" to durationMs))
    }

    fun onSessionRenewed(newSessionId: String) {
        if (state != State.RECORDING) return
        appendStatusMarker("session_renewed", mapOf("new_session_id" to newSessionId))
        currentSegmentId++
        flushBufferToWal()
        walLogger?.rollSegment()
    }

    /**
     * 被控端前台应用切换，落一条 AppSwitch 事件。仅 RECORDING 态写入。
     */
    fun onAppSwitch(fromPkg: String, toPkg: String) {
        if (state != State.RECORDING) return
        append(
            RecordEvent.AppSwitch(
                fromPkg = fromPkg,
                toPkg = toPkg,
                frameIdx = null,
                timestampMs = nowMs(),
                sessionId = sessionId,
                segmentId = currentSegmentId,
            )
        )
    }

    /**
     * 开始循环录制。
     *
     * - 仅在 RECORDING 态且未处于循环中时允许。
     * - 进入 loop 后 [loopBodyStepCount] 重置为 0；step 事件继续正常落库，由 [append] 计入。
     *
     * @return 已进入 loop 态 → 返回 true；非 RECORDING 态 / 已在 loop → 返回 false
     */
    fun markLoopStart(): Boolean {
        // Only one loop may be open at a time. The loop start offset is fixed here, not at
        // markLoopEnd.
        if (state != State.RECORDING) return false
        if (loopOpen) return false
        loopOpen = true
        loopStartAtMs = nowMs()
        loopStartTMs = relativeMs(loopStartAtMs)
        loopBodyStepCount = 0
        android.util.Log.i(TAG, "markLoopStart: 进入循环录制态")
        return true
    }

    /**
     * 当前是否允许点"结束循环"。仅在 loopOpen=true 且 body 内已录了 ≥1 步时允许。
     */
    fun canEndLoop(): Boolean = loopOpen && loopBodyStepCount > 0

    /**
     * 结束循环 + 一次性插入 loop_start/loop_end 两个 marker。
     *
     * - 仅在 [canEndLoop] == true 时返回 true（loopOpen 且 body 非空）；
     * - 落库的两个 marker ts 用 [loopStartAtMs] 与"now"。
     *
     * @param count 循环次数，限制在 1..100
     * @return 成功插入 → 返回 true；非可结束循环态 → 返回 false
     */
    fun markLoopEnd(count: Int): Boolean {
        // Does not check state. Counts are clamped, for example 0 → 1 and 250 → 100.
        if (!loopOpen || loopBodyStepCount <= 0) return false
        val cnt = count.coerceIn(1, 100)
        // Both markers are appended at loop end, so in buffer order they follow the body.
        // LoopStart's timestamp and tMs alone place it at the loop's start.
        append(
            RecordEvent.LoopStart(
                count = cnt,
                timestampMs = loopStartAtMs,
                sessionId = sessionId,
                segmentId = currentSegmentId
            )
        )
        append(
            RecordEvent.LoopEnd(
                timestampMs = nowMs(),
                sessionId = sessionId,
                segmentId = currentSegmentId
            )
        )
        android.util.Log.i(
            TAG,
            "markLoopEnd: count=$cnt bodySteps=$loopBodyStepCount"
        )
        // Cleared after both appends, so append does not count the markers as body steps; in any
        // case they are not step events.
        loopOpen = false
        loopBodyStepCount = 0
        return true
    }

    /**
     * 注册一个用户打点标记事件。
     *
     * [isAnomaly]=true 记录异常点，否则记录检查点。
     */
    fun markUserCheckpoint(isAnomaly: Boolean): Boolean {
        if (state != State.RECORDING) return false
        // The checkpoint extra holds the inverse of isAnomaly: true for checkpoints and false for
        // anomalies.
        val label = if (isAnomaly) "user_anomaly" else "user_checkpoint"
        appendStatusMarker(label, mapOf("checkpoint" to !isAnomaly))
        android.util.Log.i(TAG, "markUserCheckpoint: isAnomaly=$isAnomaly")
        return true
    }

    /**
     * 标记"关闭干扰"恢复。
     *
     * 本方法不立即落库，仅置 [pendingRecovery] 标志；下一次抬起落库的 Tap 事件
     * 携带 `isRecovery: true` + `interferenceType`。
     *
     * @param type 干扰类别
     * @return 成功标记 → 返回 true；非 RECORDING 态 → false
     */
    fun markCloseInterference(type: String?): Boolean {
        // Calling this again before a tap overwrites the type; only the latest call applies.
        if (state != State.RECORDING) return false
        pendingRecovery = true
        pendingInterferenceType = type
        android.util.Log.i(TAG, "markCloseInterference: type=$type")
        return true
    }

    /**
     * 撤销上一步。
     *
     * 仅撤销经 [append] 落库的最近一个 step 事件（Tap/LongPress/Swipe/Key/Text），
     * marker 不参与撤销堆栈。从 [revocableSteps] 末尾取出一条记录，落库
     * [RecordEvent.StatusMarker] kind=`step_revoked` 锚定到被撤销的 segment+ts，
     * 并把 [userActionCount] -1。
     *
     * @return 成功撤销 → 返回 true；非 RECORDING 态或无可撤销步 → 返回 false
     */
    fun revokeLastStep(): Boolean {
        if (state != State.RECORDING) return false
        // The step_revoked marker is not a step, so it is neither pushed to the undo stack nor
        // counted. Repeated calls walk back through earlier steps.
        val last = revocableSteps.removeLastOrNull() ?: return false
        appendStatusMarker(
            "step_revoked",
            mapOf(
                "revoked_segment_id" to last.first,
                "revoked_timestamp_ms" to last.second
            )
        )
        // Example: 5 recorded steps become 4. When a loop is open, the body count drops too, which
        // can make canEndLoop false again.
        userActionCount = (userActionCount - 1).coerceAtLeast(0)
        if (loopOpen) {
            loopBodyStepCount = (loopBodyStepCount - 1).coerceAtLeast(0)
        }
        android.util.Log.i(
            TAG,
            "revokeLastStep: 撤销 seg=${last.first} ts=${last.second}，剩余步数=$userActionCount"
        )
        return true
    }

    fun revocableStepCount(): Int = revocableSteps.size

    // ────────── 内部 ──────────

    private fun append(event: RecordEvent) {
        // tMs：事件相对录制起点的时间（已扣除暂停）。
        event.tMs = if (event is RecordEvent.LoopStart) loopStartTMs else relativeMs(event.timestampMs)
        buffer.append(event)
        // Markers, Pause, AppSwitch and loop events are not steps, so they are neither counted nor
        // revocable.
        val isStep = event is RecordEvent.Tap ||
            event is RecordEvent.LongPress ||
            event is RecordEvent.Swipe ||
            event is RecordEvent.Key ||
            event is RecordEvent.Text
        if (isStep) {
            userActionCount++
            if (loopOpen) loopBodyStepCount++
            revocableSteps.addLast(event.segmentId to event.timestampMs)
        }
        // Decided before the callback and acted on after it, matching flushPendingText.
        val triggerStepLimit = shouldTriggerStepLimit()
        callbacks.onEventAppended(event)
        if (triggerStepLimit) triggerStepLimit()
    }

    // Markers take the current time and the current segment id.
    private fun appendStatusMarker(marker: String, extra: Map<String, Any?>) {
        append(
            RecordEvent.StatusMarker(marker, extra, nowMs(), sessionId, currentSegmentId)
        )
    }

    /** 统一状态切换入口：打日志并通知回调。 */
    private fun transitionTo(next: State, reason: String? = null) {
        // A no-op when the state is unchanged, so no callback fires twice for the same state.
        if (state == next) return
        android.util.Log.i(TAG, "state transition: $state -> $next${reason?.let { " ($it)" } ?: ""}")
        state = next
        callbacks.onStateChanged(next, reason)
    }

    private fun shouldTriggerStepLimit(): Boolean {
        // True from the 100th step onward, and only until the flag is set.
        return !stepLimitReached && userActionCount >= MAX_USER_ACTION_STEPS
    }

    private fun triggerStepLimit() {
        if (stepLimitReached) return
        stepLimitReached = true
        // When already PAUSED, the flag alone blocks resume().
        if (state == State.RECORDING) {
            pause("step_limit")
        }
        callbacks.onBoundary(BoundaryKind.STEP_LIMIT, "单次录制最多 100 步，已录内容可保存")
    }

    // One-shot, measured in wall time from start, pauses included. If it fires while PAUSED, it
    // sets the flag without another pause marker.
    private fun scheduleTimeout() {
        val run = Runnable {
            durationLimitReached = true
            if (state == State.RECORDING) pause("duration_limit")
            callbacks.onBoundary(
                BoundaryKind.DURATION_LIMIT,
                "单次录制最长 ${maxDurationMs / 60_000} 分钟（含暂停时间），已录内容可保存"
            )
        }
        timeoutRunnable = run
        mainHandler.postDelayed(run, maxDurationMs)
    }

    private fun cancelTimeout() {
        timeoutRunnable?.let { mainHandler.removeCallbacks(it) }
        timeoutRunnable = null
    }

    /**
     * 周期落盘 + 写 meta.json，每 [walFlushIntervalMs] 一次；
     * 仅在 RECORDING / PAUSED 态继续调度。
     */
    private fun scheduleWalFlush() {
        // Without a logger, nothing is scheduled, and meta.json is never written.
        if (walLogger == null) return
        val job = object : Runnable {
            override fun run() {
                // Once the state leaves RECORDING and PAUSED, the runnable stops re-posting
                // itself. cancelWalFlush also removes it.
                if (state != State.RECORDING && state != State.PAUSED) return
                flushBufferToWal()
                writeMetaPartial()
                // The next run is scheduled one interval after this run finishes.
                mainHandler.postDelayed(this, walFlushIntervalMs)
            }
        }
        walFlushRunnable = job
        mainHandler.postDelayed(job, walFlushIntervalMs)
    }

    private fun cancelWalFlush() {
        walFlushRunnable?.let { mainHandler.removeCallbacks(it) }
        walFlushRunnable = null
    }

    private fun flushBufferToWal() {
        val logger = walLogger ?: return
        // totalEventsAppended grows only by the number of events actually drained into the WAL.
        val drained = buffer.drain()
        if (drained.isNotEmpty()) {
            logger.append(drained)
            totalEventsAppended += drained.size
        }
    }

    private fun writeMetaPartial(finalized: Boolean = false) {
        val logger = walLogger ?: return
        val now = nowMs()
        val json = buildString {
            append("{")
            append("\"session_id\":\"").append(escapeJson(sessionId)).append("\",")
            append("\"started_at_ms\":").append(startedAt).append(",")
            append("\"updated_at_ms\":").append(now).append(",")
            append("\"current_segment_id\":").append(currentSegmentId).append(",")
            // Counts WAL-written plus still-buffered events, matching how finalize computes
            // emitted.
            append("\"event_count\":").append(totalEventsAppended + buffer.size).append(",")
            append("\"finalized\":").append(finalized)
            append("}")
        }
        logger.writeMetaPartial(json)
    }

    // Backslashes are escaped first so the backslashes added for quotes are not doubled.
    private fun escapeJson(s: String): String = s.replace("\\", "\\\\").replace("\"", "\\\"")

    /**
     * 异步触发一次截图，结果只记日志；失败吞掉不打断录制。
     */
    private fun requestScreenshotAsync(cap: ScreenshotCapture, frameIdx: Int) {
        // The outcome is only logged; the frame index is already stored on the touch anchor.
        android.util.Log.d(TAG, "requestScreenshotAsync: triggering screenshot frameIdx=$frameIdx")
        cap.snapshot(
            frameIdx = frameIdx,
            onDone = { relPath ->
                android.util.Log.i(TAG, "screenshot onDone: frameIdx=$frameIdx, path=$relPath, state=$state")
            },
            onError = { ex ->
                // 失败不打断录制，打日志便于确认降级原因。
                android.util.Log.w(TAG, "screenshot 失败: ${ex.message} (frameIdx=$frameIdx, jpg 可能缺失)")
            }
        )
    }
}
