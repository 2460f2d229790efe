package cn.elnonia.app.aiassistant.runtimev2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

suspend fun CoroutineScope.watchTasks(
    bound: RuntimeTaskOwner,
    activity: RuntimeTasksActivity,
) {
    // Collects in a child coroutine so the poll loop below runs alongside it.
    launch {
        bound.model.state.collect(
            SnapshotCollector(
                bound = bound,
                activity = activity,
            )
        )
    }
    // Poll the owner and close the screen once it is no longer the current one.
    while (isActive) {
        // Notices an owner change within about 500 ms, even without a new snapshot.
        delay(500L)
        if (!bound.current()) {
            activity.tasks.removeAllViews()
            activity.finish()
            return
        }
    }
}
