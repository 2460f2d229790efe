/*
 * Collects each parameter field's current text by key and passes it, with the dialog's chosen
 * minutes, to the model's prepare.
 */
package cn.elnonia.app.aiassistant.runtimev2

import java.util.LinkedHashMap

internal class PublishedWorkflowPrepareAction(private val dialog: RuntimePublishedWorkflowDialog) {
    suspend operator fun invoke() {
        val model = this.dialog.model
        val params = this.dialog.params
        // The map follows params' iteration order and is sized to it, so one entry is added per
        // field.
        val converted = LinkedHashMap<String, String>(params.size)
        for ((key, edit) in params) {
            converted[key] = edit.text.toString()
        }
        model.prepare(converted, this.dialog.minutes)
    }
}
