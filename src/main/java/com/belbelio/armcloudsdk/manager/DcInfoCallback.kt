/*
 * Turns the data-center lookup reply into either an OSS endpoint handed to the success lambda or
 * an upload error with code 10002.
 */
package com.belbelio.armcloudsdk.manager

import com.belbelio.armcloudsdk.R
import com.belbelio.armcloudsdk.dto.DcInfoResponseDto
import com.belbelio.armcloudsdk.innerapi.IUploadFileCallBack
import com.belbelio.armcloudsdk.net.HttpData
import com.galnolix.sdk.core.HttpResultListener
import com.blankj.utilcode.util.StringUtils

class DcInfoCallback(
    private val uploadFileCallBack: IUploadFileCallBack,
    private val successCallback: (String) -> Unit
) : HttpResultListener<HttpData<DcInfoResponseDto?>?> {
    override fun onHttpSuccess(result: HttpData<DcInfoResponseDto?>?) {
        val data = result?.data
        val ossEndpoint = data?.ossEndpoint
        // A missing body, missing data and a null endpoint all end here, while an empty endpoint
        // string is still passed on.
        if (ossEndpoint == null) {
            uploadFileCallBack.onError(
                10002,
                StringUtils.getString(R.string.arm_cloud_sdk_error_file_center_url_null)
            )
            return
        }
        successCallback(ossEndpoint)
    }

    /**
     * A transport failure also uses code 10002, with the throwable's message or an empty string
     * when it has none.
     */
    override fun onHttpFail(throwable: Throwable?) {
        uploadFileCallBack.onError(10002, throwable?.message ?: "")
    }
}
