/*
 * Forwards the precheck run action to runQueueTemplate, passing the template, compatible pad
 * codes, token and run button unchanged.
 */
package cn.elnonia.app.workshop.queue

import android.widget.TextView

import cn.elnonia.app.aiassistant.AiChatClient

/**
 * 安装预检结果中“运行”按钮触发的协程体：对兼容的云手机执行队列模板。
 */
internal suspend fun QueueTemplateDialog.runInstallPrecheckTemplate(
    template: AiChatClient.QueueTemplate,
    compatiblePadCodes: List<String>,
    token: String,
    runButton: TextView
) {
    runQueueTemplate(template, compatiblePadCodes, token, runButton)
}
