/*
 * Holds the xlog directory path, computed once under internal app data.
 */
package cn.elnonia.app.helper.log

import com.blankj.utilcode.util.PathUtils

object LogConfiguration {
    val logPath: String by lazy { PathUtils.getInternalAppDataPath() + "/xlog" }
}
