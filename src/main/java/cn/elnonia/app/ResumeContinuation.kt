/*
 * Wraps a Unit continuation as a no-argument function that resumes it when called.
 */
package cn.elnonia.app

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

private class ResumeContinuation(private val continuation: Continuation<Unit>) : () -> Unit {
    override fun invoke() {
        continuation.resume(Unit)
    }
}
