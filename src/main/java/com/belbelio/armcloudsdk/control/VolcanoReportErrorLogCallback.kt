/*
 * HTTP callback for a log report request that only writes a fixed debug line under the
 * VolcanoCloudControlImpl tag, ignoring both the result and the throwable.
 */
package com.belbelio.armcloudsdk.control

import com.belbelio.armcloudsdk.net.HttpData
import com.galnolix.sdk.util.HttpCallback
import com.galnolix.sdk.util.TLog

class VolcanoReportErrorLogCallback : HttpCallback<HttpData<Any>> {
    override fun onHttpSuccess(result: HttpData<Any>?) {
        TLog.Logger.d("VolcanoCloudControlImpl", "日志上报成功")
    }

    override fun onHttpFail(throwable: Throwable?) {
        TLog.Logger.d("VolcanoCloudControlImpl", "日志上报失败")
    }
}
