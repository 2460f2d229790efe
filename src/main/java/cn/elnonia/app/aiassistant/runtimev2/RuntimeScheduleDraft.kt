/*
 * Carries a schedule draft's goal and kind, with an optional time, day offset and delay in
 * minutes.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeScheduleDraft(
    val goal: String,
    val kind: String,
    val time: String?,
    val dayOffset: Int? = null,
    val delayMinutes: Int? = null,
) {
    override fun toString(): String =
        "RuntimeScheduleDraft(goal=$goal, kind=$kind, time=$time, dayOffset=$dayOffset, delayMinutes=$delayMinutes)"
}
