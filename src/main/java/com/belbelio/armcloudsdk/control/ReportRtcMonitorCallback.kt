/*
 * Receives the outcome of an HTTP report request and only logs success or failure, without
 * inspecting the response data or the throwable.
 */
package com.belbelio.armcloudsdk.control

import com.belbelio.armcloudsdk.net.HttpData
import com.galnolix.sdk.util.HttpCallback
import com.galnolix.sdk.util.SdkLogger

class ReportRtcMonitorCallback: HttpCallback<HttpData<Any?>>{
    override fun onHttpSuccess(data: HttpData<Any?>?) {
        SdkLogger.info("VolcanoCloudControlImpl", "日志上报成功")
    }

    override fun onHttpFail(errorThrowable: Throwable?) {
        SdkLogger.info("VolcanoCloudControlImpl", "日志上报失败")
    }

}
