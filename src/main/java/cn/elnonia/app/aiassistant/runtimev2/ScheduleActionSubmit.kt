/*
 * Sends a control action for one schedule, shows a notice, then refreshes state.
 */
package cn.elnonia.app.aiassistant.runtimev2

internal suspend fun RuntimeSchedulesActivity.submitScheduleAction(value: RuntimeSchedule, action: String) {
    // Without an active session, nothing is sent.
    val active = session ?: return
    owner.api.scheduleControl(active, value.id, action)
    // The "stop-current" action gets its own notice; every other action shares one.
    notice.text = if (action == "stop-current") {
        "正在停止当前操作，以后的定时安排没有改变。"
    } else {
        "已提交，正在刷新状态。"
    }
    read(false)
}
