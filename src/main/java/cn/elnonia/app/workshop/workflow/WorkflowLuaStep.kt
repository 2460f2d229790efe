package cn.elnonia.app.workshop.workflow

/** 解析后单步：步骤序号、名称与类型 */
data class WorkflowLuaStep(
    val idx: Int,
    val name: String,
    val type: String
)
