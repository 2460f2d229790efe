/*
 * Sends a frozen pending schedule to the scheduling API, then records its title, clears the stored
 * pending copy and reloads, but only while the owner is current and pending still holds that same
 * object.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun RuntimeSchedulesActivity.sendPendingBody(cancel: Boolean, frozen: JsonObject) {
    if (cancel) {
        // The cancel flag is written to the stored copy before the request so that copy keeps it;
        // write failures are ignored.
        frozen.addProperty("cancel", true)
        val encoded = frozen.toString()
        runCatching { withContext(Dispatchers.IO) { document.write(encoded) } }
    }
    creating = true
    update()
    val session = RuntimeJson.string(RuntimeJson.field(frozen, "session"))
    val body = RuntimeJson.obj(RuntimeJson.field(frozen, "body"))
    try {
        val schedule = owner.api.scheduleCreate(
            session, body, cancel || RuntimeJson.bool(RuntimeJson.field(frozen, "cancel"))
        )
        if (!owner.current()) return
        // A cancel that comes back in any state other than ARCHIVED is sent again with cancel set.
        if (RuntimeJson.bool(RuntimeJson.field(frozen, "cancel")) && schedule.state != "ARCHIVED") {
            sendPending(true)
            return
        }
        if (pending !== frozen) return
        titles.addProperty(schedule.id, RuntimeJson.string(RuntimeJson.field(body, "message")).take(160))
        // Keep at most 200 titles, dropping the oldest entries first.
        while (titles.size() > 200) titles.remove(titles.keySet().first())
        runCatching { withContext(Dispatchers.IO) { titleDocument.write(titles.toString()) } }
        // Checked again after each suspension, since pending may be replaced in the meantime.
        if (pending === frozen) withContext(Dispatchers.IO) { document.clear() }
        if (pending === frozen) pending = null
        notice.text = if (schedule.state == "ARCHIVED") {
            "已阻止未来触发；原执行的停止事实请继续核实。"
        } else {
            "计划已保存，由服务端按时触发。"
        }
        read(false)
    } finally {
        creating = false
    }
}
