package cn.elnonia.app.aiassistant.runtimev2

/**
 * 会话面板状态：current 为当前会话（没有时为 null），pending 为尚未确认的修改；
 * clearedStale 表示本次读取确认了上次的修改并清掉了记录。
 */
data class RuntimeSessionControlState(
    val current: RuntimeHistorySession?,
    val pending: RuntimeSessionChange?,
    val clearedStale: Boolean = false,
) {
    /** 上次未确认的修改已在服务端生效。 */
    val recovered: Boolean get() = clearedStale
}
