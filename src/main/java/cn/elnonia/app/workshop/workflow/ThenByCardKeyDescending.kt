/*
 * Orders by the supplied comparator, then by descending card key; every element must be an
 * AiChatClient.MonitorTask or the cast throws.
 */
package cn.elnonia.app.workshop.workflow

import cn.elnonia.app.aiassistant.AiChatClient

/** Applies [thenByDescending] first, then orders ties by card key, descending. */
class ThenByCardKeyDescending<T>(
    private val thenByDescending: Comparator<T>,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val primary = thenByDescending.compare(a, b)
        if (primary != 0) return primary
        // Passing b before a reverses the order, so null card keys sort last.
        return compareValues(
            (b as AiChatClient.MonitorTask).cardKey,
            (a as AiChatClient.MonitorTask).cardKey,
        )
    }
}
