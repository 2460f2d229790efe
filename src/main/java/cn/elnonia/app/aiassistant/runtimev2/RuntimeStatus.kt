/*
 * Pairs a run with a refreshed flag and an optional sync code.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeStatus(
    val run: RuntimeRun,
    val refreshed: Boolean,
    val syncCode: String?,
)
