/*
 * Fetches a schedule's run instance and registers it in the owner's model. It opens the task
 * screen only when the owner is current; without a session it does nothing.
 */
package cn.elnonia.app.aiassistant.runtimev2

internal suspend fun RuntimeSchedulesActivity.openScheduleRun(value: RuntimeSchedule, instance: RuntimeScheduleInstance) {
    val active = session ?: return
    val opened = owner.api.scheduleInstance(active, value.id, instance.task)
    owner.model.openExisting(active, opened.run, opened.workshop)
    if (owner.current()) RuntimeTasksActivity.openExisting(this, opened.run.runId)
}
