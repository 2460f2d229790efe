package cn.elnonia.app.helper

import com.blankj.utilcode.util.ThrowableUtils
import com.tencent.mars.xlog.Log

class CrashHandler : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(t: Thread, e: Throwable) {
        // Logs the trace, then hands over to the earlier handler, which on Android ends the process.
        Log.e(TAG, "vmos_uncaught_exception: ${ThrowableUtils.getFullStackTrace(e)}")
        previousHandler?.uncaughtException(t, e)
    }

    companion object {

        private const val TAG = "CrashHandler"

        private var previousHandler: Thread.UncaughtExceptionHandler? = null

        fun init() {
            // Keeps any default handler already installed and installs this one in its place.
            val current = Thread.getDefaultUncaughtExceptionHandler()
            if (current !is CrashHandler) {
                previousHandler = current
            }
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler())
        }

    }
}
