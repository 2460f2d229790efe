/*
 * Reopens one package on one pad with two calls in order, each through httpCall2(false) and each
 * with its own single-element BatchAppsReq. Only the restartApp result reaches the user as a
 * toast.
 */
package cn.elnonia.app.activity

import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.BatchAppsReq

import com.blankj.utilcode.util.ToastUtils
import com.tencent.mars.xlog.Log

/**
 * 先调用 forceStopApps 停掉目标包，再调用 restartApp 拉起；
 * 预清理失败只记录日志并继续拉起。
 */
suspend fun launchRecordTargetApp(appName: String, padCode: String, pkg: String) {
    val stop = httpCall2(false) {
        forceStopApps(BatchAppsReq(padCodes = listOf(padCode), pkgs = listOf(pkg)))
    }
    if (stop.isBad()) {
        Log.w(
            CvmGalnoLixActivity.TAG,
            "launchRecordTargetApp: forceStop 预清理失败 code=${stop.code} msg=${stop.msg}（继续唤起）"
        )
    }
    val resp = httpCall2(false) {
        restartApp(BatchAppsReq(padCodes = listOf(padCode), pkgs = listOf(pkg)))
    }
    // The log keeps the code and msg, while the toast tells the user to open the app by hand in
    // the cloud device.
    if (resp.isBad()) {
        Log.w(
            CvmGalnoLixActivity.TAG,
            "launchRecordTargetApp: restartApp 失败 code=${resp.code} msg=${resp.msg}"
        )
        ToastUtils.showShort("自动打开「$appName」失败，请在云机里手动打开")
    } else {
        // This toast reports the launch as in progress, not as done.
        ToastUtils.showShort("正在打开「$appName」...")
    }
}
