/*
 * Tracks which cloud device the AI assistant acts on for the signed-in user, keeping an in-memory
 * pointer and a persisted copy in VMOSMMKV, each tagged with the user id that set it. A pointer is
 * accepted only when its user id matches the current user. Lookups try the runtime pointer, then
 * the persisted one, then the default device. resolveCurrent checks these ids against the cached
 * device list and clears any pointer whose device is no longer listed.
 */
package cn.elnonia.app.aiassistant

import cn.elnonia.app.helper.VMOSMMKV
import com.galtator.bean.cvm.CloudVM
import com.galtator.user.UserManager

internal object AiInstanceContext {
    @Volatile private var runtimeEquipmentId = 0
    @Volatile private var runtimeUserId = ""

    /** 显式切换 yunAI 当前实例。 */
    fun setCurrent(device: CloudVM?) {
        // A null device stores 0, which the getters treat as unset, while the current user's id is
        // still recorded.
        val equipmentId = device?.equipmentId ?: 0
        runtimeEquipmentId = equipmentId
        runtimeUserId = currentUserId()
        VMOSMMKV.Default.aiCurrentEquipmentId = equipmentId
        VMOSMMKV.Default.aiCurrentEquipmentUserId = runtimeUserId
        // 维护最近交互实例
        device?.padCode?.takeIf { it.isNotBlank() }?.let { AiRecentInstanceInteract.touch(it) }
    }

    fun clear() {
        runtimeEquipmentId = 0
        runtimeUserId = ""
        VMOSMMKV.Default.aiCurrentEquipmentId = 0
        VMOSMMKV.Default.aiCurrentEquipmentUserId = ""
    }

    /**
     * 返回当前用户的 yunAI 设备 id：依次取运行时指针、持久化指针，
     * 都不属于当前用户时回退到默认设备。
     */
    fun getCurrentEquipmentId(): Int {
        val userId = currentUserId()
        // For example, if user A set device 5 and user B is now signed in, the user ids differ, so
        // 5 is skipped and the persisted pointer is tried next.
        return runtimeEquipmentId.takeIf { it != 0 && runtimeUserId == userId }
            ?: VMOSMMKV.Default.aiCurrentEquipmentId.takeIf {
                it != 0 && VMOSMMKV.Default.aiCurrentEquipmentUserId == userId
            }
            ?: AiDefaultDevice.currentEquipmentId
    }

    /**
     * 仅返回当前用户显式绑定的设备（运行时或持久化指针），不回退到默认设备。
     */
    fun getCurrentOpenEquipmentId(): Int {
        val userId = currentUserId()
        return runtimeEquipmentId.takeIf { it != 0 && runtimeUserId == userId }
            ?: VMOSMMKV.Default.aiCurrentEquipmentId.takeIf {
                it != 0 && VMOSMMKV.Default.aiCurrentEquipmentUserId == userId
            }
            ?: 0
    }

    /** 返回默认设备 id。 */
    fun getDefaultEquipmentId(): Int = AiDefaultDevice.currentEquipmentId

    /**
     * 在账号设备列表中解析当前设备；指针对应的设备已不在列表中时立即清理该指针。
     */
    suspend fun resolveCurrent(): CloudVM? {
        val devices = AiDeviceCache.getDevices().flatMap { it.userPads }
        if (devices.isEmpty()) return null

        // Ids come in priority order; the first one found in the list wins, and each earlier id
        // with no match is cleared.
        currentIds().forEach { equipmentId ->
            val match = devices.firstOrNull { it.equipmentId == equipmentId }
            if (match != null) return match
            clearStaleId(equipmentId)
        }
        return null
    }

    private fun currentIds(): List<Int> {
        val userId = currentUserId()
        return listOfNotNull(
            runtimeEquipmentId.takeIf { it != 0 && runtimeUserId == userId },
            VMOSMMKV.Default.aiCurrentEquipmentId.takeIf {
                it != 0 && VMOSMMKV.Default.aiCurrentEquipmentUserId == userId
            },
            AiDefaultDevice.currentEquipmentId.takeIf { it != 0 },
        ).distinct()
    }

    private fun clearStaleId(equipmentId: Int) {
        if (runtimeEquipmentId == equipmentId) {
            runtimeEquipmentId = 0
            runtimeUserId = ""
        }
        if (VMOSMMKV.Default.aiCurrentEquipmentId == equipmentId) {
            VMOSMMKV.Default.aiCurrentEquipmentId = 0
            VMOSMMKV.Default.aiCurrentEquipmentUserId = ""
        }
        if (AiDefaultDevice.currentEquipmentId == equipmentId) AiDefaultDevice.clear()
    }

    private fun currentUserId() = UserManager.getCurrentUserInfo()?.userId.orEmpty()
}
