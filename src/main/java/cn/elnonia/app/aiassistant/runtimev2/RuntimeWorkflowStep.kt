/*
 * Plain value pair of a workflow step's label and kind.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeWorkflowStep(val label: String, val kind: String)
