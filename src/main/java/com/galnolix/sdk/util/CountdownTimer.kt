package com.galnolix.sdk.util

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Counts down whole seconds on a GlobalScope coroutine, calling onTick with the remaining count
 * before each one-second delay and onFinish when it reaches zero. remainingSeconds is shared
 * between the coroutine and setDuration, so changing it mid-run changes the running countdown.
 */
class CountdownTimer(
    private var durationSeconds: Int,
    private val onTick: (remainingSeconds: Int) -> Unit,
    private val onFinish: () -> Unit
) {

    private var job: Job? = null
    private var remainingSeconds: Int = durationSeconds

    fun start() {
        job = GlobalScope.launch {
            // With a duration of 3 this calls onTick(3), onTick(2) and onTick(1), then onFinish
            // about 3 s later; a value of 0 or less calls onFinish at once.
            while (remainingSeconds > 0) {
                onTick(remainingSeconds)
                delay(1000L)
                remainingSeconds--
            }
            onFinish()
        }
    }

    fun cancel() {
        job?.cancel()
        job = null
    }

    /** Starts counting [seconds] again from now. */
    fun reset(seconds: Int) {
        setDuration(seconds)
        if (job == null) {
            start()
        }
    }

    fun setDuration(_time: Int) {
        val formerTime = this.remainingSeconds
        this.durationSeconds = _time
        this.remainingSeconds = _time
        // A former value of 0 means the earlier countdown had already finished, so a new coroutine
        // is started.
        if (formerTime == 0) {
            start()
        }
    }

}
