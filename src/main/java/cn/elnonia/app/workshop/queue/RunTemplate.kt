/*
 * Starts a template run on the currently picked machines. It first runs an app-install precheck
 * over the template's workflows. If the precheck result is shown, the run stops and the button is
 * reset; otherwise the queue run starts.
 */
package cn.elnonia.app.workshop.queue

import android.widget.TextView
import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.workshop.workflow.WorkflowAppInstallPrecheck

/** 安装预检通过后运行模板；未通过则恢复运行按钮。 */
internal suspend fun QueueTemplateDialog.runTemplate(
    template: AiChatClient.QueueTemplate,
    token: String,
    runButton: TextView
) {
    // The copy fixes the machine set for this run.
    val machines = runPicked.toList()
    // Workflow ids that are not in wfById are dropped and never reach the precheck.
    val workflows = template.workflowIds.mapNotNull(wfById::get)
    val precheck = WorkflowAppInstallPrecheck.check(workflows, machines)
    if (showRunInstallPrecheckResult(template, precheck, runButton)) {
        restoreRunButton(runButton)
        return
    }
    runButton.text = "运行中…"
    runQueueTemplate(template, machines, token, runButton)
}
