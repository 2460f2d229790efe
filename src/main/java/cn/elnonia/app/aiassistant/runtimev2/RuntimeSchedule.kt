package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonObject

/**
 * timeoutSeconds defaults to 600, ten minutes, when the caller omits it.
 */
data class RuntimeSchedule(
    val id: String,
    val session: String,
    val state: String,
    val rule: JsonObject,
    val expiresMs: Long,
    val count: Long,
    val maximum: Long,
    val instances: List<RuntimeScheduleInstance>,
    val workflow: RuntimeScheduleWorkflowRef? = null,
    val timeoutSeconds: Long = 600L,
) {
    /**
     * Unlike RuntimeRun, this prints every field but the session value, including the rule JSON.
     */
    override fun toString(): String =
        "RuntimeSchedule(id=$id, session=***, state=$state, rule=$rule, expiresMs=$expiresMs, count=$count, maximum=$maximum, instances=$instances, workflow=$workflow, timeoutSeconds=$timeoutSeconds)"
}
