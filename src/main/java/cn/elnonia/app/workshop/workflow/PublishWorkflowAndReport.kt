/*
 * Publishes a workflow and reports both the click and its outcome through Reporter. On success it
 * marks the matching entry in the fragment's items as user_shared, re-renders, and shows a toast.
 * On any Throwable it reports the failure with analyticsErrorCode and shows a prefixed error
 * toast.
 */
package cn.elnonia.app.workshop.workflow

import android.widget.Toast
import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.workshop.common.WorkshopBusinessErrorText

internal suspend fun WorkflowListFragment.publishWorkflowAndReport(item: WorkflowItem, bearerToken: String) {
    // The click event fires before the request, so it is recorded even when publishing fails.
    Reporter.fire(
        REvent.ON_CLICK_CAPSULE_TEMPLATE_EDIT(
            item.workflowId, "publish",
        )
    )
    try {
        AiChatClient.publishWorkflow(
            bizBaseUrl = AiChatConfig.BIZ_BASE_URL,
            token = bearerToken,
            workflowId = item.workflowId,
        )
        // Once the host is finishing or destroyed, UI updates are skipped and the result event is
        // not reported.
        if (isFinishing || isDestroyed) return
        val arr = this@publishWorkflowAndReport.items
        var idx = -1
        // Only the first entry with the same workflowId is updated. When none matches, the list
        // stays as it is but is still re-rendered.
        for (i in arr.indices) if (arr[i].workflowId == item.workflowId) {
            idx = i; break
        }
        if (idx >= 0) {
            arr[idx] = arr[idx].copy(visibility = "user_shared")
        }
        renderState()
        Reporter.fire(
            REvent.ON_EVENT_CAPSULE_TEMPLATE_EDIT_RESULT(
                item.workflowId, "publish", true,
            )
        )
        Toast.makeText(
            requireActivity(), "发布成功，社区已可搜索", Toast.LENGTH_SHORT
        ).show()
    } catch (e: Throwable) {
        if (isFinishing || isDestroyed) return
        Reporter.fire(
            REvent.ON_EVENT_CAPSULE_TEMPLATE_EDIT_RESULT(
                item.workflowId, "publish", false, analyticsErrorCode(e),
            )
        )
        Toast.makeText(
            requireActivity(),
            WorkshopBusinessErrorText.withPrefix("发布失败", e),
            Toast.LENGTH_SHORT,
        ).show()
    }
}
