/*
 * Bundles the day count, busy flag, loaded page and error message.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeUsageSnapshot(
    val days: Int = 7,
    val busy: Boolean = false,
    val page: RuntimeUsagePage? = null,
    val error: String? = null
)
