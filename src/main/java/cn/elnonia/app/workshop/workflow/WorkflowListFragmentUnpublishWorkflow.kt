/*
 * Unpublishes a workflow and reports analytics before and after the request. On success it patches
 * the matching in-memory entry to private and re-renders instead of reloading. On failure it
 * reports an error code and shows a toast.
 */
package cn.elnonia.app.workshop.workflow

import android.widget.Toast

import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.workshop.common.WorkshopBusinessErrorText

internal suspend fun WorkflowListFragment.runUnpublishWorkflow(
    item: WorkflowItem,
    token: String,
) {
    // The click event fires before the request, so it is logged even if the call fails or the
    // screen closes.
    Reporter.fire(REvent.ON_CLICK_CAPSULE_TEMPLATE_EDIT(item.workflowId, "unpublish"))
    try {
        AiChatClient.unpublishWorkflow(AiChatConfig.BIZ_BASE_URL, token, item.workflowId)
        if (!isFinishing && !isDestroyed) {
            // If no entry matches the id, nothing is patched, but the view still re-renders.
            val idx = items.indexOfFirst { it.workflowId == item.workflowId }
            if (idx >= 0) {
                // copy keeps every other field and replaces only visibility.
                items[idx] = items[idx].copy(visibility = "private")
            }
            renderState()
            Reporter.fire(REvent.ON_EVENT_CAPSULE_TEMPLATE_EDIT_RESULT(item.workflowId, "unpublish", true))
            Toast.makeText(requireActivity(), "已取消发布", Toast.LENGTH_SHORT).show()
        }
    } catch (t: Throwable) {
        // A closed screen gets neither the failure event nor the toast.
        if (isFinishing || isDestroyed) return
        Reporter.fire(
            REvent.ON_EVENT_CAPSULE_TEMPLATE_EDIT_RESULT(
                item.workflowId, "unpublish", false, analyticsErrorCode(t),
            ),
        )
        Toast.makeText(
            requireActivity(),
            WorkshopBusinessErrorText.withPrefix("取消发布失败", t),
            Toast.LENGTH_SHORT,
        ).show()
    }
}
