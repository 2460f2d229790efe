package cn.elnonia.app.workshop.review

import cn.elnonia.app.aiassistant.AiDeviceCache
import cn.elnonia.app.aiassistant.AiInstanceContext
import cn.elnonia.app.workshop.common.workshopDeviceEligibility

import com.galtator.bean.cvm.CloudVM

// Prefers the current device if it is eligible, otherwise the first eligible one.
suspend fun findRecordingDevice(): CloudVM? {
    val all = AiDeviceCache.getDevices(true)
        .flatMap { it.userPads }
    val current = AiInstanceContext.getCurrentEquipmentId()
    // The current device wins wherever it appears in the list, but only if selectable. Returns
    // null when no pad is selectable.
    return all.firstOrNull {
        it.equipmentId == current && it.workshopDeviceEligibility().selectable
    } ?: all.firstOrNull { it.workshopDeviceEligibility().selectable }
}
