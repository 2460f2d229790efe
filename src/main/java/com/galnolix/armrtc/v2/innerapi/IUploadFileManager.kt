/*
 * Contract for uploading a local file, given as a File or a path string, to a destination path on
 * a pad, with progress and results reported through IUploadFileCallBack.
 */
package com.galnolix.armrtc.v2.innerapi

import androidx.lifecycle.LifecycleOwner
import java.io.File

interface IUploadFileManager {

    fun uploadFile(padCode: String, token: String, file: File, uploadFilePath: String, uploadFileCallBack: IUploadFileCallBack)

    fun uploadFile(padCode: String, token: String, path: String, uploadFilePath: String, uploadFileCallBack: IUploadFileCallBack)

    fun uploadFile(lifecycleOwner: LifecycleOwner, padCode: String, token: String, file: File, uploadFilePath: String, uploadFileCallBack: IUploadFileCallBack)

    fun uploadFile(lifecycleOwner: LifecycleOwner, padCode: String, token: String, path: String, uploadFilePath: String, uploadFileCallBack: IUploadFileCallBack)

    /**
     * Cancellation is keyed by a path string alone, not by a File.
     */
    fun cancelUpload(path: String)

}
