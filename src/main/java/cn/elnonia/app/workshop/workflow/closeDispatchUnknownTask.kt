/*
 * Asks the backend to close a task whose dispatch is unknown, which records it as failed, then
 * toasts and refreshes the task notifications on success, or toasts an error built from the
 * exception on failure.
 */
package cn.elnonia.app.workshop.workflow

import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig

/** 关闭"去向未知"任务，任务记为失败。 */
internal suspend fun WorkflowListFragment.closeDispatchUnknownTask(token: String, task: AiChatClient.MonitorTask) {
    try {
        AiChatClient.closeDispatchUnknownTask(AiChatConfig.BIZ_BASE_URL, token, task.taskId)
        // The fragment may detach while the request is suspended, and requireContext would then
        // throw.
        if (!isAdded) return
        android.widget.Toast.makeText(requireContext(), "已关闭，任务已记为失败", android.widget.Toast.LENGTH_SHORT).show()
        refreshTaskNotifications()
    } catch (e: Throwable) {
        if (!isAdded) return
        android.widget.Toast.makeText(requireContext(), cn.elnonia.app.workshop.common.WorkshopBusinessErrorText.withPrefix("关闭失败", e), android.widget.Toast.LENGTH_SHORT).show()
    }
}
