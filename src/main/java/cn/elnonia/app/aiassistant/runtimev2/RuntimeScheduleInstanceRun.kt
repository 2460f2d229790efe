/*
 * Links a schedule and task to their RuntimeRun and an optional workflow control; the run prints
 * in RuntimeRun's short form.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeScheduleInstanceRun(
    val schedule: String,
    val task: String,
    val run: RuntimeRun,
    val workshop: RuntimeWorkflowControl?,
) {
    override fun toString(): String =
        "RuntimeScheduleInstanceRun(schedule=$schedule, task=$task, run=$run, workshop=$workshop)"
}
