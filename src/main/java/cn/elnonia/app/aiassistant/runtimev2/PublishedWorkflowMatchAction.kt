/*
 * Forwards a match action to the dialog model's match.
 */
package cn.elnonia.app.aiassistant.runtimev2

internal class PublishedWorkflowMatchAction(private val dialog: RuntimePublishedWorkflowDialog) {
    suspend operator fun invoke() {
        this.dialog.model.match()
    }
}
