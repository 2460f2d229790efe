/*
 * Comparator that orders workflow step statuses by ascending stepIdx, with equal indices comparing
 * as zero.
 */
package cn.elnonia.app.workshop.workflow

import cn.elnonia.app.aiassistant.AiChatClient

/** 按 stepIdx 升序排列相位 */
private class WorkflowStepIdxComparator : Comparator<AiChatClient.WorkflowStepStatus> {
    override fun compare(a: AiChatClient.WorkflowStepStatus, b: AiChatClient.WorkflowStepStatus) =
        compareValues(a.stepIdx, b.stepIdx)
}
