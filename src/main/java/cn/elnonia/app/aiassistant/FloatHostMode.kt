package cn.elnonia.app.aiassistant

/** 悬浮球宿主：应用内（挂在 Activity 窗口上）或系统悬浮窗（需 SYSTEM_ALERT_WINDOW）。 */
enum class FloatHostMode {
    IN_APP,
    SYSTEM_OVERLAY,
}
