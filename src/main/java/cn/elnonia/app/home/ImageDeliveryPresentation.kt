/*
 * Turns image delivery states, messages and elapsed milliseconds into display values.
 */
package cn.elnonia.app.home

object ImageDeliveryPresentation {
    fun failed(state: String?): Boolean =
        state in setOf(
            "FAILED",
            "UNKNOWN",
            "INITIALIZATION_FAILED",
        )

    /**
     * A trimmed, non-blank message is shown as is; a null or blank one falls back to the fixed
     * default text.
     */
    fun status(state: String?, message: String? = null): String =
        message?.trim()?.takeIf(String::isNotEmpty) ?: "正在初始化"

    fun duration(millis: Long?): String {
        // Null or negative input counts as zero; e.g. 90,061,000 ms gives 1 day, 1 hour, 1 minute,
        // and leftover seconds are dropped.
        val totalSeconds = (millis ?: 0L).coerceAtLeast(0L) / 1_000L
        val days = totalSeconds / 86_400L
        val hours = totalSeconds % 86_400L / 3_600L
        val minutes = totalSeconds % 3_600L / 60L
        return "未开始计时：${days}天${hours}小时${minutes}分"
    }
}
