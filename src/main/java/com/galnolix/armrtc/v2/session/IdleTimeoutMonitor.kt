/*
 * Calls onTimeout once no input has been reported for the configured number of seconds while the
 * monitor is active. start arms it, input moves the deadline forward, stop disarms it, and
 * configure changes the timeout and re-arms if active. A single coroutine on the given scope
 * sleeps until the current deadline and rechecks, while a generation counter makes any older loop
 * exit.
 */
package com.galnolix.armrtc.v2.session

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class IdleTimeoutMonitor(
    private val scope: CoroutineScope,
    private val nowMs: () -> Long,
    private val onTimeout: () -> Unit
) {
    private var seconds = 300
    private var active = false
    private var lastInputMs = 0L
    private var job: Job? = null
    /**
     * Bumped by each schedule and stop; a loop exits when its captured value no longer matches.
     */
    private var generation = 0L

    @Synchronized
    fun configure(seconds: Int) {
        require(seconds in 0..7200) { "autoRecycleTime must be 0..7200 seconds (0 disables timeout)" }
        this.seconds = seconds
        schedule()
    }

    @Synchronized
    fun start() {
        if (active) return
        active = true
        lastInputMs = nowMs()
        schedule()
    }

    @Synchronized
    fun input() {
        if (active) lastInputMs = nowMs()
    }

    @Synchronized
    fun stop() {
        generation += 1
        active = false
        job?.cancel()
        job = null
    }

    private fun schedule() {
        generation += 1
        val expectedGeneration = generation
        job?.cancel()
        job = null
        if (!active || seconds == 0) return
        job = scope.launch {
            while (true) {
                val remainingMs: Long
                synchronized(this@IdleTimeoutMonitor) {
                    // A loop started by an earlier schedule() or stopped monitor ends here.
                    if (!active || seconds == 0 || expectedGeneration != generation) return@launch
                    // Input never reschedules: with a 300 s timeout and input at 100 s, the loop
                    // wakes at 300 s and waits the remaining 100 s.
                    remainingMs = seconds * 1_000L - (nowMs() - lastInputMs)
                    if (remainingMs <= 0L) {
                        // active is cleared before onTimeout runs under the lock, so start can arm
                        // the monitor again later.
                        active = false
                        job = null
                        onTimeout()
                    }
                }
                if (remainingMs <= 0L) return@launch
                delay(remainingMs)
            }
        }
    }
}
