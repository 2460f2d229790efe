/*
 * Launch helper that runs a block on a chosen dispatcher, Main by default, and attaches a handler
 * that logs uncaught exceptions and prints their stack trace.
 */
package cn.elnonia.app.helper

import com.tencent.mars.xlog.Log

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

fun CoroutineScope.launchSafe(
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
    block: suspend CoroutineScope.() -> Unit
): Job {
    // A CoroutineExceptionHandler only acts in root coroutines; when the receiver scope has a
    // parent Job, a failure still passes up to that parent.
    val coroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.d("launchSafe", "throw exception: $exception in $context")
            exception.printStackTrace()
        }

    }
    return this.launch(dispatcher + coroutineExceptionHandler, block = block)
}
