/*
 * Bundles a fetched batch of raw progress events with the cursor for the next fetch.
 */
package cn.elnonia.app.aiassistant

data class TaskProgressFetchResult(
    val events: List<TaskProgressRawEvent>,
    val nextCursor: String?
) {
    companion object {
        val EMPTY = TaskProgressFetchResult(emptyList(), null)
    }
}
