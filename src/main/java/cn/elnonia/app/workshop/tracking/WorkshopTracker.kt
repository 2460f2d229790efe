/*
 * Builds one analytics event from a module, an event name, the user id and a client type plus free
 * parameters, then reports it under a single event id.
 */
package cn.elnonia.app.workshop.tracking

import cn.elnonia.app.helper.VMOSMMKV
import com.galtator.analysis.VMOSAnalysis
import com.galtator.user.UserManager
import com.tencent.mars.xlog.Log

/**
 * 工坊（录制 / 执行）埋点：按 模块 + 事件名 + 参数 上报一条点击类事件。
 * 与 Reporter 一样，隐私未同意时丢弃。
 */
object WorkshopTracker {
    private const val TAG = "WorkshopTracker"
    private const val EVENT_ID = "CLICKER_EVENT"

    fun track(module: String, event: String, params: Map<String, Any?> = emptyMap()) {
        if (!VMOSMMKV.Default.isAgreePrivacyPolicy) return
        // Params are written after these base fields, so a param named module or userId replaces
        // the base value. userId is null when no user info is available.
        val data = mutableMapOf<String, String?>(
            "module" to module,
            "eventName" to event,
            "userId" to UserManager.getUserInfo()?.userId,
            "clientType" to "app",
        )
        // Values are reported as text, like every other analytics field.
        params.forEach { (k, v) -> data[k] = v?.toString() }
        Log.d(TAG, "track: $module/$event $data")
        // A reporting failure is only logged and never reaches the caller.
        runCatching { VMOSAnalysis.getInstance().reportEvent(EVENT_ID, data) }
            .onFailure { Log.w(TAG, "track failed: ${it.message}") }
    }
}
