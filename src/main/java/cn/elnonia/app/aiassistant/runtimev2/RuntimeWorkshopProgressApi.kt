/*
 * Declares suspending calls that look up a possibly absent workflow control, read one equipment's
 * workshop progress, and create a suffix workflow, optionally tied to a prepared control.
 */
package cn.elnonia.app.aiassistant.runtimev2

interface RuntimeWorkshopProgressApi {
    suspend fun workflowControl(session: String, run: String, trial: String): RuntimeWorkflowControl?
    suspend fun workflowProgress(session: String, source: RuntimeWorkflowControl, equipment: String): RuntimeWorkshopProgress
    suspend fun workflowSuffix(session: String, input: RuntimeWorkshopSuffix): RuntimeWorkflowControl
    suspend fun workflowSuffixLineage(session: String, input: RuntimeWorkshopSuffix, prepared: RuntimeWorkflowControl): RuntimeWorkflowControl
}
