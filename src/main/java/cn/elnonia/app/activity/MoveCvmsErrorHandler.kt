/*
 * Logs a failed device move and shows its message as a short toast.
 */
package cn.elnonia.app.activity

import cn.elnonia.app.service.HttpApiResult

import com.blankj.utilcode.util.ToastUtils
import com.tencent.mars.xlog.Log

internal suspend fun moveCvmsErrorHandler(it: HttpApiResult.Failure) {
    Log.e("GroupManageActivity", "moveCVMsToGroup error: ${it.message}")
    ToastUtils.showShort(it.message)
}
