/*
 * Routes the file-MD5 check reply: code 200 with data goes to the success lambda, and anything
 * else goes to the error lambda.
 */
package com.belbelio.armcloudsdk.manager

import com.belbelio.armcloudsdk.dto.FileMd5ResponseDto
import com.belbelio.armcloudsdk.innerapi.IUploadFileCallBack
import com.belbelio.armcloudsdk.net.HttpData
import com.galnolix.sdk.core.HttpResultListener

class FileMd5Callback(
    private val successCallback: (FileMd5ResponseDto?) -> Unit,
    private val errorCallBack: () -> Unit,
    private val uploadFileCallBack: IUploadFileCallBack
) : HttpResultListener<HttpData<FileMd5ResponseDto?>?> {
    override fun onHttpSuccess(result: HttpData<FileMd5ResponseDto?>?) {
        // Any other code, or a reply with no data, is not reported to the upload callback;
        // errorCallBack runs instead, and UploadFileManager uses it to start the real upload.
        if (result?.code == 200 && result.data != null) {
            successCallback(result.data)
        } else {
            // 上传文件
            errorCallBack()
        }
    }

    /**
     * Only a failed HTTP call reaches the user callback, with code 10002.
     */
    override fun onHttpFail(throwable: Throwable?) {
        uploadFileCallBack.onError(10002, throwable?.message ?: "")
    }
}
