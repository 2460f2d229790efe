/*
 * Moves a queued task's scheduled time to the given ISO string through its queueId. On success it
 * toasts and refreshes the notifications, and on failure it toasts queueOpErrorText with a fixed
 * label.
 */
package cn.elnonia.app.workshop.workflow

import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig

/** 修改定时时间（ISO 格式） */
internal suspend fun WorkflowListFragment.doRescheduleQueue(token: String, task: AiChatClient.MonitorTask, iso: String) {
    try {
        AiChatClient.rescheduleQueue(AiChatConfig.BIZ_BASE_URL, token, task.queueId, iso)
        // Returns silently if the fragment detached during the request.
        if (!isAdded) return
        android.widget.Toast.makeText(requireContext(), "已修改定时时间", android.widget.Toast.LENGTH_SHORT).show()
        refreshTaskNotifications()
    } catch (e: Throwable) {
        if (!isAdded) return
        android.widget.Toast.makeText(requireContext(), queueOpErrorText(e, "修改时间"), android.widget.Toast.LENGTH_SHORT).show()
    }
}
