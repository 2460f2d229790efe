/*
 * Runs the save of a workflow edit dialog as one suspend call, in stages that each need the
 * previous one to succeed: step renames, a name or description patch, anchor uploads, a final
 * confirm carrying success criteria, then a reload that checks the step names. All shared state
 * lives on the dialog passed in. Any failure clears its saving flag, shows a toast and returns
 * early, so later stages never run. Only a run through every stage dismisses the dialog and calls
 * onChanged.
 */
package cn.elnonia.app.workshop.workflow

import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.workshop.common.WorkshopBusinessErrorText
import com.blankj.utilcode.util.ToastUtils

/**
 * The constructor values are a snapshot of the edits; newName and newDesc matter only when their
 * matching changed flag is true.
 */
internal class WorkflowEditDialogSaver(
    private val stepNameChanges: List<Pair<Int, String>>,
    private val editDialog: WorkflowEditDialog,
    private val token: String,
    private val nameChanged: Boolean,
    private val descChanged: Boolean,
    private val newName: String,
    private val newDesc: String
) {
    /**
     * Saves step renames, workflow meta and anchors, confirms the workflow,
     * then reloads it to verify the step names before closing the dialog.
     */
    suspend fun save() {
        // Renames are sent one at a time in list order, so if the second of three fails, the first
        // is already stored; that is why the catch reloads the draft instead of keeping the local
        // names.
        try {
            for ((stepIdx, stepName) in stepNameChanges) {
                editDialog.saveStepName(token, stepIdx, stepName)
            }
        } catch (e: Throwable) {
            editDialog.saving = false
            ToastUtils.showShort("步骤改名失败：${editDialog.saveErr(e)}")
            editDialog.reloadDraft()
            return
        }

        if (nameChanged || descChanged) {
            // The field whose flag is false is sent as null, so a name-only edit passes a null
            // description.
            val patchResult = runCatching {
                AiChatClient.patchWorkflowMeta(
                    bizBaseUrl = AiChatConfig.BIZ_BASE_URL,
                    token = token,
                    workflowId = editDialog.workflowId,
                    name = if (nameChanged) newName else null,
                    description = if (descChanged) newDesc else null
                )
            }
            // A meta failure is tracked with both change flags, but unlike a rename failure it
            // does not reload the draft.
            patchResult.exceptionOrNull()?.let { throwable ->
                editDialog.trackEditResult(
                    operation = "save_meta",
                    isSuccess = false,
                    errorCode = editDialog.analyticsErrorCode(throwable),
                    nameChanged = nameChanged,
                    descChanged = descChanged
                )
                editDialog.saving = false
                ToastUtils.showShort(editDialog.saveErr(throwable))
                return
            }
        }

        // There is one upload entry per pending anchor edit; with none, this stage and its event
        // are skipped.
        val anchorPayload = editDialog.anchorEdits.values.map { it.toUploadMap() }
        if (anchorPayload.isNotEmpty()) {
            Reporter.fire(REvent.ON_CLICK_CAPSULE_TEMPLATE_EDIT(editDialog.workflowId, "save_anchor"))
            val anchorResult = runCatching {
                AiChatClient.saveAnchors(AiChatConfig.BIZ_BASE_URL, token, editDialog.workflowId, anchorPayload)
            }
            if (anchorResult.isSuccess) {
                editDialog.trackEditResult(operation = "save_anchor", isSuccess = true)
                // Edits are cleared only on success, so after a failure anchorEdits still holds
                // them and the next save sends them again.
                editDialog.anchorEdits.clear()
            }
            anchorResult.exceptionOrNull()?.let { throwable ->
                editDialog.trackEditResult(
                    operation = "save_anchor",
                    isSuccess = false,
                    errorCode = editDialog.analyticsErrorCode(throwable)
                )
                editDialog.saving = false
                ToastUtils.showShort(
                    WorkshopBusinessErrorText.withPrefix("关键页保存失败", throwable)
                )
                return
            }
        }

        // This stage runs even when nothing was edited, because the success criteria selections
        // are always sent.
        Reporter.fire(REvent.ON_CLICK_CAPSULE_TEMPLATE_EDIT(editDialog.workflowId, "confirm_ready"))
        val saveResult = runCatching {
            AiChatClient.saveWorkflow(
                bizBaseUrl = AiChatConfig.BIZ_BASE_URL,
                token = token,
                workflowId = editDialog.workflowId,
                successCriteria = editDialog.buildSuccessCriteriaSelections()
            )
        }
        if (saveResult.isSuccess) {
            editDialog.trackEditResult("confirm_ready", true)
        }
        saveResult.exceptionOrNull()?.let { throwable ->
            editDialog.trackEditResult(
                operation = "confirm_ready",
                isSuccess = false,
                errorCode = editDialog.analyticsErrorCode(throwable)
            )
            editDialog.saving = false
            ToastUtils.showShort("最终确认失败：${editDialog.confirmErr(throwable)}")
            return
        }

        // Because the confirm has already succeeded here, a failure only asks the user to reopen
        // the template rather than rolling anything back.
        val refreshResult = runCatching {
            editDialog.refreshAndVerifyStepNames(token, stepNameChanges)
        }
        if (refreshResult.isFailure) {
            editDialog.saving = false
            ToastUtils.showShort("保存后刷新失败，请重新打开模板确认")
            return
        }

        // The save_meta success event is recorded only after verification, and on every full save,
        // even when neither name nor description changed.
        editDialog.trackEditResult(
            operation = "save_meta",
            isSuccess = true,
            nameChanged = nameChanged,
            descChanged = descChanged
        )
        ToastUtils.showShort("已保存并可执行")
        editDialog.dialog.dismiss()
        editDialog.onChanged()
    }

}
