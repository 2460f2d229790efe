/*
 * Logs at debug level whether a video stream profile request succeeded or failed, with the
 * returned message or error code.
 */
package com.belbelio.armcloudsdk.control

import com.galnolix.sdk.util.SdkLogger
import com.tencent.tcr.sdk.api.AsyncCallback

class VideoStreamProfileIdCallback: AsyncCallback<String> {
    override fun onSuccess(msg: String?) {
        SdkLogger.debug("TencentControlImpl", "videoStreamProfileId Success msg: $msg")
    }

    override fun onFailure(code: Int, msg: String?) {
        SdkLogger.debug("TencentControlImpl", "videoStreamProfileId Failure code:$code msg: $msg")
    }
}
