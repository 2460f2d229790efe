/*
 * Turns the account's pads into a JSON block wrapped in device_context tags and prepends it to the
 * user's text. The current and default pads get their own keys, the per-group list is capped, and
 * device_count still counts every pad.
 */
package cn.elnonia.app.aiassistant

import com.galtator.bean.cvm.CVMGroup
import com.galtator.bean.cvm.CloudVM
import org.json.JSONArray
import org.json.JSONObject

/**
 * 把账号下的云机概况拼成 device_context 前缀，随用户原话一起发给 AI，
 * 使 AI 能按名称 / 分组 / 当前打开 / 默认云机理解"这台""全部"等指代。
 */
object DeviceContextBuilder {
    /** 设备条目上限，避免消息过长。 */
    private const val MAX_DEVICES = 60

    fun wrapUserMessage(
        userInput: String,
        groups: List<CVMGroup>,
        currentOpenPad: CloudVM?,
        defaultPad: CloudVM?,
    ): String {
        val context = JSONObject()
        // Passing a null group name leaves the group key off the current and default entries.
        currentOpenPad?.let { context.put("current_open_device", device(it, null)) }
        defaultPad?.let { context.put("default_device", device(it, null)) }
        val devices = JSONArray()
        // Pads beyond MAX_DEVICES are dropped in group order. With 75 pads, 60 entries are written
        // while device_count at the next step still reports 75.
        groups.forEach { group ->
            group.userPads.forEach { pad ->
                if (devices.length() < MAX_DEVICES) devices.put(device(pad, group.groupName))
            }
        }
        context.put("device_count", groups.sumOf { it.userPads.size })
        context.put("devices", devices)
        // The closing tag is followed by a newline, then the user's raw input.
        return "<device_context>$context</device_context>\n$userInput"
    }

    private fun device(pad: CloudVM, groupName: String?): JSONObject = JSONObject().apply {
        put("equipment_id", pad.equipmentId)
        put("name", pad.padName.orEmpty())
        put("pad_code", pad.padCode.orEmpty())
        if (groupName != null) put("group", groupName)
        put("usable", pad.isCanUse)
    }
}
