/*
 * Pairs a schedule instance's task value with its runtime state.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeScheduleInstance(val task: String, val state: RuntimeState) {
    override fun toString(): String = "RuntimeScheduleInstance(task=$task, state=$state)"
}
