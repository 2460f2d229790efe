/*
 * Declares four suspending calls, each taking a session string, that return a workflow release,
 * its definition, matches for an input, or a control for a prepare request.
 */
package cn.elnonia.app.aiassistant.runtimev2

interface RuntimePublishedWorkflowApi {
    suspend fun workflowRelease(session: String, release: RuntimeWorkflowRelease): RuntimeWorkflowRelease
    suspend fun workflowDefinition(session: String, release: RuntimeWorkflowRelease): RuntimeWorkflowDefinition
    suspend fun workflowMatch(session: String, input: RuntimeWorkflowMatchInput): RuntimeWorkflowMatches
    suspend fun workflowPrepare(session: String, input: RuntimeWorkflowPrepare): RuntimeWorkflowControl
}
