/*
 * Rate-limits move packets to one send per moveIntervalMs. Inside an interval only the newest move
 * is held, and a Scheduler task flushes it once the interval ends. Boundary packets go out at
 * once, after any held move, so the order of sends follows the input order. One lock guards the
 * last-send time, the held move and its task.
 */
package com.galnolix.armrtc.v2.internal

class LowLatencyTouchDispatcher<T>(
    private val scheduler: Scheduler,
    private val nowMs: () -> Long,
    private val send: (packet: T, coalesced: Boolean) -> Boolean,
    private val moveIntervalMs: Long = DEFAULT_MOVE_INTERVAL_MS,
) {
    interface Scheduler {
        fun schedule(delayMs: Long, task: () -> Unit): Cancellable
    }

    interface Cancellable {
        fun cancel()
    }

    private val lock = Any()
    private var lastMoveSentAtMs: Long? = null
    private var pendingMove: T? = null
    private var pendingTask: Cancellable? = null

    fun dispatchMove(packet: T): Boolean = synchronized(lock) {
        val now = nowMs()
        val lastSentAt = lastMoveSentAtMs
        if (lastSentAt == null || now - lastSentAt >= moveIntervalMs) {
            pendingTask?.cancel()
            pendingTask = null
            pendingMove = null
            lastMoveSentAtMs = now
            return@synchronized send(packet, true)
        }

        // Within the interval: keep only the latest move and flush it once the interval elapses
        pendingMove = packet
        if (pendingTask == null) {
            // Example with 16 ms: after a send at 100, a move at 105 is held and flushed 11 ms
            // later, while a move at 116 would go straight out.
            val delayMs = (moveIntervalMs - (now - lastSentAt)).coerceAtLeast(0L)
            pendingTask = scheduler.schedule(delayMs) {
                drainPendingMove()
            }
        }
        true
    }

    fun dispatchBoundary(packet: T, startsGesture: Boolean): Boolean = synchronized(lock) {
        pendingTask?.cancel()
        pendingTask = null

        val coalescedMove = pendingMove
        pendingMove = null

        // A gesture start drops the held move instead of sending it. It also resets the timer so
        // that the gesture's first move is sent at once.
        val sentCoalescedMove = if (!startsGesture && coalescedMove != null) {
            lastMoveSentAtMs = nowMs()
            send(coalescedMove, true)
        } else {
            true
        }

        if (startsGesture) {
            lastMoveSentAtMs = null
        }

        val sentBoundary = send(packet, false)
        sentCoalescedMove && sentBoundary
    }

    fun clear() = synchronized(lock) {
        pendingTask?.cancel()
        pendingTask = null
        pendingMove = null
        lastMoveSentAtMs = null
    }

    private fun drainPendingMove() {
        synchronized(lock) {
            pendingTask = null
            // The flush may find nothing, because a boundary or clear can take the move after the
            // task has already started waiting on the lock.
            val packet = pendingMove ?: return
            pendingMove = null
            lastMoveSentAtMs = nowMs()
            send(packet, true)
        }
    }

    companion object {
        const val DEFAULT_MOVE_INTERVAL_MS = 16L
    }
}
