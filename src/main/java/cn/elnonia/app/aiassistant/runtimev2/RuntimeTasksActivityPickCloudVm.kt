/*
 * Opens the cloud VM viewer for a task. It loads devices off the main thread and keeps one pad per
 * equipment id that has a pad code. It prefers pads matching the task's instance ids. It then
 * starts the viewer directly, or through a chooser dialog when there are several.
 */
package cn.elnonia.app.aiassistant.runtimev2

import cn.elnonia.app.activity.CvmGalnoLixActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun RuntimeTasksActivity.pickCloudVm(record: RuntimeTaskRecord) {
    val owner = owner ?: return
    val devices = withContext(Dispatchers.IO) { loadDevices() }
    val pads = devices.flatMap { it.userPads }.distinctBy { it.equipmentId }.filter { !it.padCode.isNullOrBlank() }
    // Stops if the owner is no longer current after the background load.
    if (!owner.current()) return
    val instances = record.devices.map { it.instanceId }.toSet()
    // Falls back to every pad when none match the task's instances.
    val choices = pads.filter { it.padCode in instances }.ifEmpty { pads }
    if (choices.isEmpty()) {
        message("暂时没有可查看的云机，请回首页刷新设备。")
        return
    }
    if (choices.size == 1) CvmGalnoLixActivity.start(this, choices.single().padCode.orEmpty())
    else {
        val names = choices.map { it.padName.orEmpty().ifBlank { "云机 ${it.equipmentId}" } }.toTypedArray()
        dialog().setTitle("选择要查看的云机").setItems(names) { _, index ->
            if (owner.current()) CvmGalnoLixActivity.start(this, choices[index].padCode.orEmpty())
        }.setNegativeButton("返回", null).show()
    }
}
