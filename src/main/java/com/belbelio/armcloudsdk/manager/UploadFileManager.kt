/*
 * Uploads a local file to the cloud phone named by padCode, checking the file first and running
 * the work on one background thread. The path and File overloads, with or without a
 * LifecycleOwner, all end in the File-and-owner overload, which validates the file and padCode
 * before queuing. The queued task sends the file's MD5, and when the server already knows it,
 * progress 100 is reported and nothing is uploaded. Otherwise the OSS host comes from a
 * per-padCode cache, or is fetched and cached. The file, plus an APK's icon when one can be saved,
 * is then posted with its absolute path as the request tag, so cancelUpload can find it.
 */
package com.belbelio.armcloudsdk.manager

import android.app.Application
import androidx.lifecycle.LifecycleOwner
import com.belbelio.armcloudsdk.R
import com.belbelio.armcloudsdk.config.SdkConfig
import com.belbelio.armcloudsdk.dto.FileMd5ResponseDto
import com.belbelio.armcloudsdk.innerapi.IUploadFileCallBack
import com.belbelio.armcloudsdk.innerapi.IUploadFileManager
import com.belbelio.armcloudsdk.net.api.QuestDcInfoApi
import com.belbelio.armcloudsdk.net.api.QuestFileMd5Api
import com.belbelio.armcloudsdk.net.api.UpdateImageApi
import com.galnolix.sdk.util.ApkUtil
import com.galnolix.sdk.core.HttpGetRequest
import com.galnolix.sdk.core.HttpPostRequest
import com.galnolix.sdk.core.SdkLogger
import com.galnolix.sdk.core.ShareLifecycleOwner
import com.galnolix.sdk.core.UploadRequestManager
import com.galnolix.sdk.core.UuidProvider
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.StringUtils
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 文件上传
 */
class UploadFileManager(mContext: Application) : IUploadFileManager {


    // 缓存中的数据中心地址
    private val dcInfoCache = HashMap<String, String>()


    private val appContext = mContext

    companion object {
        const val TAG = "UploadFileManager"
    }

    /**
     * A single worker thread runs queued tasks one at a time in submission order. The name gets a
     * suffix from 1 to 100: for example, Math.random() 0.42 gives (42) + 1, so
     * Thread_UploadFileManager_43.
     */
    private val executor: ExecutorService =
        Executors.newScheduledThreadPool(1) { runnable ->
            val thread = Executors.defaultThreadFactory().newThread(runnable)
            thread.name = "Thread_" + TAG + "_" + ((Math.random() * 100).toInt() + 1)
            thread
        }


    /**
     * 取消上传
     */
    override fun cancelUpload(path: String) {
        // toUploadFile tags each upload request with file.absolutePath, so this path has to be
        // that same string to match a request.
        UploadRequestManager.cancelUploadFile(path)
    }

    override fun uploadFile(
        padCode: String,
        token: String,
        file: File,
        uploadFilePath: String,
        uploadFileCallBack: IUploadFileCallBack
    ) {
        // With no caller-supplied owner, the requests are bound to the single ShareLifecycleOwner
        // instance.
        uploadFile(
            lifecycleOwner = ShareLifecycleOwner.getInstance(),
            padCode = padCode,
            token = token,
            file = file,
            uploadFilePath = uploadFilePath,
            uploadFileCallBack = uploadFileCallBack
        )
    }

    override fun uploadFile(
        padCode: String,
        token: String,
        path: String,
        uploadFilePath: String,
        uploadFileCallBack: IUploadFileCallBack
    ) {
        // Same as the File overload above: the shared lifecycle owner is used, and path handling
        // is left to the owner-taking overload.
        uploadFile(
            lifecycleOwner = ShareLifecycleOwner.getInstance(),
            padCode = padCode,
            token = token,
            path = path,
            uploadFilePath = uploadFilePath,
            uploadFileCallBack = uploadFileCallBack
        )
    }

