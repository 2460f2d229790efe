/*
 * Starts a test run of the workflow on one selectable cloud device, preferring the current
 * equipment, with each parameter set to its schema default.
 */
package cn.elnonia.app.workshop.review

import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig
import cn.elnonia.app.aiassistant.AiDeviceCache
import cn.elnonia.app.aiassistant.AiInstanceContext
import cn.elnonia.app.aiassistant.RunTaskResult
import cn.elnonia.app.workshop.common.workshopDeviceEligibility

import java.io.IOException

/**
 * 在一台可用云机上试运行工作流。
 *
 * 优先选当前云机，其次任一可选云机；参数取各参数定义的默认值。
 */
suspend fun runTestTask(token: String, workflowId: Long, draft: WorkflowDraft): RunTaskResult {
    val groups = AiDeviceCache.getDevices(true)
    val pads = groups.flatMap { it.userPads }
    val current = AiInstanceContext.getCurrentEquipmentId()
    // Both passes check eligibility, so an unselectable current device falls through to the first
    // selectable one.
    val pad = pads.firstOrNull { it.equipmentId == current && it.workshopDeviceEligibility().selectable }
        ?: pads.firstOrNull { it.workshopDeviceEligibility().selectable }
    // With no selectable device, IOException is thrown before any run request.
    val padCode = pad?.padCode
        ?: throw IOException("暂无可用于执行的云机，请先续费或处理设备异常")

    // Duplicate parameter names keep the last default.
    val params = draft.paramsSchema.associate { it.name to it.default }
    return AiChatClient.runTask(
        AiChatConfig.BIZ_BASE_URL,
        token,
        workflowId,
        listOf(padCode),
        params,
        0,
    )
}
