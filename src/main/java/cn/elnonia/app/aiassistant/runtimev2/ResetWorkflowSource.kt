/*
 * Clears the owner's stored workflow source on the IO dispatcher, drops the cached copy, then
 * closes and reopens the schedules screen.
 */
package cn.elnonia.app.aiassistant.runtimev2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun RuntimeSchedulesActivity.resetWorkflow() {
    withContext(Dispatchers.IO) { RuntimeSchedulesActivity.sourceDocument(owner).clear() }
    workflowSource = null
    finish()
    RuntimeSchedulesActivity.open(this)
}
