/*
 * Declares one suspending call that turns a session and control into a RuntimeRun.
 */
package cn.elnonia.app.aiassistant.runtimev2

interface RuntimeWorkflowExecutionApi {
    suspend fun workflowRun(session: String, control: RuntimeWorkflowControl, cancel: Boolean = false): RuntimeRun
}
