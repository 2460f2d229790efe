package cn.elnonia.app.workshop.review

/**
 * 删除步骤被拦截时展示给用户的原因：弹窗标题与说明。
 */
data class WorkflowStepDeleteBlockedReason(
    val title: String,
    val message: String,
)
