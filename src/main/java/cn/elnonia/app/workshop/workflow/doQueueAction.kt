/*
 * Sends a queue action for the task's queueId. The label names the action in both toasts: on
 * success it is shown followed by a success suffix and the notifications are refreshed, and on
 * failure queueOpErrorText builds the text.
 */
package cn.elnonia.app.workshop.workflow

import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig

/** 通用排队动作 */
internal suspend fun WorkflowListFragment.doQueueAction(token: String, task: AiChatClient.MonitorTask, action: String, label: String) {
    try {
        AiChatClient.queueAction(AiChatConfig.BIZ_BASE_URL, token, task.queueId, action)
        if (!isAdded) return
        android.widget.Toast.makeText(requireContext(), "${label}成功", android.widget.Toast.LENGTH_SHORT).show()
        refreshTaskNotifications()
    } catch (e: Throwable) {
        if (!isAdded) return
        android.widget.Toast.makeText(requireContext(), queueOpErrorText(e, label), android.widget.Toast.LENGTH_SHORT).show()
    }
}
