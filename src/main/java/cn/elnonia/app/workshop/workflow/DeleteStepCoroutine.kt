/*
 * Deletes one workflow step through a suspend call: a failure is tracked with its error code and
 * shown as a blocking dialog, while a success is tracked and then followed by a refresh.
 */
package cn.elnonia.app.workshop.workflow

import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig
import cn.elnonia.app.workshop.review.WorkflowStepDeleteErrorMapper

import com.blankj.utilcode.util.ToastUtils

/**
 * 删除步骤的协程体：调用删除接口；成功时上报并刷新，刷新失败给出提示；
 * 删除失败时上报错误码并弹出阻止删除的对话框。
 */
internal class DeleteStepCoroutine(
    private val token: String,
    private val dialog: WorkflowEditDialog,
    private val idx: Int,
    private val stepType: String,
    private val stepCountBefore: Int,
) {
    suspend fun run() {
        val result = try {
            AiChatClient.deleteStep(AiChatConfig.BIZ_BASE_URL, token, dialog.workflowId, idx)
        } catch (e: Throwable) {
            dialog.trackEditResult("delete_step", false, dialog.analyticsErrorCode(e), idx, stepType, stepCountBefore)
            dialog.showDeleteStepBlockedDialog(WorkflowStepDeleteErrorMapper.from(e))
            // Returning here keeps a failed deletion from being tracked as a success or refreshed.
            return
        }
        dialog.trackEditResult("delete_step", true, null, idx, stepType, stepCountBefore)
        // A refresh failure only shows a toast, because the delete call has already returned and
        // been tracked as a success.
        try { dialog.refreshAfterDeletion(token, stepCountBefore) } catch (_: Throwable) { ToastUtils.showShort("删除后刷新失败，请重新打开模板") }
    }
}
