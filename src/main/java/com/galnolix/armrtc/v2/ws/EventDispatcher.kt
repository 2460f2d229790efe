package com.galnolix.armrtc.v2.ws

import com.galnolix.armrtc.v2.util.ArmLogUtil
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * Broadcast event dispatcher.
 *
 * Collects the shared envelope flow and fans out each envelope to the
 * registered callbacks. A throwing callback is logged and does not stop
 * delivery to the others.
 */
class EventDispatcher(
    private val source: SharedFlow<RtcEnvelope>,
    private val scope: CoroutineScope
) {
    private companion object { const val TAG = "EventDispatcher" }

    fun interface Subscription { fun cancel() }

    /**
     * Wrapping gives each registration its own identity, so cancelling removes only that entry
     * even when the same callback is registered twice.
     */
    private class Handler(val callback: (RtcEnvelope) -> Unit)

    /**
     * Copy-on-write lets callbacks register or cancel during delivery, while the running loop
     * keeps the snapshot it started with.
     */
    private val handlers = CopyOnWriteArrayList<Handler>()
    private val started = AtomicBoolean(false)
    private var collectJob: Job? = null

    fun start() {
        // Only the first call launches collection; later calls return without effect.
        if (!started.compareAndSet(false, true)) return
        collectJob = scope.launch {
            source.collect { env ->
                handlers.forEach { h ->
                    try { h.callback(env) }
                    catch (t: Throwable) {
                        ArmLogUtil.w(TAG, "handler threw on event=${env.event}: ${t.message}")
                    }
                }
            }
        }
    }

    fun register(callback: (RtcEnvelope) -> Unit): Subscription {
        val h = Handler(callback)
        handlers.add(h)
        return Subscription { handlers.remove(h) }
    }
}