    /**
     * Validation and the padCode check run on the calling thread and report errors at once. Only
     * the MD5 hash and the requests after it run on the executor.
     */
    override fun uploadFile(
        lifecycleOwner: LifecycleOwner,
        padCode: String,
        token: String,
        file: File,
        uploadFilePath: String,
        uploadFileCallBack: IUploadFileCallBack
    ) {
        // 参数验证
        if (!validateFile(file, uploadFileCallBack)) {
            return
        }

        // 所属云机padCode为空
        if (padCode.isBlank()) {
            // A padCode made only of spaces also fails with 10003. This check comes after file
            // validation, so a missing file reports 10021 first.
            uploadFileCallBack.onError(
                10003,
                StringUtils.getString(R.string.arm_cloud_sdk_error_pad_code_null)
            )
            return
        }

        try {
            // If execute throws, for example when the executor is rejecting tasks, the error is
            // only logged and uploadFileCallBack gets no call.
            executor.execute {
                // The first lambda runs when the server answers code 200 with data for this MD5,
                // which means the upload is skipped. Any other answer runs the second lambda,
                // which uploads.
                checkFileMd5(lifecycleOwner, padCode, token, file, {
                    //不需要上传
                    uploadFileCallBack.onProgress(file.absolutePath, 100)
                }, {
                    //上传
                    uploadWithDc(lifecycleOwner, padCode, token, file, uploadFilePath, uploadFileCallBack)
                }, uploadFileCallBack)
            }
        } catch (e: Throwable) {
            SdkLogger.e(TAG, "uploadFile error: ${e.message}")
        }
    }

    override fun uploadFile(
        lifecycleOwner: LifecycleOwner,
        padCode: String,
        token: String,
        path: String,
        uploadFilePath: String,
        uploadFileCallBack: IUploadFileCallBack
    ) {
        // A blank path is reported as 10020 before any File is built. The File overload validates
        // again, so validateFile runs twice on this route.
        if (path.isBlank()) {
            uploadFileCallBack.onError(
                10020,
                StringUtils.getString(R.string.arm_cloud_sdk_error_file_path_empty)
            )
            return
        }
        val file = File(path)
        // 参数验证
        if (!validateFile(file, uploadFileCallBack)) {
            return
        }
        uploadFile(
            lifecycleOwner = lifecycleOwner,
            padCode = padCode,
            token = token,
            file = file,
            uploadFilePath = uploadFilePath,
            uploadFileCallBack = uploadFileCallBack
        )
    }

    /**
     * Checks in order existence (10021), directory (10022), then size (10023), reports only the
     * first failure and returns false. The size test is strictly greater-than, so a file exactly
     * at SdkConfig.Upload.MAX_FILE_SIZE passes.
     */
    private fun validateFile(file: File, uploadFileCallBack: IUploadFileCallBack): Boolean {
        if (!file.exists()) {
            uploadFileCallBack.onError(
                10021,
                StringUtils.getString(R.string.arm_cloud_sdk_error_file_not_exist)
            )
            return false
        }
        if (file.isDirectory) {
            uploadFileCallBack.onError(
                10022,
                StringUtils.getString(R.string.arm_cloud_sdk_error_non_file_type)
            )
            return false
        }
        val fileLength = FileUtils.getFileLength(file.absolutePath).toDouble()
        if (fileLength > SdkConfig.Upload.MAX_FILE_SIZE) {
            uploadFileCallBack.onError(
                10023,
                StringUtils.getString(R.string.arm_cloud_sdk_error_file_size_exceeds_limit)
            )
            return false
        }
        return true
    }

    /**
     * Hashes the whole file before the request is built. Because this runs on the single executor
     * thread, hashing a large file holds back the next queued upload.
     */
    private fun checkFileMd5(
        lifecycleOwner: LifecycleOwner,
        padCode: String,
        token: String,
        file: File,
        successCallback: (FileMd5ResponseDto?) -> Unit,
        errorCallBack: () -> Unit,
        uploadFileCallBack: IUploadFileCallBack
    ) {
        val api = QuestFileMd5Api().apply {
            this.token = token
            uuid = UuidProvider.get()
            this.padCode = padCode
            fileMd5 = EncryptUtils.encryptMD5File2String(file)
        }
        // 调用接口
        HttpPostRequest(lifecycleOwner)
            .api(api)
            .request(
                FileMd5Callback(successCallback, errorCallBack, uploadFileCallBack)
            )
    }

    /**
     * Returns ApkUtil's pair. This class reads first as the name used for the upload and second as
     * the path of the saved icon file.
     */
    private fun getApkInfo(file: File): Pair<String, String>? {
        return ApkUtil.saveApkIcon(appContext, file.absolutePath)
    }

    private fun getDcInfo(
        lifecycleOwner: LifecycleOwner,
        padCode: String,
        token: String,
        successCallback: (String) -> Unit,
        uploadFileCallBack: IUploadFileCallBack
    ) {
        val api = QuestDcInfoApi().apply {
            sdkToken = token
            sdkUuid = UuidProvider.get()
            this.padCode = padCode
        }
        // 调用接口
        HttpGetRequest(lifecycleOwner)
            .api(api)
            .request(
                DcInfoCallback(
                    uploadFileCallBack,
                    successCallback
                )
            )
    }

