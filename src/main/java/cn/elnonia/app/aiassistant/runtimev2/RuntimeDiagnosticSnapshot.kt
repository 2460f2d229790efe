/*
 * UI-facing state for diagnostics: chosen targets, a busy flag, and the latest page or error.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeDiagnosticSnapshot(
    val targets: List<RuntimeCreateTarget> = emptyList(),
    val busy: Boolean = false,
    val page: RuntimeDiagnosticPage? = null,
    val error: String? = null,
)
