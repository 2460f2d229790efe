/*
 * Lists one page of workflows. Substitute visibility values are retried only when the backend
 * rejects the requested one with an error whose message contains INVALID_VISIBILITY.
 */
package cn.elnonia.app.aiassistant

import cn.elnonia.app.workshop.review.BizApiException
import cn.elnonia.app.workshop.workflow.WorkflowListResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 拉工作流列表 → GET /clawcloud/api/workflows。仅读结构化摘要。*/
suspend fun AiChatClient.fetchWorkflowsRequest(
    bizBaseUrl: String,
    token: String,
    page: Int,
    size: Int,
    sort: String?,
    keyword: String?,
    visibility: String?,
): WorkflowListResult = withContext(Dispatchers.IO) {
    try {
        fetchWorkflowsOnce(bizBaseUrl, token, page, size, sort, keyword, visibility)
    } catch (e: BizApiException) {
        // 后端不认该 visibility（INVALID_VISIBILITY）→ 桥接：mine 分查 private+user_shared 合并去重；community 映射 preset。
        if (e.message.contains("INVALID_VISIBILITY", ignoreCase = true)) {
            // Only "mine" and "community" have substitutes; any other visibility, including null,
            // rethrows the original error.
            when (visibility) {
                "mine" -> {
                    // Both calls use the same page and size, so the merged page can hold up to
                    // twice size items.
                    val a = fetchWorkflowsOnce(bizBaseUrl, token, page, size, sort, keyword, "private")
                    val b = fetchWorkflowsOnce(bizBaseUrl, token, page, size, sort, keyword, "user_shared")
                    // An id present in both lists keeps its copy from the private results. The
                    // summed effectiveTotal values are passed unchanged, so they still count such
                    // duplicates twice.
                    val merged = (a.items + b.items).distinctBy { it.workflowId }
                    return@withContext WorkflowListResult(
                        merged,
                        a.effectiveTotal + b.effectiveTotal,
                        merged.size,
                        page,
                        size,
                    )
                }
                "community" -> return@withContext fetchWorkflowsOnce(bizBaseUrl, token, page, size, sort, keyword, "preset")
                else -> throw e
            }
        }
        throw e
    }
}
