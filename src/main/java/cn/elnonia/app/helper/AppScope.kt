/*
 * Process-wide coroutine scope whose context is empty, so it carries no Job or dispatcher.
 */
package cn.elnonia.app.helper

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.CoroutineScope

object AppScope : CoroutineScope{
    override val coroutineContext: CoroutineContext
        get() = EmptyCoroutineContext
}
