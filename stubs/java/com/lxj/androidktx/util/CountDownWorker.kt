// Stand-in for AndroidKTX's CountDownWorker (com.lxj.androidktx.util): a per-second countdown bound to a lifecycle.
package com.lxj.androidktx.util

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Counts [total] seconds down on the main thread and calls [onFinish] at zero. It stops by itself
 * when [owner] is destroyed.
 */
class CountDownWorker(
    private val owner: LifecycleOwner,
    private val total: Int,
    autoStart: Boolean = true,
    private val onFinish: (() -> Unit)? = null,
) : DefaultLifecycleObserver {
    private val handler = Handler(Looper.getMainLooper())
    private var left = total
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            if (!running) return
            left--
            if (left <= 0) {
                running = false
                onFinish?.invoke()
            } else {
                handler.postDelayed(this, 1000L)
            }
        }
    }

    init {
        owner.lifecycle.addObserver(this)
        if (autoStart) start()
    }

    fun start() {
        handler.removeCallbacks(tick)
        left = total
        running = true
        handler.postDelayed(tick, 1000L)
    }

    fun cancel() {
        running = false
        handler.removeCallbacks(tick)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        cancel()
        owner.lifecycle.removeObserver(this)
    }
}
