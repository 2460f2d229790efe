/*
 * Fetches several history sessions at once and keeps only those found with status ARCHIVED; a 403
 * or 404 rejection drops that id, while cancellation and other errors propagate.
 */
package cn.elnonia.app.aiassistant.runtimev2

import java.util.concurrent.CancellationException

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

private suspend fun RuntimeV2Client.historySessionOrNull(id: String): RuntimeHistorySession? = try {
    // Sessions with any other status also yield null, so they drop out of the batch.
    historySession(id).takeIf { it.status == "ARCHIVED" }
} catch (error: CancellationException) {
    throw error
} catch (error: RuntimeRequestRejected) {
    if (error.status == 403 || error.status == 404) null else throw error
}

internal suspend fun RuntimeV2Client.historySessionsBatch(batch: List<String>): List<RuntimeHistorySession> = coroutineScope {
    batch.map { id -> async { historySessionOrNull(id) } }.awaitAll().filterNotNull()
}
