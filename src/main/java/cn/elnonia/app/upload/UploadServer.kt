/*
 * Uploads local files to an object storage bucket through one shared OSS client that signs in with
 * short-lived STS credentials fetched from the app's backend. initServer must run first. It
 * installs a credential provider whose token fetch also records the per-user object key prefix.
 * Every object key goes through buildObjectKey, which forces a valid token so that prefix is set.
 * Background uploads report progress and outcome into an upload task and the shared upload list.
 * Icon and image uploads run on the IO dispatcher and return a CDN URL or null, and client errors
 * surface as a short toast.
 */
package cn.elnonia.app.upload

import cn.elnonia.app.BuildConfig
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vo.WxStsTokenResponse
import cn.elnonia.app.upload.util.FileUploadManage
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mars.xlog.Log
import com.galtator.MainApplication
import com.britenia.ability.utils.MD5
import android.graphics.Bitmap
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object UploadServer {
    /**
     * Written by the token fetch, which the SDK may run on its own thread, and read when keys are
     * built. It is reset on each init, so an earlier session's prefix is never reused before a
     * fresh token arrives.
     */
    @Volatile
    private var objectPrefix: String? = null
    var oss: OSS? = null
    private val TAG = "UploadServer"
    /**
     * Kept so ensureObjectPrefix can demand a valid token. Before initServer it is null, and
     * building a key then throws.
     */
    private var credentialProvider: OSSFederationCredentialProvider? = null


    fun initServer(endpoint: String, stsServer: String) {
        objectPrefix = null
        // The SDK calls getFederationToken whenever it needs credentials. The call blocks on
        // fetchCloudFileStsToken, and any ClientException thrown there reaches the SDK unchanged.
        val credentialProvider = object : OSSFederationCredentialProvider() {
            override fun getFederationToken(): OSSFederationToken {
                val token = fetchCloudFileStsToken()
                return OSSFederationToken(
                    token.ak,
                    token.sk,
                    token.token,
                    token.expiration
                )
            }

        }
        UploadServer.credentialProvider = credentialProvider
        val conf = ClientConfiguration()
        conf.setConnectionTimeout(15 * 1000) // 连接超时
        conf.setSocketTimeout(15 * 1000) // socket超时
        conf.setMaxConcurrentRequest(50) // 最大并发请求数
        conf.setMaxErrorRetry(3) // 失败后最大重试次数
        val internalEndpoint = if (!endpoint.startsWith("http")) {
            "https://$endpoint"
        } else {
            endpoint
        }
        oss = OSSClient(
            MainApplication.application,
            internalEndpoint,
            credentialProvider,
            conf
        )
        OSSLog.enableLog()
    }

    /**
     * The object key is prefix + fileHash + file extension. The SDK task is registered in
     * FileUploadManage.ossTask under fileHash, and both callbacks remove that entry. This requires
     * initServer, since oss is dereferenced with !!.
     */
    fun asyncUploadFile(
        bucket: String,
        file: File,
        fileHash: String,
        uploadTask: FileUploadTask
    ) {
        val userFile = buildObjectKey("$fileHash.${FileUtils.getFileExtension(file)}")
        uploadTask.userFile = userFile
        val put = PutObjectRequest(bucket, userFile, file.absolutePath)
        put.progressCallback = OSSProgressCallback<PutObjectRequest> { request, currentSize, totalSize ->
            uploadTask.status = 30010
            // Guards against division by zero and against percentages above 100. For example, 512
            // of 2048 bytes posts 25.
            if (totalSize > 0 && totalSize >= currentSize) {
                uploadTask.uiProgress.postValue(
                    ((currentSize.toFloat() / totalSize) * 100).toInt()
                )
            }
        }
        val task = oss!!.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(
                request: PutObjectRequest?,
                result: PutObjectResult
            ) {
                Log.d("FileUploadManage", "UploadSuccess:${uploadTask.fileMD5}_${uploadTask.taskName}")
                uploadTask.status = 10010
                // Re-posting the current list value re-notifies observers so the changed task
                // status is shown. The list object itself is not replaced.
                UploadViewModel.uploadList.postValue(UploadViewModel.uploadList.value)
                FileUploadManage.ossTask.remove(fileHash)
            }

            override fun onFailure(
                request: PutObjectRequest?,
                clientExcepion: ClientException?,
                serviceException: ServiceException?
            ) {
                uploadTask.status = 20010
                UploadViewModel.uploadList.postValue(UploadViewModel.uploadList.value)
                clientExcepion?.let { showClientExceptionMessage(it) }
                clientExcepion?.printStackTrace()
                Log.d("FileUploadManage", "UploadSuccess:$serviceException")
                FileUploadManage.ossTask.remove(fileHash)
            }
        })
        FileUploadManage.ossTask[fileHash] = task
    }


    /**
     * Saves the APK's icon as a PNG in the cache directory, named after the package. It uploads
     * the PNG under a key built from the file's MD5, so identical icons map to the same object.
     * The result is null if the APK cannot be read, the upload does not return 200, or anything
     * throws.
     */
    suspend fun uploadApkIcon(bucket: String, apkFile: File): String? {
        return withContext(Dispatchers.IO) {
            try {
                val apkInfo = AppUtils.getApkInfo(apkFile) ?: return@withContext null
                val imageFile = File(PathUtils.getCachePathExternalFirst(), "${apkInfo.packageName}.png")

                ImageUtils.save(
                    ImageUtils.drawable2Bitmap(apkInfo.icon),
                    imageFile,
                    Bitmap.CompressFormat.PNG
                )

                val userFile = buildObjectKey("agent/mallApp/icon/${MD5.calculateMD5(imageFile)}.png")
                val put = PutObjectRequest(bucket, userFile, imageFile.absolutePath)

                // If initServer has not run, oss is null, putResult is null, and the method
                // returns null without uploading.
                val putResult = oss?.putObject(put)
                val imagePath = "${BuildConfig.ALI_OSS_CDN}/${userFile}"

                Log.d(TAG, "uploadApkIcon: putResult=$putResult, path=$imagePath")

                if (putResult?.statusCode == 200) {
                    imagePath
                } else {
                    null
                }
            } catch (e: Throwable) {
                if (e is ClientException) {
                    showClientExceptionMessage(e)
                }
                null
            }
        }
    }

    /**
     * Works the same way as uploadApkIcon but for any image file. For example, a file with no
     * extension whose MD5 is h is stored at prefix + "clawcloud/userImg/h.png".
     */
    suspend fun uploadImage(
        bucket: String,
        imageFile: File,
        dir: String = "clawcloud/userImg"
    ): String? {
        return withContext(Dispatchers.IO) {
            try {
                val extension = imageFile.extension.ifBlank { "png" }
                val userFile = buildObjectKey("$dir/${MD5.calculateMD5(imageFile)}.$extension")
                val put = PutObjectRequest(bucket, userFile, imageFile.absolutePath)

                val putResult = oss?.putObject(put)
                val imagePath = "${BuildConfig.ALI_OSS_CDN}/${userFile}"
                if (putResult?.statusCode == 200) {
                    imagePath
                } else {
                    null
                }
            } catch (e: Throwable) {
                if (e is ClientException) {
                    showClientExceptionMessage(e)
                }
                null
            }
        }
    }

    /**
     * Blocks the calling thread with runBlocking until the backend answers. Network failures are
     * wrapped in a ClientException carrying the default message. A response is accepted only if
     * its status is "200" and ak, sk, token, expiration and the normalized prefix are all
     * non-empty.
     */
    fun fetchCloudFileStsToken(): WxStsTokenResponse {
        val response = try {
            runBlocking {
                ServiceManager.retrofit.getCloudFileStsToken()
            }
        } catch (exception: Exception) {
            throw ClientException(DEFAULT_STS_ERROR_MESSAGE, exception)
        }
        val prefix = normalizedPrefix(response)
        if (
            response.statusCode != STS_STATUS_OK ||
            response.ak.isNullOrEmpty() ||
            response.sk.isNullOrEmpty() ||
            response.token.isNullOrEmpty() ||
            response.expiration.isNullOrEmpty() ||
            prefix.isNullOrEmpty()
        ) {
            Log.e(TAG, "getCloudFileStsToken failed: statusCode=${response.statusCode}, prefix=${response.prefix}")
            throw ClientException(readableErrorMessage(response))
        }
        // The prefix changes only after a fully valid response, so a failed refresh leaves the
        // previous prefix in place.
        objectPrefix = prefix
        return response
    }

    fun buildObjectKey(relativePath: String): String {
        val prefix = ensureObjectPrefix()
        // Leading slashes are dropped so the prefix's trailing slash is not doubled. For example,
        // "u1/" plus "/a/b.png" gives "u1/a/b.png".
        return prefix + relativePath.trimStart('/')
    }

    private fun ensureObjectPrefix(): String {
        val provider = credentialProvider ?: throw ClientException(DEFAULT_STS_ERROR_MESSAGE)
        // Refreshes the STS token when needed, which also sets objectPrefix
        provider.validFederationToken
        return objectPrefix ?: throw ClientException(DEFAULT_STS_ERROR_MESSAGE)
    }

    private fun normalizedPrefix(response: WxStsTokenResponse): String? {
        // " user " becomes "user/", and "user/" stays as it is. A null or blank prefix gives null,
        // which fetchCloudFileStsToken treats as a failed response.
        val value = response.prefix?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        return if (value.endsWith("/")) value else "$value/"
    }

    private fun readableErrorMessage(response: WxStsTokenResponse): String {
        return response.errorMessage?.takeIf { it.isNotBlank() } ?: DEFAULT_STS_ERROR_MESSAGE
    }

    /**
     * Keeps only the text after the "[ErrorMessage]:" marker, or the whole message when the marker
     * is absent. A null or blank result falls back to the default message.
     */
    fun getClientExceptionMessage(exception: ClientException): String {
        return exception.message
            ?.substringAfter("[ErrorMessage]:", exception.message ?: "")
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?: DEFAULT_STS_ERROR_MESSAGE
    }

    fun showClientExceptionMessage(exception: ClientException) {
        val message = getClientExceptionMessage(exception)
        if (message.isNotBlank()) {
            ToastUtils.showShort(message)
        }
    }

    /**
     * Compared against the response's statusCode as a string, not a number.
     */
    private const val STS_STATUS_OK = "200"
    private const val DEFAULT_STS_ERROR_MESSAGE = "获取OSS凭证失败"

}
