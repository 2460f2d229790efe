/*
 * Loads one page of workflows for the mine or community tab into the fragment's items. Each
 * request carries a generation, and a result is dropped if a newer request has changed
 * listRequestGeneration. Page 1 replaces the list and later pages append to it. A failure shows
 * the error state on page 1 and a toast on later pages.
 */
package cn.elnonia.app.workshop.workflow

import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig
import cn.elnonia.app.workshop.common.WorkshopBusinessErrorText
import cn.elnonia.app.workshop.workflow.WorkflowListFragment.PageState
import cn.elnonia.app.workshop.workflow.WorkflowListFragment.WorkTab

import com.tencent.mars.xlog.Log

import kotlinx.coroutines.launch

fun WorkflowListFragment.fetchPage(
    token: String,
    page: Int,
    requestSort: String,
    requestKeyword: String,
    requestWorkTab: WorkTab,
    requestGeneration: Long,
) {
    lifecycleScope.launch {
        try {
            // The "mine_only" sort value is never sent to the server; created_at is sent in its
            // place.
            val apiSort = if (requestSort == "mine_only") "created_at" else requestSort
            val scope = when (requestWorkTab) {
                WorkTab.MINE -> "mine"
                WorkTab.COMMUNITY -> "community"
            }
            val result = AiChatClient.fetchWorkflows(
                AiChatConfig.BIZ_BASE_URL, token,
                page, 50, apiSort,
                requestKeyword,
                scope,
            )
            // Without this stale check, a slow older request could overwrite the list of a newer
            // one.
            if (isFinishing || isDestroyed || requestGeneration != listRequestGeneration) return@launch

            // Subscribed workflows are merged only into the first mine page when the sort is not
            // mine_only, and duplicates are skipped. For example, page ids {1,2} plus subscription
            // ids {2,3} give 1,2,3.
            val freshItems = if (requestWorkTab == WorkTab.MINE && page == 1 && requestSort != "mine_only") {
                val mineSubscriptions = AiChatClient.listWorkflowSubscriptions(
                    AiChatConfig.BIZ_BASE_URL,
                    token,
                )
                val subscriptionItems = mineSubscriptions.map { it.toWorkflowItem() }
                // The subscription call suspends again, so staleness is checked a second time.
                if (isFinishing || isDestroyed || requestGeneration != listRequestGeneration) return@launch
                val existingIds = result.items.map { it.workflowId }.toSet()
                result.items + subscriptionItems.filter { it.workflowId !in existingIds }
            } else {
                result.items
            }

            for (wi in freshItems) {
                Log.d("WorkflowListFragment", "workflow item: workflowId=${wi.workflowId} _wf=${wi._workflowId} _id=${wi._id} _camel=${wi._workflowIdCamel} name=${wi.name}")
            }
            if (page == 1) items.clear()
            items.addAll(freshItems)
            currentPage = page
            // Only the community tab pages onward, so mine always ends with hasMore false. For
            // example, 50 loaded of 120 keeps paging.
            hasMore = requestWorkTab == WorkTab.COMMUNITY && items.size < result.effectiveTotal
            isLoadingMore = false
            // EMPTY is decided on the keyword-filtered view, not on the raw items.
            pageState = if (applyKeywordFilter().isEmpty()) PageState.EMPTY else PageState.CONTENT
            renderState()

            if (!hasMore) pruneLoopTasks()
        } catch (t: Throwable) {
            // Stale failures are also ignored, so an old error never replaces newer content.
            if (isFinishing || isDestroyed || requestGeneration != listRequestGeneration) return@launch
            Log.w("WorkflowListFragment", "fetchWorkflows failed: ${t.message}")
            isLoadingMore = false
            if (page == 1) {
                pageState = PageState.ERROR
                errorMessage = WorkshopBusinessErrorText.message(t, "加载失败，请稍后重试")
                renderState()
            } else {
                Toast.makeText(requireActivity(), "加载更多失败", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
