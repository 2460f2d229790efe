/*
 * Checks the duration and screen values for the lightweight video-scrolling program, both in each
 * summary and in the prepared run that wraps it. Construction goes through protocol, so an object
 * only exists once its values pass.
 */
package cn.elnonia.app.aiassistant.runtimev2

/** 刷视频轻量程序的时长与屏幕参数校验：时长 1 秒到 6 小时，屏幕 1..10000 像素，方向 0..3。 */
fun scrollBounds(duration: Long, width: Int, height: Int, rotation: Int) {
    // The duration is in milliseconds: 1000 is one second and 21600000 is six hours.
    protocol(duration in 1_000L..21_600_000L && width in 1..10_000 && height in 1..10_000 && rotation in 0..3)
}

/** 服务端据请求生成的源参数摘要。 */
data class RuntimeScrollLiteSummary(
    val duration: Long,
    val width: Int,
    val height: Int,
    val rotation: Int,
    val swipes: Long,
    val waitMs: Long,
    val budgetMs: Long,
) {
    init {
        scrollBounds(duration, width, height, rotation)
        // Swipe count, wait time and budget must each be at least 1.
        protocol(swipes >= 1 && waitMs >= 1 && budgetMs >= 1)
    }
}

/** 已准备（尚未执行）的一次刷视频程序运行。 */
data class RuntimeScrollLitePrepared(
    val source: RuntimeScrollLiteSummary,
    val start: RuntimeProgramStart,
    val segmentCount: Int,
    val createdMs: Long,
) {
    init {
        // Needs 1 to 999 segments, a positive creation time, and a start deadline strictly later
        // than the creation time.
        protocol(segmentCount in 1..999 && createdMs > 0 && start.deadlineMs > createdMs)
    }
}
