/*
 * Shows an about screen with the version label, three agreement pages opened in a web view, an
 * update check and two hidden tap gestures. setUp wires the clicks and runs a quiet update query
 * that only changes the status label; tapping the update row repeats the query and opens
 * UpdateDialog when a newer version exists. Download results arrive as event-bus actions that call
 * installApp, which may go through the unknown-sources settings screen and back through
 * onActivityResult. Eight quick logo taps flush, zip and upload the logs to object storage with
 * server-issued temporary credentials. Two boolean flags keep update checks, and log exports, from
 * overlapping.
 */
package cn.elnonia.app.mine

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View

import androidx.lifecycle.lifecycleScope

import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityAboutUsBinding
import cn.elnonia.app.helper.launchSafe
import cn.elnonia.app.helper.log.LogConfiguration
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.update.UpdateDialog
import cn.elnonia.app.webview.WebViewActivity

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ZipUtils
import com.lxj.xpopup.XPopup
import com.tencent.mars.xlog.Log
import com.galtator.MainApplication
import com.galtator.user.UserManager
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.ability.foundation.message.eventbus.Subscriber
import com.britenia.baseview.BaseCompatActivity

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AboutUsActivity : BaseCompatActivity<ActivityAboutUsBinding>(), IEventMessageReceiver {

    /**
     * Set before a manual update request starts and cleared in that coroutine's finally block, so
     * taps made while a request is running are ignored.
     */
    var isCheckingUpdate = false
    /**
     * Read and written only inside doExportLog's coroutine; the finally block clears it even when
     * the export fails or returns early.
     */
    private var isSavingLog = false

    /**
     * The file that installApp hands to the installer; installApp does nothing while it is null,
     * and a download error sets it back to null.
     */
    var outFile: File? = null

    /**
     * Subscribes when the activity is constructed to the two download actions, which are delivered
     * to onEventMessageReceive; onDestroy unregisters it.
     */
    private val mSub = GlobalEventBus.getInstance().getSubscriberMain(this)
        .addAction("DOWNLOAD_COMPLETE_ACTION")
        .addAction("DOWNLOAD_ERROR_ACTION")
        .register()

    // Log export: tap the logo 8 times within 3 seconds to export logs
    private val onLogoLongPress = OnContinuousClicks(8, 3000) {
        // Fires only after eight taps fall within 3000 ms (see OnContinuousClicks), not on a long
        // press.
        Log.i(TAG, "onLongClick triggered - export log")
        doExportLog()
    }

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityAboutUsBinding =
        ActivityAboutUsBinding.inflate(LayoutInflater.from(this))

    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.iconBackIcon.setOnClickListener { finish() }
        mBinding.titleText.text = getString(R.string.about_us)
        mBinding.versionName.text = getString(R.string.version_name, AppUtils.getAppVersionName())
        mBinding.userAgreement.setOnClickListener {
            WebViewActivity.startWebViewActivity(
                this,
                mBinding.tvUserTitle.text.toString(),
                "https://h.app.example/agreement/index.html?code=USER_AGREEMENT"
            )
        }
        mBinding.privacyPolicy.setOnClickListener {
            WebViewActivity.startWebViewActivity(
                this,
                mBinding.tvPrivacyTitle.text.toString(),
                "https://h.app.example/agreement/index.html?code=PRIVACY_POLICY"
            )
        }
        mBinding.clExempt.setOnClickListener {
            WebViewActivity.startWebViewActivity(
                this,
                mBinding.tvExemptTitle.text.toString(),
                "https://h.app.example/agreement/index.html?code=EXEMPT_STATEMENT"
            )
        }
        // 连续点击 logo 导出日志，连续点击标题栏打开 URL 输入框
        setClickListener()

        // Must run after the views are bound, because it both updates tvUpdateState and sets the
        // click listener on checkUpdate.
        checkUpDate()
    }

    private fun checkUpDate() {
        // The first request runs once on screen start and only changes the label: a failed
        // response leaves the label as it is, and no dialog is shown.
        lifecycleScope.launch(Dispatchers.Main) {
            val response = httpCall2(false) {
                updateApp(MainApplication.channelName, AppUtils.getAppVersionCode())
            }
            // A null data payload counts as no update, so the label reads as up to date.
            if (!response.isBad()) {
                val isRenew = response.data?.isRenew == true
                mBinding.tvUpdateState.text = if(isRenew) "已有新版本" else "已是最新版本"
                if(isRenew) {
                    mBinding.tvUpdateState.setTextColor(getColor(R.color.tv_create_phone_price))
                }
            }
        }
        mBinding.checkUpdate.setOnClickListener {
            // Guards against duplicate dialogs: a second tap is dropped until the first request's
            // finally block resets the flag.
            if (isCheckingUpdate) return@setOnClickListener

            isCheckingUpdate = true
            lifecycleScope.launch(Dispatchers.Main) {
                try {
                    val response = httpCall2 {
                        updateApp(MainApplication.channelName, AppUtils.getAppVersionCode())
                    }
                    // This early return still runs the finally block below, so the flag is cleared
                    // on a failed response too.
                    if (response.isBad()) return@launch
                    val data = response.data
                    if (data != null && data.isRenew == true) {
                        UpdateDialog(this@AboutUsActivity).run {
                            setVersionName(data.versionName)
                            setVersionSize(data.versionSize)
                            // A null forceUpdate from the server is treated as an optional update.
                            setForceUpdate(data.forceUpdate ?: false)
                            setUpdateContent(data.updateContent)
                            setDownloadInfo(
                                updateBg = data.backgroundUrl,
                                versionName = data.versionName,
                                versionCode = data.versionCode,
                                downloadUrl = data.downloadUrl
                            ).showDialog()
                        }
                    } else {
                        // Shown both when isRenew is false or null and when the payload is
                        // missing.
                        ToastUtils.showShort("当前已是最新版本")
                    }
                } finally {
                    isCheckingUpdate = false
                }
            }
        }
    }

    /**
     * Five taps on the title bar within the default 2000 ms open an input popup. Confirming hides
     * the keyboard and opens the typed text as a URL in WebViewActivity. The popup is destroyed on
     * dismiss and stays open on outside touches.
     */
    private val onUrlContinuousClicks by lazy {
        OnContinuousClicks(5) {
            XPopup.Builder(this).run {
                hasStatusBarShadow(false)
                hasNavigationBar(false)
                dismissOnTouchOutside(false)
                isDestroyOnDismiss(true)
                autoOpenSoftInput(true)
                asInputConfirm("请输入URL", null) {
                    KeyboardUtils.hideSoftInput(this@AboutUsActivity)
                    WebViewActivity.startWebViewActivity(this@AboutUsActivity, url = it.toString())
                }
            }.show()
        }
    }

    private fun setClickListener() {
        // Each view gets its own OnContinuousClicks instance, so logo taps and title taps are
        // counted separately.
        mBinding.logo.setOnClickListener(onLogoLongPress)
        mBinding.titleContainer.setOnClickListener(onUrlContinuousClicks)
    }

    private fun doExportLog() {
        lifecycleScope.launchSafe {
            // A second trigger while an export runs is logged and dropped, not queued.
            if (isSavingLog) {
                Log.w(TAG, "not repeat calling, isSavingLog=true")
                return@launchSafe
            }
            isSavingLog = true
            Log.i(TAG, "start export log")

            try {
                // All file, network and upload work runs on the IO dispatcher. Each
                // return@withContext below leaves only this block, after which the finally block
                // clears isSavingLog.
                withContext(Dispatchers.IO) {
                    // 1. flush 日志到磁盘
                    Log.i(TAG, "appenderFlushSync start")
                    // Writes buffered log entries to disk before the directory is scanned, so the
                    // newest entries are in the zip.
                    Log.appenderFlushSync(true)
                    Log.i(TAG, "appenderFlushSync done")
                    
                    // 2. 收集所有 .xlog 文件
                    val logPath = LogConfiguration.logPath
                    Log.i(TAG, "logPath=$logPath")
                    // Walks the log directory recursively and keeps any path containing .xlog,
                    // including files in subdirectories.
                    val xLogFiles =
                        FileUtils.listFilesInDir(logPath, true)
                            .filter { it.absolutePath.contains(".xlog") }
                    
                    // 3. 收集 process_exit_diagnostics 目录下的文件
                    val crashLogFiles = (File(filesDir, "process_exit_diagnostics").listFiles() ?: emptyArray())
                        .filter { it.isFile }

                    // The two lists are joined; if both are empty, the check after zipping stops
                    // the export.
                    val files = xLogFiles + crashLogFiles
                    Log.i(TAG, "xLogFiles count=${files.size}, files=${files.map { it.name }}")

                    // 4. 生成 zip 文件名
                    val phone = UserManager.getUserInfo()?.mobilePhone ?: "unknown"
                    // Spaces in the model name become underscores so the zip name holds no spaces;
                    // the name also carries a timestamp, the OS release and the user's phone
                    // field, or unknown when there is no user info.
                    val deviceModel = Build.MODEL.replace(" ", "_")
                    val osVersion = Build.VERSION.RELEASE
                    val timestamp =
                        TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyyMMdd_HHmmss"))
                    val zipName =
                        "device_log_${timestamp}_${deviceModel}_android${osVersion}_${phone}.zip"
                    val zipFile = File(PathUtils.getInternalAppCachePath(), zipName)
                    Log.i(TAG, "zipFile path=${zipFile.absolutePath}")

                    // 5. 压缩日志
                    val zipSuccess = ZipUtils.zipFiles(files, zipFile)
                    Log.i(TAG, "zipResult=$zipSuccess, zipFile exists=${zipFile.exists()}, size=${zipFile.length()}")

                    // Success is judged by the output file, not zipSuccess: a missing or zero-byte
                    // zip shows a toast and ends the export before any network call.
                    if (!zipFile.exists() || zipFile.length() == 0L) {
                        Log.e(TAG, "Zip file is empty or does not exist")
                        withContext(Dispatchers.Main) {
                            ToastUtils.showShort("日志文件为空或不存在")
                        }
                        return@withContext
                    }

                    // 6. 获取 OSS Bucket info
                    val ossResponse = ServiceManager.retrofit.getLogOssInfo()
                    // The upload is abandoned when the payload is missing or the bucket or
                    // endpoint is blank.
                    if (ossResponse.data == null || ossResponse.data?.bucket?.isBlank() == true || ossResponse.data?.endpoint?.isBlank() == true) {
                        Log.e(TAG, "getLogOssInfo failed: $ossResponse")
                        withContext(Dispatchers.Main) {
                            ToastUtils.showShort("获取OSS配置失败")
                        }
                        return@withContext
                    }

                    // The check above has already ruled out a null payload here.
                    val data = ossResponse.data!!
                    val bucket = data.bucket
                    val endpointRaw = data.endpoint.trim()
                    val endpointHost = endpointRaw.trimEnd('/')
                    val endpoint =
                        if (endpointHost.startsWith(
                                "http://",
                                ignoreCase = true
                            ) || endpointHost.startsWith("https://", ignoreCase = true)
                        ) {
                            endpointHost
                        } else {
                            "https://$endpointHost"
                        }
                    Log.i(TAG, "ossInfo bucket=$bucket, endpoint=${data.endpoint}")

                    // 7. 获取 OSS STS Token
                    val stsResponse = ServiceManager.retrofit.getLogStsToken()
                    val stsData = stsResponse.data
                    // The credentials are checked in two stages: first the response envelope, then
                    // the payload fields below. Each stage shows the server's message when it is
                    // not blank and a fixed fallback otherwise.
                    if (stsResponse.isBad()) {
                        val errMsg = stsResponse.msg?.takeIf { it.isNotBlank() } ?: "获取OSS凭证失败"
                        Log.e(
                            TAG,
                            "getLogStsToken failed: code=${stsResponse.code}, msg=${stsResponse.msg}"
                        )
                        withContext(Dispatchers.Main) {
                            ToastUtils.showShort(errMsg)
                        }
                        return@withContext
                    }

                    // A prefix of logs becomes logs/, logs/ is kept, and a blank or missing prefix
                    // becomes null, which fails the check below.
                    val prefix = stsData?.prefix?.trim().orEmpty()
                    val prefixNormalized = prefix.takeIf { it.isNotEmpty() }?.let {
                        if (it.endsWith("/")) it else "$it/"
                    }
                    // Upload goes ahead only when the payload status is the string 200 and the key
                    // pair, token and prefix are all non-empty.
                    if (stsData == null ||
                        stsData.statusCode != "200" ||
                        stsData.ak.isNullOrEmpty() ||
                        stsData.sk.isNullOrEmpty() ||
                        stsData.token.isNullOrEmpty() ||
                        prefixNormalized.isNullOrEmpty()
                    ) {
                        val errMsg = stsData?.errorMessage?.takeIf { it.isNotBlank() } ?: "获取OSS凭证失败"
                        Log.e(TAG, "getLogStsToken failed: $stsResponse")
                        withContext(Dispatchers.Main) {
                            ToastUtils.showShort(errMsg)
                        }
                        return@withContext
                    }
                    withContext(Dispatchers.Main) {
                        ToastUtils.showShort("正在上传日志...")
                    }

                    val credentialProvider = OSSStsTokenCredentialProvider(
                        stsData.ak,
                        stsData.sk,
                        stsData.token
                    )
                    // Both timeouts are 15 000 ms; a failed request is retried at most twice
                    // before putObject throws.
                    val conf = ClientConfiguration().apply {
                        connectionTimeout = 15 * 1000
                        socketTimeout = 15 * 1000
                        maxConcurrentRequest = 5
                        maxErrorRetry = 2
                    }

                    val oss = OSSClient(applicationContext, endpoint, credentialProvider, conf)
                    // The object key is the normalized prefix, then a fixed folder path, then the
                    // zip name, so each export gets its own timestamped key.
                    val objectKey = "${prefixNormalized}appMarket/appLogs/vmosLogs/$zipName"
                    val put = PutObjectRequest(bucket, objectKey, zipFile.absolutePath)
                    // A blocking call on the IO thread. If it throws, the catch below runs, the
                    // delete is skipped and the zip stays in the cache directory.
                    oss.putObject(put)
                    Log.i(TAG, "OSS upload success: $objectKey")
                    // 上传成功后清理临时文件
                    FileUtils.delete(zipFile)

                    withContext(Dispatchers.Main) {
                        ToastUtils.showShort("日志上传成功")
                    }
                }
            } catch (e: Exception) {
                // Catches exceptions from any step above, including the two credential requests,
                // and shows the exception message in the toast.
                Log.e(TAG, "export log error: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    ToastUtils.showShort("导出日志失败: ${e.message}")
                }
            } finally {
                isSavingLog = false
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the subscriber created with the field, so download events stop reaching this
        // activity once it is destroyed.
        mSub.unregister()
    }

    override fun onEventMessageReceive(eventMessage: EventMessage?) {
        // Handling is moved onto the main dispatcher because it touches the loading view and shows
        // toasts; actions other than the two subscribed ones are ignored.
        lifecycleScope.launch(Dispatchers.Main) {
            if (eventMessage?.action == "DOWNLOAD_COMPLETE_ACTION") {
                installApp()
                dismissLoading()
            } else if (eventMessage?.action == "DOWNLOAD_ERROR_ACTION") {
                dismissLoading()
                outFile = null
                ToastUtils.showShort(R.string.please_retry)
            }
        }
    }

    fun installApp() {
        if (outFile != null) {
            // When install permission is not granted, the per-app unknown-sources settings screen
            // opens with request code 10010, and onActivityResult retries using the same outFile.
            val hasInstallPermission = this.packageManager.canRequestPackageInstalls()
            if (hasInstallPermission) {
                AppUtils.installApp(outFile)
            } else {
                val packageUri = Uri.parse("package:${this.packageName}")
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri)
                startActivityForResult(intent, 10010)
            }
        }
    }

    /**
     * Any result code is accepted; only the permission state checked below decides whether
     * installApp runs again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Retries the install only when the install permission is now granted. Otherwise the
        // download stays uninstalled.
        if (requestCode == 10010 && packageManager.canRequestPackageInstalls()) {
            installApp()
        }
    }

    companion object {
        private const val TAG = "AboutUsActivity"
        
        /**
         * Starts the screen with a plain intent that has no extras; setUp needs no input.
         */
        fun startAboutUsActivity(context: Context) {
            context.startActivity(Intent(context, AboutUsActivity::class.java))
        }
    }

    /**
     * Fires block when counts taps land within duration milliseconds. mHits is a sliding window of
     * the last counts tap times: each tap shifts the array left and writes the current uptime at
     * the end. With counts 8 and duration 3000, taps at 10000, 10300 … 12100 leave mHits[0]=10000,
     * which is at least 12100−3000=9100, so block runs. Until eight taps have been recorded,
     * mHits[0] stays 0.
     */
    class OnContinuousClicks(
        counts: Int = DEFAULT_COUNTS, // 连续点击次数
        private val duration: Int = DEFAULT_DURATION, // 临界值
        private val block: (View) -> Unit,
    ) : View.OnClickListener {

        companion object {
            const val DEFAULT_COUNTS = 5
            const val DEFAULT_DURATION = 2000
        }

        /**
         * Sized by counts, so counts must be at least 1 for the last index to exist.
         */
        private val mHits = LongArray(counts)

        override fun onClick(v: View) {
            // 将mHits的从第二个位置到最后位置的值复制到第一个位置，这样所有的点击事件都会向前移动一位
            System.arraycopy(mHits, 1, mHits, 0, mHits.size - 1)
            // 更新最后一位
            mHits[mHits.size - 1] = SystemClock.uptimeMillis()
            // Compares the oldest kept tap with the current uptime minus duration. Zeroing the
            // window afterwards means the next trigger needs a full new series of taps, not just
            // one more tap.
            if (mHits[0] >= SystemClock.uptimeMillis() - duration) {
                // 重置点击记录
                mHits.fill(0)
                block(v)
            }
        }
    }
}
