/*
 * Holds one page of usage calls, checking on construction its size, unique ids, newest-first
 * order, time window and cursor; correlate then checks it against the request that fetched it.
 */
package cn.elnonia.app.aiassistant.runtimev2

import java.util.Collections

class RuntimeUsagePage(
    val days: Int,
    val checkedMs: Long,
    items: List<RuntimeUsageCall>,
    val nextCursor: RuntimeUsageCursor?
) {
    /**
     * Copies the given list and wraps it read-only, so later changes to the caller's list never
     * reach the page.
     */
    val items: List<RuntimeUsageCall> = Collections.unmodifiableList(items.toList())

    init {
        protocol(
            days in 1..31 &&
                checkedMs in 1L..8_640_000_000_000_000L &&
                items.size <= 20 &&
                items.map { it.position.callId }.distinct().size == items.size
        )
        // Calls must be ordered newest first.
        protocol(items.zipWithNext().all { it.first.position > it.second.position })
        // Converts the window to microseconds: with days = 7, windowStart lies 604_800_000_000
        // before windowEnd.
        val windowEnd = checkedMs * 1_000
        val windowStart = windowEnd - days * 86_400_000_000L
        protocol(items.all { usageMicros(it.position.startedAt) in windowStart..windowEnd })
        protocol(nextCursor == null || nextCursor == items.lastOrNull()?.position)
    }

    fun correlate(query: RuntimeUsageRequest) {
        val cursor = query.cursor
        // A cursor requires every item to sort strictly below it.
        protocol(
            days == query.days &&
                items.size <= query.limit &&
                (cursor == null || items.none { it.position >= cursor })
        )
    }
}
