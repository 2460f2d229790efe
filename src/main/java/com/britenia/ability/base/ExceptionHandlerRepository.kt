package com.britenia.ability.base

import com.tencent.mars.xlog.Log

/**
 * Where caught exceptions go: printed and written to the app log.
 */
object ExceptionHandlerRepository {
    private const val TAG = "ExceptionHandler"

    @JvmStatic
    fun reportAndPrintException(e: Throwable) {
        e.printStackTrace()
        Log.e(TAG, "caught exception: " + android.util.Log.getStackTraceString(e))
    }
}
