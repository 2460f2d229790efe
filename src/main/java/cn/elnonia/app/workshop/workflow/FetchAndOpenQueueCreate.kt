/*
 * Loads the user's own workflows (first 100, sorted by last run) and a forced device refresh
 * flattened to userPads, then opens QueueCreateDialog in the given mode. Each load logs its
 * failure and falls back to an empty list, so one failed load does not stop the other. After a
 * dispatch, the fragment switches to the trajectory view and refreshes task notifications.
 */
package cn.elnonia.app.workshop.workflow

import android.widget.Toast
import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig
import cn.elnonia.app.aiassistant.AiDeviceCache
import cn.elnonia.app.workshop.queue.QueueCreateDialog
import com.tencent.mars.xlog.Log

/** 拉 mine 工作流 + devices 后开 [QueueCreateDialog]；没有带机型的模板时提示先录制。 */
internal suspend fun WorkflowListFragment.fetchAndOpenQueueCreate(
    bearerToken: String,
    mode: QueueCreateDialog.Mode
) {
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
        Log.w("WorkflowListFragment", "openQueueCreate fetchWorkflows failed: ${it.message}")
    }.getOrElse { emptyList() }
    val devices = runCatching {
        AiDeviceCache.getDevices(force = true).flatMap { it.userPads }
    }.onFailure {
        Log.w("WorkflowListFragment", "openQueueCreate getDevices failed: ${it.message}")
    }.getOrElse { emptyList() }
    // Both loads suspend, so the fragment may have detached by now, and requireContext would then
    // throw.
    if (!isAdded) return
    // A null or zero cabinConfigId counts as having no model, so ids [null, 0, 7] pass because of
    // the 7. A failed workflow load leaves items empty, so the toast shows.
    val hasMachineSpecific = items.any { (it.cabinConfigId ?: 0L) > 0L }
    if (!hasMachineSpecific) {
        Toast.makeText(requireContext(), "暂无带机型的模板，请先录制", Toast.LENGTH_SHORT).show()
        return
    }
    QueueCreateDialog(
        context = requireContext(),
        mode = mode,
        workflows = items,
        devices = devices,
        scope = scope,
        entry = "capsule_home",
        onDispatched = {
            switchView(WorkshopView.TRAJECTORY)
            refreshTaskNotifications()
        },
    ).show()
}
