/*
 * Subscribes the user to a community workflow. On success it switches the list to the MINE tab,
 * updates the tab UI and reloads from the first page.
 */
package cn.elnonia.app.workshop.workflow

import android.widget.Toast

import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig
import cn.elnonia.app.workshop.common.WorkshopBusinessErrorText

internal suspend fun WorkflowListFragment.runSaveCommunityWorkflow(
    token: String,
    item: WorkflowItem,
) {
    try {
        AiChatClient.subscribePresetWorkflow(AiChatConfig.BIZ_BASE_URL, token, item.workflowId)
        if (!isFinishing && !isDestroyed) {
            Toast.makeText(requireActivity(), "已添加到我的任务", Toast.LENGTH_SHORT).show()
            // The tab is set before the UI update and reload, so both run after the switch.
            currentWorkTab = WorkflowListFragment.WorkTab.MINE
            updateWorkTabUi()
            loadFirstPage()
        }
    } catch (t: Throwable) {
        // On failure the current tab and list stay unchanged, and only a prefixed error toast
        // appears.
        if (isFinishing || isDestroyed) return
        Toast.makeText(
            requireActivity(),
            WorkshopBusinessErrorText.withPrefix("添加失败", t),
            Toast.LENGTH_SHORT,
        ).show()
    }
}
