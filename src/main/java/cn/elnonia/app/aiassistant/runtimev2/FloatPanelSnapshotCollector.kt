/*
 * Applies each task snapshot from a flow to the floating panel: it sets the status text, enables
 * or disables submission, and re-renders only when the snapshot changed.
 */
package cn.elnonia.app.aiassistant.runtimev2

import kotlinx.coroutines.flow.FlowCollector

internal class FloatPanelSnapshotCollector(
    private val panel: RuntimeFloatPanel
) : FlowCollector<RuntimeTaskSnapshot> {
    override suspend fun emit(value: RuntimeTaskSnapshot) {
        // A snapshot that arrives after the bound owner stops being current clears the panel
        // instead.
        if (!panel.bound.current()) {
            panel.clearForLoginChange()
            return
        }
        panel.status(value.error)
        // Submission needs new tasks enabled, a ready snapshot, no storage problem and no submit
        // in flight.
        panel.surface.allowSubmission(
            RuntimeTaskOwner.newTasksEnabled() && value.ready &&
                    !value.storageProblem && !panel.submitting
        )
        // Equal snapshots skip render.
        if (panel.rendered != value) {
            panel.rendered = value
            panel.render(value)
        }
    }
}
