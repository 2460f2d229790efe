package com.galnolix.armrtc.v2.session

/**
 * 订阅失败重试节奏：
 *
 * - 前 [initialAttempts] 次间隔 [initialIntervalMs]（默认前 5 次 1 秒）
 * - 之后间隔 [laterIntervalMs]（默认 3 秒）
 * - 最多 [maxAttempts] 次（默认 Int.MAX_VALUE）
 */
class SubscribeRetryBackoff(
    private val initialIntervalMs: Long = 1000L,
    private val initialAttempts: Int = 5,
    private val laterIntervalMs: Long = 3_000L,
    private val maxAttempts: Int = Int.MAX_VALUE,
) {
    private var attempt = 0

    /**
     * 返回下次重试等待时长(ms)；达到 [maxAttempts] 后返回 null。
     */
    fun nextDelayMs(): Long? {
        // A maxAttempts of 0 or less returns null from the first call.
        if (attempt >= maxAttempts) return null
        // Counts calls since reset. With the defaults, calls 1–5 return 1000 ms and calls from 6
        // onward return 3000 ms.
        attempt++
        return if (attempt <= initialAttempts) {
            initialIntervalMs
        } else {
            laterIntervalMs
        }
    }

    fun reset() {
        attempt = 0
    }

    fun getAttemptCount(): Int = attempt
}
