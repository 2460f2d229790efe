/*
 * Holds a workflow reference (flow id, version and two hash strings), checks each field when
 * constructed, writes them under snake_case JSON keys, and hides all fields from toString.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonObject

data class RuntimeScheduleWorkflowRef(val flowId: String, val version: Long, val artifact: String, val parameters: String) {
    init {
        runtimeId(flowId)
        // The flow id needs the "trial:" prefix and the version must lie in 1..1000; version 0
        // passes false.
        protocol(flowId.startsWith("trial:") && version in 1..1000L)
        workshopHash(artifact)
        workshopHash(parameters)
    }

    fun json(): JsonObject = JsonObject().apply {
        addProperty("flow_id", flowId)
        addProperty("flow_version", version)
        addProperty("artifact_sha256", artifact)
        addProperty("params_sha256", parameters)
    }

    override fun toString(): String = "ScheduleWorkflowRef[private]"
}
