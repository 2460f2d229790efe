/*
 * Holds one diagnostics check: when it ran and 1 to 32 items with unique equipment and instance
 * values. Construction hands every rule to protocol: each item's capabilities must be distinct,
 * known, at most 17, with gated ones requiring "workflow" and "ui-runtime.v1" requiring the five
 * input capabilities. The item's state then decides which optional fields may be set, measured
 * against checkedMs.
 */
package cn.elnonia.app.aiassistant.runtimev2

import java.util.Collections

class RuntimeDiagnosticPage(
    val checkedMs: Long,
    items: List<RuntimeDiagnosticItem>,
) {
    val items: List<RuntimeDiagnosticItem> = Collections.unmodifiableList(items.toList())

    init {
        // Uniqueness is checked by comparing distinct counts with the item count, so two items
        // sharing an equipment value fail.
        protocol(checkedMs in 1..8_640_000_000_000_000 && this.items.size in 1..32 &&
            this.items.map { it.equipment }.distinct().size == this.items.size &&
            this.items.map { it.instance }.distinct().size == this.items.size)
        val known = setOf(
            "observe", "packages", "launch", "force_stop", "tap", "swipe", "input_text",
            "key", "workflow", "verify", "artifact", "workshop-pixel-template.v1",
            "workshop-app-context.v1", "helper-apk.v1", "workflow-rulepack-gates.v1",
            "workflow-scroll-lite.v1", "ui-runtime.v1",
        )
        // Capabilities that are only valid together with "workflow"
        val capabilityGates = listOf(
            "workshop-pixel-template.v1", "workshop-app-context.v1", "helper-apk.v1",
            "workflow-rulepack-gates.v1", "workflow-scroll-lite.v1",
        )
        this.items.forEach { item ->
            val capabilities = item.capabilities
            protocol(capabilities.size <= 17 && capabilities.distinct().size == capabilities.size &&
                capabilities.all(known::contains) &&
                (capabilities.none(capabilityGates::contains) || capabilities.contains("workflow")))
            protocol(!capabilities.contains("ui-runtime.v1") ||
                capabilities.containsAll(listOf("observe", "tap", "swipe", "input_text", "key")))
            when (item.state) {
                // Fresh means seen less than 30 s before the check and at most 5 s after it: with
                // checkedMs 100_000, lastSeenMs 75_000 passes, while 130_000 passes the first test
                // but fails the second since 30_000 exceeds 5_000.
                RuntimeDiagnosticState.FRESH_HELLO -> protocol(item.lastSeenMs != null &&
                    item.binaryVersion != null &&
                    checkedMs - item.lastSeenMs < 30_000 &&
                    item.lastSeenMs - checkedMs <= 5_000)
                RuntimeDiagnosticState.STALE_HELLO ->
                    protocol(item.lastSeenMs != null && item.binaryVersion != null &&
                        checkedMs - item.lastSeenMs >= 30_000 && capabilities.isEmpty())
                else -> protocol(item.lastSeenMs == null && item.binaryVersion == null &&
                    capabilities.isEmpty())
            }
        }
    }
}
