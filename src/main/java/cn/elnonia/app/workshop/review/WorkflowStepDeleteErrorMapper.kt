/*
 * Turns a failed delete-step call into a title and message for the user, and also supplies a fixed
 * reason for checkpoint steps.
 */
package cn.elnonia.app.workshop.review

import java.util.Locale

/**
 * Maps delete-step API failures to a short, user-facing explanation.
 * Matches on the lowercased error code and messages of the failure.
 */
object WorkflowStepDeleteErrorMapper {

    /**
     * Checks run in a fixed order and the first hit wins. Token expiry and version conflict apply
     * only to a BizApiException, while the substring checks also work on the message of any other
     * Throwable.
     */
    fun from(t: Throwable): WorkflowStepDeleteBlockedReason {
        val api = t as? BizApiException
        // The code and both messages are joined and lowercased, so one contains() call searches
        // every source at once; null parts are dropped, and the message may appear twice.
        val blob = listOfNotNull(api?.code, api?.message, t.message)
            .joinToString("\n")
            .lowercase(Locale.ROOT)

        if (api != null && api.isTokenExpired()) {
            return WorkflowStepDeleteBlockedReason(
                title = "登录态失效",
                message = "请重新登录后再删除步骤。",
            )
        }
        if (api != null && api.isVersionConflict()) {
            return WorkflowStepDeleteBlockedReason(
                title = "模板已更新",
                message = "当前模板版本已经变化，请刷新后再删除步骤。",
            )
        }

        // Each code below is matched as a substring of the joined text, not compared for equality.
        if (blob.contains("loop_body_not_found")) {
            return WorkflowStepDeleteBlockedReason(
                title = "暂不能删除该步骤",
                message = "这一步是循环段里唯一的操作。删除后循环段会变成空的，请保留这一步，或重新录制/重新整理循环段。",
            )
        }
        if (blob.contains("last_executable_step_delete_forbidden")) {
            return WorkflowStepDeleteBlockedReason(
                title = "至少保留一个步骤",
                message = "模板里需要至少保留一个可执行步骤，不能把最后一个步骤删掉。",
            )
        }
        if (blob.contains("control_flow_reference_unresolved") ||
            blob.contains("control_flow_order_invalid") ||
            blob.contains("invalid_wrap_idx_range")
        ) {
            return WorkflowStepDeleteBlockedReason(
                title = "暂不能这样删除",
                message = "这一步和循环段或分支结构有关，直接删除会破坏流程结构。请重新录制，或先调整相关步骤后再删除。",
            )
        }
        if (blob.contains("workflow_ir_not_found")) {
            return WorkflowStepDeleteBlockedReason(
                title = "当前草稿不完整",
                message = "这个模板还没有生成完整的可编辑流程，暂时不能删除步骤。请重新命名/重新录制后再试。",
            )
        }
        if (blob.contains("workflow_not_found")) {
            return WorkflowStepDeleteBlockedReason(
                title = "模板不存在",
                message = "这个模板可能已被删除或已失效，请返回列表刷新后再试。",
            )
        }
        // This check must stay after the last_executable_step_delete_forbidden check, since that
        // code also contains forbidden and would otherwise get the permission message.
        if (blob.contains("forbidden")) {
            return WorkflowStepDeleteBlockedReason(
                title = "无权删除",
                message = "当前账号没有权限修改这个模板。",
            )
        }
        return WorkflowStepDeleteBlockedReason(
            title = "删除失败",
            message = "这个步骤暂时不能删除，请刷新后再试。",
        )
    }

    /**
     * Takes no error input and always returns the same reason for steps that confirm the right
     * page was reached.
     */
    fun checkpoint(): WorkflowStepDeleteBlockedReason = WorkflowStepDeleteBlockedReason(
        title = "暂不能删除关键页步骤",
        message = "这一步用于确认任务是否到达正确页面，删除后任务容易跑偏。目前不支持直接删除关键页步骤，请保留它或重新录制流程。",
    )
}
