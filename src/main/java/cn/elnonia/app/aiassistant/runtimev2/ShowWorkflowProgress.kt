/*
 * Shows a workshop progress dialog for a record, using its cached control or fetching one, and
 * replaces any dialog already shown.
 */
package cn.elnonia.app.aiassistant.runtimev2

internal suspend fun RuntimeTasksActivity.showWorkflowProgress(record: RuntimeTaskRecord) {
    val owner = owner ?: return
    val session = record.sessionId ?: return
    // With no cached control, a missing run, run id or trial id ends the function with no message.
    val run = record.run
    // Fall back to asking the server when the record carries no cached control
    val control = record.progressControl ?: owner.api.workflowControl(
        session,
        run?.runId ?: return,
        run.workshopTrialId ?: return
    )
    if (control == null) {
        message("暂时没有可继续的操作。")
        return
    }
    // Dismiss the old dialog before its reference is overwritten.
    publishedWorkflowDialog?.dismiss()
    publishedWorkflowDialog = RuntimeWorkshopProgressDialog(
        this,
        owner,
        session,
        control,
        record.id
    ).show()
}
