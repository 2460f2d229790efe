/*
 * Feeds task snapshots into the tasks activity. Once the owner stops being current it finishes the
 * activity, and otherwise it renders only when the rows or busy state change.
 */
package cn.elnonia.app.aiassistant.runtimev2

import kotlinx.coroutines.flow.FlowCollector

class SnapshotCollector(
    private val bound: RuntimeTaskOwner,
    private val activity: RuntimeTasksActivity,
) : FlowCollector<RuntimeTaskSnapshot> {
    override suspend fun emit(snapshot: RuntimeTaskSnapshot) {
        if (!bound.current()) {
            activity.finish()
            return
        }
        // This runs before the change check, so repeated errors still reach message when the rows
        // are unchanged.
        snapshot.error?.let(activity::message)
        if (snapshot.records == activity.lastRows && snapshot.busy == activity.lastBusy) return
        activity.lastRows = snapshot.records
        activity.lastBusy = snapshot.busy
        // lastRows and lastBusy update even while tools is set, so a snapshot skipped then renders
        // only after a later change.
        if (!activity.tools) {
            activity.render(snapshot)
        }
    }
}
