/*
 * Per-node state snapshot; branch and elapsed may be null, gateBlocked defaults false.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeWorkshopNodeFact(
    val node: String,
    val index: Long,
    val state: String,
    val branch: String?,
    val elapsed: Long?,
    val gateBlocked: Boolean = false,
)
