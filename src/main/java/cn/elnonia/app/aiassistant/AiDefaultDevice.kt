/*
 * Keeps the user's chosen default cloud VM for the AI floating ball in persistent key-value
 * storage, tagged with the id of the user who chose it. Every read goes through the ownership
 * check, so after an account switch the getters report no default. resolveCurrent matches the
 * stored id against the cached device groups. show loads the same groups and then either offers a
 * purchase dialog, auto-selects a lone device, or presents a bottom list. Every selection goes
 * through set, which persists the pick and updates AiInstanceContext before onPicked runs.
 */
package cn.elnonia.app.aiassistant

import android.content.Context
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.create.cvm.CvmActivity
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.workshop.common.WsConfirmDialog
import com.blankj.utilcode.util.ToastUtils
import com.lxj.xpopup.XPopup
import com.galtator.bean.cvm.CloudVM
import com.galtator.user.UserManager
import kotlinx.coroutines.launch

object AiDefaultDevice {
    private const val TAG = "AiDefaultDevice"

    /**
     * Returns 0 when another user owns the stored selection, so 0 means "no default" here, in
     * isSet and in resolveCurrent.
     */
    val currentEquipmentId: Int
        get() {
            val d = VMOSMMKV.Default
            if (!isCurrentUserOwner()) return 0
            return d.aiDefaultEquipmentId
        }

    val currentDisplayName: String
        get() {
            val d = VMOSMMKV.Default
            if (!isCurrentUserOwner()) return ""
            return d.aiDefaultEquipmentName
        }

    val isSet: Boolean
        get() = currentEquipmentId != 0

    suspend fun resolveCurrent(): CloudVM? {
        val id = currentEquipmentId
        if (id == 0) return null
        // An empty group list cannot prove the device is gone, so the stored id is kept and null
        // is returned without clearing.
        val groups = AiDeviceCache.getDevices()
        val allPads = groups.flatMap { it.userPads }
        val match = allPads.firstOrNull { it.equipmentId == id }
        // The stored device is no longer in a non-empty device list, so drop the stale selection.
        if (match == null && groups.isNotEmpty()) clear()
        return match
    }

    fun set(device: CloudVM) {
        Log.i(TAG, "set: equipmentId=${device.equipmentId} name=${device.padName} userId=${currentUserId()}")
        VMOSMMKV.Default.aiDefaultEquipmentId = device.equipmentId
        VMOSMMKV.Default.aiDefaultEquipmentName = device.padName ?: ""
        // Recording the owner lets isCurrentUserOwner hide this selection from other accounts
        // later.
        VMOSMMKV.Default.aiDefaultEquipmentUserId = currentUserId()
        AiInstanceContext.setCurrent(device)
        Log.i(TAG, "set done: currentEquipmentId=${currentEquipmentId} isSet=${isSet}")
    }

    fun clear() {
        // A blank owner counts as belonging to anyone, which is harmless because the id is 0.
        VMOSMMKV.Default.aiDefaultEquipmentId = 0
        VMOSMMKV.Default.aiDefaultEquipmentName = ""
        VMOSMMKV.Default.aiDefaultEquipmentUserId = ""
    }

    fun show(
        owner: LifecycleOwner,
        context: Context,
        onPicked: ((CloudVM) -> Unit)? = null
    ) {
        owner.lifecycleScope.launch {
            val groups = AiDeviceCache.getDevices()
            val allPads = groups.flatMap { group ->
                val name = group.groupName ?: ""
                group.userPads.map { it to name }
            }
            // With no devices nothing is stored, and the dialog's positive button opens the
            // purchase screen.
            if (allPads.isEmpty()) {
                WsConfirmDialog.Builder(context)
                    .title("提示")
                    .message("尊敬的用户，您当前无可用云机，可在商城去购买云机。")
                    .negative("取消")
                    .positive("去购买") {
                        CvmActivity.start(context)
                    }
                    .show()
                return@launch
            }
            // A single device is set immediately without showing the list, and onPicked still
            // fires.
            if (allPads.size == 1) {
                val cloudVM = allPads.first().first
                set(cloudVM)
                ToastUtils.showShort("已默认选中云机：${cloudVM.padName ?: cloudVM.equipmentId}")
                onPicked?.invoke(cloudVM)
                return@launch
            }
            // Each label is "group · device" with fallbacks. For example, a blank group and a null
            // padName with padCode "P1" give the fixed ungrouped label followed by " · P1".
            val items = allPads.map { (cloudVM, groupName) ->
                val groupLabel = groupName.takeIf { it.isNotBlank() } ?: "未分组"
                val deviceLabel = cloudVM.padName?.takeIf { it.isNotBlank() }
                    ?: cloudVM.padCode?.takeIf { it.isNotBlank() }
                    ?: cloudVM.equipmentId.toString()
                "$groupLabel · $deviceLabel"
            }.toTypedArray()
            // This is -1 when no entry's equipmentId matches the current default, so the list
            // opens with nothing checked.
            val currentIndex = allPads.indexOfFirst { it.first.equipmentId == currentEquipmentId }
            XPopup.Builder(context)
                .isViewMode(true)
                .asBottomList(
                    "选择 AI 悬浮球默认云机",
                    items,
                    null,
                    currentIndex.coerceAtLeast(-1)
                ) { position, _ ->
                    val cloudVM = allPads[position].first
                    // The position indexes allPads directly because items was built from it in the
                    // same order.
                    AiDefaultDevice.set(cloudVM)
                    ToastUtils.showShort("已设置为默认云机：${cloudVM.padName ?: cloudVM.equipmentId}")
                    onPicked?.invoke(cloudVM)
                }.show()
        }
    }

    // The stored default applies when it was saved by the current user or has no owner recorded.
    private fun isCurrentUserOwner(): Boolean {
        val stored = VMOSMMKV.Default.aiDefaultEquipmentUserId
        val current = currentUserId()
        return stored.isBlank() || stored == current
    }

    /**
     * Empty when no user is logged in, which then matches only a blank stored owner.
     */
    private fun currentUserId(): String {
        return UserManager.getCurrentUserInfo()?.userId ?: ""
    }
}
