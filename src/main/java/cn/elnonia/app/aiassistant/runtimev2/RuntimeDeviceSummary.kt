/*
 * Immutable value holding one instance's state, sequence number and optional code.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeDeviceSummary(
    val instanceId: String, val state: RuntimeState, val sequence: Long, val code: String?,
)
