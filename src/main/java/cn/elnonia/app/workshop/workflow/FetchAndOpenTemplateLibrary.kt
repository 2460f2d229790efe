/*
 * Loads the same data as the queue-create flow: the user's own workflows and a forced device
 * refresh flattened to userPads. It then opens QueueTemplateDialog through showLibrary. Unlike
 * that flow, there is no mode and no check for machine-specific templates, so the dialog opens
 * even with empty lists when both loads fail.
 */
package cn.elnonia.app.workshop.workflow

import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig
import cn.elnonia.app.aiassistant.AiDeviceCache
import cn.elnonia.app.workshop.queue.QueueTemplateDialog
import com.tencent.mars.xlog.Log

/**
 * 模板库弹框 helper。
 * 拉 mine 工作流 + 设备后开 [QueueTemplateDialog] showLibrary()；无 mode 概念。
 */
internal suspend fun WorkflowListFragment.fetchAndOpenTemplateLibrary(bearerToken: String) {
    val items = runCatching {
        AiChatClient.fetchWorkflows(
            bizBaseUrl = AiChatConfig.BIZ_BASE_URL,
            token = bearerToken,
            page = 1,
            size = 100,
            sort = "last_run_at",
            visibility = "mine",
        ).items
    }.onFailure {
        Log.w("WorkflowListFragment", "openTemplateLibrary fetchWorkflows failed: ${it.message}")
    }.getOrElse { emptyList() }
    val devices = runCatching {
        AiDeviceCache.getDevices(force = true).flatMap { it.userPads }
    }.onFailure {
        Log.w("WorkflowListFragment", "openTemplateLibrary getDevices failed: ${it.message}")
    }.getOrElse { emptyList() }
    // Skips opening when the fragment detached during the suspending loads.
    if (!isAdded) return
    QueueTemplateDialog(
        context = requireContext(),
        workflows = items,
        devices = devices,
        scope = scope,
        entry = "capsule_home",
        onDispatched = {
            switchView(WorkshopView.TRAJECTORY)
            refreshTaskNotifications()
        },
    ).showLibrary()
}