    /**
     * The cache is keyed by padCode, so each cloud phone's OSS host is looked up once and then
     * reused. A blank cached value counts as missing and triggers a new lookup.
     */
    private fun uploadWithDc(
        lifecycleOwner: LifecycleOwner,
        padCode: String,
        token: String,
        file: File,
        uploadFilePath: String,
        uploadFileCallBack: IUploadFileCallBack
    ) {

        // 从hashMap中获取
        val dcInfoCacheUrl = dcInfoCache[padCode]

        // 缓存中有url
        if (!dcInfoCacheUrl.isNullOrBlank()) {
            prepareAndUpload(
                lifecycleOwner,
                dcInfoCacheUrl,
                padCode,
                token,
                file,
                uploadFilePath,
                uploadFileCallBack
            )
            return
        }

        //缓存中没有，去获取
        getDcInfo(lifecycleOwner, padCode, token, {
            // Stored before uploading so later uploads to the same padCode skip the lookup.
            // Entries are only added or overwritten here, never removed.
            dcInfoCache[padCode] = it
            prepareAndUpload(
                lifecycleOwner,
                it,
                padCode,
                token,
                file,
                uploadFilePath,
                uploadFileCallBack
            )
        }, uploadFileCallBack)
    }

    private fun prepareAndUpload(
        lifecycleOwner: LifecycleOwner,
        ossHost: String,
        padCode: String,
        token: String,
        file: File,
        targetDirectory: String,
        uploadFileCallBack: IUploadFileCallBack
    ) {
        // For an APK, the icon is sent with the upload when ApkUtil returns a non-blank icon path.
        // Otherwise, and for every non-APK file, the file goes alone with a null icon.
        if (ApkUtil.isApkPath(file.absolutePath)) {
            val apkInfo = getApkInfo(file)
            if (apkInfo != null && apkInfo.second.isNotBlank()) {
                val apkIcon = File(apkInfo.second)
                toUploadFile(
                    lifecycleOwner,
                    ossHost,
                    padCode,
                    token,
                    file,
                    targetDirectory,
                    apkIcon,
                    uploadFileCallBack
                )
                // 上传文件到目标目录
            } else {
                toUploadFile(lifecycleOwner, ossHost, padCode, token, file, targetDirectory, null, uploadFileCallBack)
            }
        } else {
            toUploadFile(lifecycleOwner, ossHost, padCode, token, file, targetDirectory, null, uploadFileCallBack)
        }
    }

    private fun getUploadFileName(file: File): String {
        // An APK is sent under the name from its package info plus ".apk" (for example, "Demo"
        // becomes "Demo.apk"); other files, and an APK whose package info cannot be read, keep
        // their own name.
        return if (ApkUtil.isApkPath(file.absolutePath)) {
            // For an APK this is the second saveApkIcon call in one upload, after the one in
            // prepareAndUpload.
            val packageInfo = ApkUtil.saveApkIcon(appContext, file.absolutePath)
            if (packageInfo != null) "${packageInfo.first}.apk" else FileUtils.getFileName(file)
        } else {
            FileUtils.getFileName(file)
        }
    }

    /**
     *  上传文件到目标目录
     */
    private fun toUploadFile(
        lifecycleOwner: LifecycleOwner,
        ossHost: String,
        padCode: String,
        token: String,
        file: File,
        targetDirectory: String,
        apkIcon: File? = null,
        uploadFileCallBack: IUploadFileCallBack
    ) {

        // The request carries the OSS host, padCode and target directory. Its file name comes from
        // getUploadFileName, not from the caller's path.
        val api = UpdateImageApi(file).apply {
            armOssHost = ossHost
            this.token = token
            uuid = UuidProvider.get()
            fileName = getUploadFileName(file)
            icon = apkIcon
            this.padCode = padCode
            this.targetDirectory = targetDirectory
        }

        val httpRequest = HttpPostRequest(lifecycleOwner).api(api)
        // 以文件路径作为请求标记，用于取消上传
        httpRequest.tag = file.absolutePath
        // UploadCallback also gets apkIcon, which is null for non-APK files and for APKs without a
        // saved icon.
        httpRequest.request(
            UploadCallback(
                uploadFileCallBack,
                apkIcon
            )
        )
    }
}
