/*
 * Runs a network availability check on a chosen dispatcher, IO by default; both the dispatcher and
 * the check can be swapped, for example in tests.
 */
package cn.elnonia.app.service

import com.blankj.utilcode.util.NetworkUtils
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object NetworkAvailabilityChecker {
    suspend fun isAvailable(
        dispatcher: CoroutineDispatcher = Dispatchers.IO,
        checker: () -> Boolean = { NetworkUtils.isAvailable() },
    ): Boolean = withContext(dispatcher) {
        checker()
    }
}
