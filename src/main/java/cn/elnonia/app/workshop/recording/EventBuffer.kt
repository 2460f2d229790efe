/*
 * Holds recording events in a concurrent deque, with an atomic counter giving the size without
 * walking the deque. When the count first reaches softLimit, onPressure fires once; the drain
 * methods and clear empty the buffer and re-arm that callback. snapshot copies the events without
 * removing them.
 */
package cn.elnonia.app.workshop.recording

import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.atomic.AtomicInteger

class EventBuffer(
    private val softLimit: Int = SOFT_LIMIT,
    private val onPressure: (() -> Unit)? = null,
) {
    companion object {
        const val SOFT_LIMIT = 1_000
    }

    private val deque = ConcurrentLinkedDeque<RecordEvent>()
    private val counter = AtomicInteger(0)
    @Volatile private var pressureFired = false

    fun append(event: RecordEvent) {
        deque.add(event)
        val n = counter.incrementAndGet()
        // With the default limit of 1000, the 1000th append fires the callback and later appends
        // skip it.
        if (n >= softLimit && !pressureFired) {
            pressureFired = true
            onPressure?.invoke()
        }
    }

    val size: Int
        get() = counter.get()

    /** 用户操作类（tap / long_press / swipe / key / text）数量 */
    val userActionCount: Int
        get() = deque.count {
            // Scans the whole deque on each read.
            it is RecordEvent.Tap ||
                it is RecordEvent.LongPress ||
                it is RecordEvent.Swipe ||
                it is RecordEvent.Key ||
                it is RecordEvent.Text
        }

    /** 不破坏；返回当前全集的副本 */
    fun snapshot(): List<RecordEvent> = deque.toList()

    /** 取走全部并清空 */
    fun drain(): List<RecordEvent> {
        val out = ArrayList<RecordEvent>(counter.get().coerceAtLeast(0))
        while (true) {
            val e = deque.pollFirst() ?: break
            out.add(e)
        }
        // Subtracts the polled count instead of zeroing, so events appended after the loop stay
        // counted.
        counter.addAndGet(-out.size)
        pressureFired = false
        return out
    }

    /** 取走全部并追加到调用方提供的 sink */
    fun drainTo(sink: MutableList<RecordEvent>) {
        while (true) {
            val e = deque.pollFirst() ?: break
            sink.add(e)
            counter.decrementAndGet()
        }
        pressureFired = false
    }

    fun clear() {
        deque.clear()
        counter.set(0)
        pressureFired = false
    }
}
