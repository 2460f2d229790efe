/*
 * Maps system keys to Android KeyEvent key codes, each paired with a Chinese display name.
 */
package com.galnolix.armrtc.v2.bean

enum class SystemKeyStrokeEnum(val keyCode: Int, val keyName: String) {
    BACK(4, "返回"),
    HOME(3, "主页"),
    JOB(187, "任务栏"),
    MENU(82, "菜单"),
    VOLUME_ADD(24, "音量增加"),
    VOLUME_LESS(25, "音量减少")
}
