/*
 * Sums wall-clock time across enter-to-pause segments and, on leave, passes the total to the
 * callback before resetting it.
 */
package cn.elnonia.app.helper.report

/**
 * 页面停留时长累计器。
 *
 * - [onEnter] 开始计时（已在计时中则忽略）
 * - [onPause] 将当前计时段累加到总时长并停止计时
 * - [onLeave] 结束计时，上报累计时长（大于 0 时）并清零
 *
 * [onEnter]/[onPause]/[onLeave] 方法加了 @Synchronized，保证多线程下累计值的安全性。
 */
class PageStayTracker(
    private val onReport: (durationMs: Long) -> Unit
) {

    private var accumulatedMs = 0L
    /**
     * Zero marks that no segment is running.
     */
    private var segmentStartMs = 0L

    @Synchronized
    fun onEnter() {
        if (segmentStartMs == 0L) {
            segmentStartMs = System.currentTimeMillis()
        }
    }

    @Synchronized
    fun onPause() {
        if (segmentStartMs != 0L) {
            accumulatedMs += System.currentTimeMillis() - segmentStartMs
            segmentStartMs = 0L
        }
    }

    @Synchronized
    fun onLeave() {
        // Closes any open segment first; e.g. enter at 1000, pause at 1500, enter at 2000, leave
        // at 2300 reports 800.
        onPause()
        val duration = accumulatedMs
        accumulatedMs = 0L
        if (duration > 0) {
            // The callback runs while this tracker's lock is held.
            onReport(duration)
        }
    }
}
