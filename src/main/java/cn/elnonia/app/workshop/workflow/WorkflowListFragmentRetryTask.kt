/*
 * Re-issues a monitor task for the signed-in user, toasts the outcome, then refreshes task
 * notifications after either success or failure.
 */
package cn.elnonia.app.workshop.workflow

import android.widget.Toast

import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig
import cn.elnonia.app.workshop.common.WorkshopBusinessErrorText

import com.galtator.user.UserManager

internal suspend fun WorkflowListFragment.runRetryTask(task: AiChatClient.MonitorTask) {
    // Without a token nothing runs: no request, no toast and no refresh.
    val token = UserManager.getCurrentUserToken() ?: return
    try {
        AiChatClient.retryTask(AiChatConfig.BIZ_BASE_URL, token, task.taskId)
        // If the fragment detached during the call, returning here also skips the notification
        // refresh.
        if (!isAdded) return
        Toast.makeText(requireContext(), "已重新下发「${task.name ?: ""}」", Toast.LENGTH_SHORT).show()
    } catch (t: Throwable) {
        if (!isAdded) return
        Toast.makeText(requireContext(), WorkshopBusinessErrorText.withPrefix("重试失败", t), Toast.LENGTH_SHORT).show()
    }
    // 重试后刷新任务通知
    refreshTaskNotifications()
}
