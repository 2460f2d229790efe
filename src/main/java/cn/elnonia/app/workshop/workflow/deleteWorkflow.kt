/*
 * Removes a workflow from the list: subscriptions are unsubscribed and owned workflows are
 * deleted. On success it prunes the local items, turns looping off for that workflow, recomputes
 * empty or content state against the keyword filter and re-renders. Analytics record the click
 * before the request and the result after it, with an error code on failure.
 */
package cn.elnonia.app.workshop.workflow

import android.widget.Toast

import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter

internal suspend fun WorkflowListFragment.deleteWorkflow(item: WorkflowItem, token: String) {
    try {
        Reporter.fire(REvent.ON_CLICK_CAPSULE_TEMPLATE_EDIT(
            templateId = item.workflowId,
            action = if (item.isSubscription) "remove_subscription" else "delete_workflow"
        ))
        if (item.isSubscription) {
            AiChatClient.unsubscribePresetWorkflow(AiChatConfig.BIZ_BASE_URL, token, item.workflowId)
        } else {
            AiChatClient.deleteWorkflow(AiChatConfig.BIZ_BASE_URL, token, item.workflowId)
        }
        // The activity may be finishing or destroyed after the suspended request, so no UI work is
        // done then.
        if (isFinishing || isDestroyed) return
        // The shared generation counter is increased, for example from 4 to 5, before the items
        // are changed.
        listRequestGeneration += 1
        val reconcileId = listRequestGeneration
        // Every entry with this workflowId is removed, duplicates included.
        items.removeAll { it.workflowId == item.workflowId }
        setLoopEnabled(item.workflowId, false)
        // The state uses the filtered list, so if items remain but none match the current keyword,
        // the page shows EMPTY.
        pageState =
            if (applyKeywordFilter().isEmpty()) WorkflowListFragment.PageState.EMPTY else WorkflowListFragment.PageState.CONTENT
        renderState()
        Reporter.fire(REvent.ON_EVENT_CAPSULE_TEMPLATE_EDIT_RESULT(
            templateId = item.workflowId,
            action = if (item.isSubscription) "remove_subscription" else "delete_workflow",
            success = true
        ))
        Toast.makeText(
            requireActivity(),
            if (item.isSubscription) "已从我的任务移除" else "已删除",
            Toast.LENGTH_SHORT
        ).show()
    } catch (e: Throwable) {
        if (isFinishing || isDestroyed) return
        val act = if (item.isSubscription) "remove_subscription" else "delete_workflow"
        // The failure event uses the same action name as the click event, plus an error code taken
        // from the exception.
        Reporter.fire(REvent.ON_EVENT_CAPSULE_TEMPLATE_EDIT_RESULT(
            templateId = item.workflowId,
            action = act,
            success = false,
            errorCode = analyticsErrorCode(e)
        ))
        Toast.makeText(
            requireActivity(),
            cn.elnonia.app.workshop.common.WorkshopBusinessErrorText.withPrefix("操作失败", e),
            Toast.LENGTH_SHORT
        ).show()
    }
}
