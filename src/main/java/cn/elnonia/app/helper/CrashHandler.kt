package cn.elnonia.app.helper

import com.blankj.utilcode.util.ThrowableUtils
import com.tencent.mars.xlog.Log

class CrashHandler : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(t: Thread, e: Throwable) {
        // Only logs the trace; no earlier handler is called and the process is not ended here.
        Log.e(TAG, "vmos_uncaught_exception: ${ThrowableUtils.getFullStackTrace(e)}")
    }

    companion object {

        private const val TAG = "CrashHandler"

        fun init() {
            // Replaces any default handler already installed.
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler())
        }

    }
}
