/*
 * Implements xlog's logging backend: each call goes to logcat while the console flag is on, and is
 * also written to a file once appenderOpen has set the folder. Before that call, lines reach
 * logcat only. Each line is formatted on the calling thread and its file append is queued on one
 * background thread, so callers don't wait on disk and lines land in call order. A failed append
 * is dropped silently by runCatching.
 */
package com.galtator.utils

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

import com.tencent.mars.xlog.Log

/**
 * The app's xlog implementation: appends each line to a daily file in the log folder opened by
 * appenderOpen (<prefix>_yyyyMMdd.xlog) and, while the console is open, to logcat.
 */
class VMOSLog : Log.LogImp {
    @Volatile
    private var logDir: String? = null
    @Volatile
    private var prefix: String = "log"
    @Volatile
    private var consoleOpen = true
    private val writer = Executors.newSingleThreadExecutor()

    override fun appenderOpen(level: Int, mode: Int, cacheDir: String, logDir: String, namePrefix: String, cacheDays: Int) {
        File(logDir).mkdirs()
        this.logDir = logDir
        prefix = namePrefix
    }

    override fun setConsoleLogOpen(open: Boolean) {
        consoleOpen = open
    }

    override fun log(level: Int, tag: String, msg: String) {
        if (consoleOpen) android.util.Log.println(priority(level), tag, msg)
        val dir = logDir ?: return
        val now = Date()
        // level is used directly as an index into LEVELS; a value outside 0..4 is written as V.
        val line = "${SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(now)} " +
            "${LEVELS.getOrElse(level) { "V" }}/$tag: $msg\n"
        val file = File(dir, "${prefix}_${SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(now)}.xlog")
        writer.execute { runCatching { file.appendText(line) } }
    }

    private fun priority(level: Int): Int = when (level) {
        Log.LEVEL_DEBUG -> android.util.Log.DEBUG
        Log.LEVEL_INFO -> android.util.Log.INFO
        Log.LEVEL_WARNING -> android.util.Log.WARN
        Log.LEVEL_ERROR -> android.util.Log.ERROR
        else -> android.util.Log.VERBOSE
    }

    private companion object {
        val LEVELS = arrayOf("V", "D", "I", "W", "E")
    }
}
