/*
 * Forwards a confirm action to the dialog model's confirmPreparation.
 */
package cn.elnonia.app.aiassistant.runtimev2

internal class PublishedWorkflowConfirmAction(private val dialog: RuntimePublishedWorkflowDialog) {
    suspend operator fun invoke() {
        this.dialog.model.confirmPreparation()
    }
}
