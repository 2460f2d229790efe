/*
 * Tracks a single active recording in process-wide state. mark starts or switches it, while
 * updateStatus, updateProgress, displayProgressPercent and clear act only when given the matching
 * id. Shown progress is the larger of reported progress and a time-based estimate.
 */
package cn.elnonia.app.workshop.review

/** 记录当前正在命名的录制任务及其进度。 */
object WorkshopReviewSession {
    @Volatile
    var activeRecordingId: Long? = null
        private set

    /** 由 [mark] 在切换到新的录制任务时置位，作为 [syntheticProgressPercent] 的起算时刻。 */
    @Volatile
    var activeStartedAtMs: Long = 0L
        private set

    /** 命名状态：`pending` / `completed` / `failed` 等。 */
    @Volatile
    var activeNamingStatus: String = "pending"
        private set

    @Volatile
    var activeProgressPercent: Int = 0
        private set

    val hasActive: Boolean
        get() = activeRecordingId != null

    /**
     * Ids of zero or below are ignored. Marking the same id again keeps its start time and
     * progress, while a new id resets them.
     */
    fun mark(recordingId: Long) {
        if (recordingId > 0) {
            if (activeRecordingId == null || activeRecordingId != recordingId) {
                activeStartedAtMs = System.currentTimeMillis()
                activeNamingStatus = "pending"
                activeProgressPercent = 0
            }
            activeRecordingId = recordingId
        }
    }

    fun updateStatus(recordingId: Long, status: String) {
        if (activeRecordingId != recordingId) return
        if (status == "completed") {
            activeProgressPercent = 100
        }
        if (status == "failed") {
            // On failure the estimate shown so far is frozen into stored progress, because
            // displayProgressPercent stops adding the estimate once the status is failed.
            activeProgressPercent = maxOf(activeProgressPercent, syntheticProgressPercent())
        }
        if (status == "cancelled") {
            // Cancelling drops the recording entirely, so the status is not stored.
            clear(recordingId)
            return
        }
        activeNamingStatus = status
    }

    fun updateProgress(recordingId: Long, percent: Int) {
        if (activeRecordingId != recordingId) return
        // Progress only rises: values are clamped to 0..100 and a lower report is ignored.
        activeProgressPercent = maxOf(activeProgressPercent, percent.coerceIn(0, 100))
    }

    fun displayProgressPercent(recordingId: Long): Int {
        if (activeRecordingId != recordingId) return 0
        if (activeNamingStatus == "completed") return 100
        if (activeNamingStatus == "failed") return activeProgressPercent
        return maxOf(activeProgressPercent, syntheticProgressPercent())
    }

    private const val PROGRESS_TICK_MS = 400L
    private const val PROGRESS_CEILING = 95f

    /** 每经过一个 tick，进度向 [PROGRESS_CEILING] 逼近一步（至少 0.2）。 */
    private fun syntheticProgressPercent(): Int {
        if (activeStartedAtMs <= 0L) return 0
        // Each 400 ms tick adds 4.5% of the gap remaining to 95, at least 0.2. The first tick
        // gives 4.275 and the second about 8.36, so after 800 ms the estimate shows 8.
        val ticks = ((System.currentTimeMillis() - activeStartedAtMs).coerceAtLeast(0L) / PROGRESS_TICK_MS).toInt()
        var v = 0f
        repeat(ticks) {
            if (v >= PROGRESS_CEILING) return@repeat
            v = (v + maxOf((PROGRESS_CEILING - v) * 0.045f, 0.2f)).coerceAtMost(PROGRESS_CEILING)
        }
        return v.toInt().coerceIn(0, 95)
    }

    fun clear(recordingId: Long) {
        if (activeRecordingId == recordingId) {
            activeRecordingId = null
            activeStartedAtMs = 0L
            activeNamingStatus = "pending"
            activeProgressPercent = 0
        }
    }
}
