/*
 * Immutable state for handling published workflows: match results, the loaded definition, a
 * pending prepare request and its prepared control, plus messages and targets, all defaulting to
 * empty.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimePublishedWorkflowSnapshot(
    val message: String = "",
    val busy: Boolean = false,
    val session: String? = null,
    val matches: RuntimeWorkflowMatches? = null,
    val definition: RuntimeWorkflowDefinition? = null,
    val pending: RuntimeWorkflowPrepare? = null,
    val prepared: RuntimeWorkflowControl? = null,
    val error: String? = null,
    val notice: String? = null,
    val targets: List<RuntimeCreateTarget> = emptyList(),
    val startedId: String? = null
)
