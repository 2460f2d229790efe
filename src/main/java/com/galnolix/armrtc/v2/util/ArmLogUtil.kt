package com.galnolix.armrtc.v2.util

import android.util.Log

/**
 * Logger of the PLEX v2 client. Writes through android.util.Log while [enabled] is true.
 */
object ArmLogUtil {
    /** Longest text one Log call keeps; longer texts (SDPs) are split by [dLong]. */
    private const val CHUNK = 3_000

    @Volatile
    var enabled: Boolean = true

    fun d(tag: String, msg: String) {
        if (enabled) Log.d(tag, msg)
    }

    fun i(tag: String, msg: String) {
        if (enabled) Log.i(tag, msg)
    }

    fun w(tag: String, msg: String) {
        if (enabled) Log.w(tag, msg)
    }

    fun e(tag: String, msg: String, t: Throwable? = null) {
        if (enabled) Log.e(tag, msg, t)
    }

    /** Logs [title], then [body] in numbered chunks, so long texts are not cut by the log buffer. */
    fun dLong(tag: String, title: String, body: String) {
        if (!enabled) return
        val parts = body.chunked(CHUNK).ifEmpty { listOf("") }
        parts.forEachIndexed { i, part -> Log.d(tag, "$title [${i + 1}/${parts.size}] $part") }
    }
}
