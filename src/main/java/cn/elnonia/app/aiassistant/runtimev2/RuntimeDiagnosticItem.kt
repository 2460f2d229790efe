/*
 * Describes one diagnosed instance; construction runs equipmentId and runtimeId on its identifiers
 * and on binaryVersion, and protocol on lastSeenMs being null or within 1..8_640_000_000_000_000.
 */
package cn.elnonia.app.aiassistant.runtimev2

import java.util.Collections

class RuntimeDiagnosticItem(
    val equipment: String,
    val instance: String,
    val state: RuntimeDiagnosticState,
    val lastSeenMs: Long?,
    val binaryVersion: String?,
    capabilities: List<String>,
) {
    /**
     * The input is copied before wrapping, so later changes to the caller's list do not show here.
     */
    val capabilities: List<String> = Collections.unmodifiableList(capabilities.toList())

    init {
        equipmentId(equipment)
        runtimeId(instance)
        binaryVersion?.let(::runtimeId)
        protocol(lastSeenMs == null || lastSeenMs in 1..8_640_000_000_000_000)
    }
}
