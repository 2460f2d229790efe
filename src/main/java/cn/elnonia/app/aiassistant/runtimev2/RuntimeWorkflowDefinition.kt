/*
 * Immutable description of a released workflow whose title, summary, counts, step labels and
 * parameters are all checked once in init.
 */
package cn.elnonia.app.aiassistant.runtimev2

import java.util.Collections
import java.util.LinkedHashMap

class RuntimeWorkflowDefinition(
    val release: RuntimeWorkflowRelease,
    val title: String,
    val summary: String,
    val nodeCount: Int,
    parameters: Map<String, String>,
    steps: List<RuntimeWorkflowStep> = emptyList(),
) {
    /**
     * Copied then wrapped read-only, so caller edits afterward do not show here.
     */
    val steps: List<RuntimeWorkflowStep> = Collections.unmodifiableList(steps.toList())
    val parameters: Map<String, String> = Collections.unmodifiableMap(LinkedHashMap(parameters))

    init {
        workshopText(title, 50)
        workshopText(summary, 500, true)
        // Steps may be omitted entirely, but if given there must be exactly one per node.
        protocol(nodeCount in 1..100 && parameters.size <= 50 && (steps.isEmpty() || steps.size == nodeCount))
        steps.forEach { step -> workshopText(step.label, 50) }
        parameters.forEach { (key, value) ->
            protocol(key.matches(Regex("[A-Za-z_][A-Za-z0-9_]{0,63}")))
            workshopText(value, 50)
        }
    }
}
