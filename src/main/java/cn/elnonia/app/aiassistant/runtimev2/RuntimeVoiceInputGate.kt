/*
 * Hands out numbered tickets; a ticket stays valid only until the next begin or invalidate call,
 * and only while its callback returns true.
 */
package cn.elnonia.app.aiassistant.runtimev2

class RuntimeVoiceInputGate {
    private var generation = 0L
    private var current: (() -> Boolean)? = null

    fun begin(isCurrent: () -> Boolean): Long {
        generation += 1
        current = isCurrent
        return generation
    }

    fun valid(ticket: Long): Boolean = ticket == generation && current?.invoke() == true

    fun invalidate() {
        generation += 1
        current = null
    }
}
