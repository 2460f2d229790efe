/*
 * Cancels a monitored task on the backend and marks it aborted locally so the list redraws at
 * once, then refreshes from the server.
 */
package cn.elnonia.app.workshop.workflow

import android.widget.Toast

import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig

import com.galtator.user.UserManager

/**
 * 终止任务。
 * 请求成功后记录本地已终止的任务，并按本地覆盖立即重绘任务列表。
 */
internal suspend fun WorkflowListFragment.confirmAbortTask(task: AiChatClient.MonitorTask) {
    // Without a current user token, the function returns before any request.
    val token = UserManager.getCurrentUserToken() ?: return
    try {
        AiChatClient.cancelTask(AiChatConfig.BIZ_BASE_URL, token, task.taskId)
        // The key is recorded before the isAdded check, so the local override stays even if the
        // fragment detached.
        locallyAbortedTaskKeys.add(task.cardKey)
        if (!isAdded) return
        renderTaskNotifications(applyLocalAbortOverrides(lastMonitorTasks))
        Toast.makeText(requireActivity(), "终止请求已发送", Toast.LENGTH_SHORT).show()
    } catch (e: Throwable) {
        if (!isAdded) return
        Toast.makeText(requireActivity(), cn.elnonia.app.workshop.common.WorkshopBusinessErrorText.withPrefix("终止失败", e), Toast.LENGTH_SHORT).show()
    }
    // Reached after both success and failure, but not after the early returns for a detached
    // fragment.
    refreshTaskNotifications()
}
