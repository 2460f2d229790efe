/*
 * Renames a workflow on the server, then toasts success and reloads the first page. Failures
 * become toasts, and an over-long name gets its own message.
 */
package cn.elnonia.app.workshop.workflow

import android.widget.Toast

import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig
import cn.elnonia.app.workshop.common.WorkshopBusinessErrorText
import cn.elnonia.app.workshop.review.BizApiException

internal suspend fun WorkflowListFragment.runRenameWorkflow(
    token: String,
    item: WorkflowItem,
    newName: String,
) {
    try {
        AiChatClient.renameWorkflow(AiChatConfig.BIZ_BASE_URL, token, item.workflowId, newName)
        // The call suspends, so the screen may be gone when it returns; all UI work is skipped in
        // that case.
        if (!isFinishing && !isDestroyed) {
            Toast.makeText(requireActivity(), "已重命名", Toast.LENGTH_SHORT).show()
            loadFirstPage()
        }
    } catch (e: BizApiException) {
        if (isFinishing || isDestroyed) return
        // A name-too-long error gets fixed text; any other business error goes through the shared
        // prefixed formatter.
        val userMsg = if (e.isNameTooLong()) "名称不能超过 50 个字" else WorkshopBusinessErrorText.withPrefix("重命名失败", e)
        Toast.makeText(requireActivity(), userMsg, Toast.LENGTH_SHORT).show()
    } catch (t: Throwable) {
        // BizApiException is caught above, so this branch only sees other failures.
        if (!isFinishing && !isDestroyed) {
            Toast.makeText(
                requireActivity(),
                WorkshopBusinessErrorText.withPrefix("重命名失败", t),
                Toast.LENGTH_SHORT,
            ).show()
        }
    }
}
