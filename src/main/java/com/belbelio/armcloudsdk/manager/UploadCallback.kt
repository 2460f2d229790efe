package com.belbelio.armcloudsdk.manager

import com.belbelio.armcloudsdk.innerapi.IUploadFileCallBack
import com.belbelio.armcloudsdk.net.HttpData
import com.galnolix.sdk.core.OnHttpListener
import java.io.File

/**
 * Reply of a file upload: reports the result to the caller and deletes the APK icon that was
 * written for the upload.
 */
class UploadCallback(
    private val callBack: IUploadFileCallBack,
    private val apkIcon: File?,
) : OnHttpListener<HttpData<Any>> {
    override fun onHttpSuccess(result: HttpData<Any>?) {
        apkIcon?.delete()
        if (result != null && result.code != 200) {
            callBack.onError(result.code, result.msg.orEmpty())
        } else {
            callBack.onUpdateSuccess(mapOf("code" to (result?.code ?: 200).toString(), "msg" to result?.msg.orEmpty()))
        }
        callBack.onUpdateEnd()
    }

    override fun onHttpFail(throwable: Throwable?) {
        apkIcon?.delete()
        callBack.onUpdateFail(throwable ?: IllegalStateException("upload failed"))
        callBack.onUpdateEnd()
    }
}
