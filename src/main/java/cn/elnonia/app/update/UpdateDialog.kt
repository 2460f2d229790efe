/*
 * Shows the app-update prompt, downloads the new APK when the user confirms, shows download state
 * on a progress button, installs the file and reports each finished download to the server. The
 * companion's showUpdateDialogIfNeed asks the server whether an update exists and suspends its
 * caller until the dialog is dismissed. The builder setters fill the layout and store the version
 * and URL fields that the confirm handler and reportUpgradeLog read later. setDownloadInfo must
 * run before the confirm button is pressed, because the download URL is force-unwrapped there.
 */
package cn.elnonia.app.update

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.elnonia.app.R
import cn.elnonia.app.helper.RomDownloadListener
import cn.elnonia.app.helper.RomDownloadManager
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.SaveUpgradeLogReq

import com.blankj.utilcode.util.AppUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.galtator.MainApplication
import com.galtator.pro.view.BaseAlertDialogKt
import com.galtator.utils.FileSizeUtils
import com.galtator.utils.GlideUtils
import com.galtator.utils.gone
import com.galtator.utils.setVisible
import com.galtator.utils.visible
import com.galtator.widget.DownloadProgressButton

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class UpdateDialog : BaseAlertDialogKt {

    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener)
    
    private var versionName: String? = null
    private var versionCode: Int? = null
    private var downloadUrl: String? = null
    /**
     * Read only by reportUpgradeLog, which sends "force" when true and "manual" when false.
     */
    private var isForceUpdate: Boolean = false
    
    // 上报相关
    private var downloadStartTime: Long = 0 // 下载开始时间戳
    /**
     * SupervisorJob keeps one failed report from cancelling other reports launched in this scope;
     * the IO dispatcher runs the network calls.
     */
    private val reportScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Formats start and end timestamps; reportUpgradeLog calls it on the caller's thread before
     * launching the request.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    /**
     * Kept as a field so that setDownloadInfo, called after init, can load the header background
     * into it.
     */
    private var ivUpdateHeadBg: ImageView? = null

    init {
        setDialogContentView(R.layout.dialog_update)
        setDialogOutsideCancelable(false)

        ivUpdateHeadBg = contentView?.findViewById(R.id.update_head_bg)
        val updateOptionLinearLayout = contentView?.findViewById<View>(R.id.update_option)
        val downloadProgressButton =
            contentView?.findViewById<DownloadProgressButton>(R.id.app_download_progress)

        setViewClickListener(R.id.dialog_cancel) { alertDialog: BaseAlertDialogKt, v: View ->
            alertDialog.dismissDialog()
        }
        setViewClickListener(R.id.update_close) { alertDialog, v ->
            alertDialog.dismissDialog()
        }
        // The version name and code form the cache file name. For example, "2.1.0" and 210 give
        // "2.1.0_210.apk". If both are null, the template gives "null_null.apk".
        setViewClickListener(R.id.dialog_confirm) { alertDialog, view ->
            val name = "${versionName}_${versionCode}"
            val apkFile = File(getContext().externalCacheDir, "${name}.apk")

            val downloadListener = object : RomDownloadListener.OnDownloadListener {
                override fun pending(
                    task: BaseDownloadTask,
                    soFarBytes: Int,
                    totalBytes: Int,
                    romId: String?
                ) {
                    // Each callback changes the button through post, so the change runs on the
                    // view's message queue. The values passed to setStatus are button states that
                    // the click handler below tests again.
                    downloadProgressButton?.post {
                        downloadProgressButton.setStatus(2)
                    }
                }

                override fun progress(
                    task: BaseDownloadTask,
                    soFarBytes: Int,
                    totalBytes: Int,
                    romId: String?
                ) {
                    downloadProgressButton?.post {
                        downloadProgressButton?.setStatus(3)

                        // For example, 512 of 2048 bytes gives 25f, and the button shows "25%". A
                        // total of zero or less gives 0 instead of dividing by it.
                        val progress = if (totalBytes > 0) soFarBytes.toFloat() / totalBytes.toFloat() * 100f else 0f

                        downloadProgressButton?.setProgress(progress)
                        downloadProgressButton?.text = "${progress.toInt()}%"
                    }
                }

                override fun completed(
                    task: BaseDownloadTask,
                    romId: String?
                ) {
                    // 报告下载成功
                    reportUpgradeLog("success", null)
                    // The success report is sent first. The button then moves to state 1, which
                    // lets a later click install the file again, and installation starts right
                    // away.
                    downloadProgressButton?.post {
                        downloadProgressButton?.setStatus(1)
                        AppUtils.installApp(apkFile)
                    }
                }

                override fun paused(
                    task: BaseDownloadTask,
                    soFarBytes: Int,
                    totalBytes: Int,
                    romId: String?
                ) {
                    downloadProgressButton?.post {
                        downloadProgressButton?.setStatus(4)
                    }
                }

                override fun error(
                    task: BaseDownloadTask,
                    e: Throwable?,
                    romId: String?
                ) {
                    // 报告下载失败
                    reportUpgradeLog("failure", e?.message)
                    // State 5 is what makes the next button click restart the download.
                    downloadProgressButton?.post {
                        downloadProgressButton?.setStatus(5)
                    }
                }

                override fun warn(
                    task: BaseDownloadTask, romId: String?
                ) {
                }

                override fun started(
                    task: BaseDownloadTask,
                    romId: String?) {
                    // 记录下载开始时间
                    downloadStartTime = System.currentTimeMillis()
                    // The start time recorded here is what reportUpgradeLog turns into a start
                    // string and a duration. A restarted download that fires started again
                    // overwrites it.
                    downloadProgressButton?.post {
                        downloadProgressButton?.setStatus(3)
                    }
                }

                override fun connected(
                    task: BaseDownloadTask,
                    soFarBytes: Int,
                    totalBytes: Int,
                    romId: String?
                ) {

                }
            }

            // Throws if downloadUrl is null, for example when setDownloadInfo was never called.
            RomDownloadManager.startDownload(name, downloadUrl!!, apkFile, downloadListener)

            // The option row is hidden and the progress button takes its place. From here on, the
            // button's own click handler replaces the confirm button.
            updateOptionLinearLayout?.gone()
            downloadProgressButton?.visible()
            // A retry reuses the same name, file and listener, so its callbacks drive the same
            // button. Clicks in any state other than 5 or 1 do nothing.
            downloadProgressButton?.setOnClickListener {
                // 5：下载失败，重新下载；1：下载完成，安装
                if (downloadProgressButton.currentStatus == 5) {
                    RomDownloadManager.startDownload(
                        name,
                        downloadUrl!!,
                        apkFile,
                        downloadListener
                    )
                } else if (downloadProgressButton.currentStatus == 1) {
                    AppUtils.installApp(apkFile)
                }
            }
        }
    }

    /**
     * The background image loads only when a non-empty URL is given and the header view was found.
     * The version and URL are stored for the confirm handler and for reports.
     */
    fun setDownloadInfo(updateBg:String?,versionName: String?, versionCode: Int?, downloadUrl: String?): UpdateDialog {
        val bgView = ivUpdateHeadBg
        if (!updateBg.isNullOrEmpty() && bgView!= null) {
            GlideUtils.load(bgView,updateBg)
        }
        this.versionName = versionName
        this.versionCode = versionCode
        this.downloadUrl = downloadUrl
        return this
    }

    fun setVersionName(versionName: String?): UpdateDialog {
        contentView?.findViewById<TextView>(R.id.new_version_name)
            ?.setText(getContext().getString(R.string.find_new_version, versionName))
        return this
    }

    fun setUpdateContent(updateContent: String?): UpdateDialog {
        contentView?.findViewById<TextView>(R.id.update_content)?.setText(updateContent)
        return this
    }

    /**
     * A null size is formatted as 0.
     */
    fun setVersionSize(versionSize: Long?): UpdateDialog {
        contentView?.findViewById<TextView>(R.id.version_size)
            ?.setText(FileSizeUtils.format(versionSize?:0L))
        return this
    }

    /**
     * A forced update makes the dialog non-cancelable and hides the close button. Outside-touch
     * cancel is already off from init. The flag also sets the report's client scene.
     */
    fun setForceUpdate(forceUpdate: Boolean): UpdateDialog {
        isForceUpdate = forceUpdate
        setDialogCancelable(!forceUpdate)
        findViewById<View>(R.id.update_close)?.setVisible(!forceUpdate)
        return this
    }

    fun showNextBtn(visible: Boolean): UpdateDialog {
        findViewById<View>(R.id.dialog_cancel)?.setVisible(visible)
        return this
    }

    companion object {
        /**
         * 显示更新弹窗
         */
        suspend fun showUpdateDialogIfNeed(context: Context) {
            // Sends the channel name and the installed version code to the server's update check.
            val result = httpCall2 {
                updateApp(
                    MainApplication.channelName,
                    AppUtils.getAppVersionCode()
                )
            }

            // On a bad result, or when neither forceUpdate nor isRenew is true, the caller resumes
            // at once. Otherwise it resumes only after the dialog is dismissed.
            suspendCancellableCoroutine<Unit> { c ->
                if (result.isBad()) {
                    c.resume(Unit)
                } else if (result.data?.forceUpdate == true || result.data?.isRenew == true) {
                    // data cannot be null here, since one of its fields just compared equal to
                    // true.
                    val data = result.data!!
                    UpdateDialog(context)
                        .setVersionName(data.versionName)
                        .setVersionSize(data.versionSize)
                        .setUpdateContent(data.updateContent)
                        .setForceUpdate(data.forceUpdate ?: false)
                        .showNextBtn(false)
                        .setDownloadInfo(data.backgroundUrl,data.versionName, data.versionCode, data.downloadUrl)
                        .apply {
                            // The dismiss listener is the only path that resumes the caller once
                            // the dialog is shown, so any dismissal, from cancel or close, ends
                            // the wait.
                            setOnDismissListener {
                                c.resume(Unit)
                            }
                        }.showDialog()
                } else {
                    c.resume(Unit)
                }
            }
        }
    }

    /**
     * The times are computed synchronously, then the request is sent on reportScope. For example,
     * a start at T and an end at T+4200 ms send compileDuration 4200. If started never fired,
     * downloadStartTime is still 0, so startTime and duration are sent as null. A null versionName
     * is sent as an empty target version.
     */
    private fun reportUpgradeLog(result: String, failureReason: String?) {

        val endTime = System.currentTimeMillis()
        val downloadDuration = if (downloadStartTime > 0) endTime - downloadStartTime else null
        val startTimeStr = if (downloadStartTime > 0) {
            dateFormat.format(Date(downloadStartTime))
        } else null
        val endTimeStr = dateFormat.format(Date(endTime))

        reportScope.launch {
            httpCall2(
                showFailed = false,
                retrofitBlock = {
                    val req = SaveUpgradeLogReq(
                        upgradeType = "app",
                        previousVersion = AppUtils.getAppVersionName(),
                        targetVersion = versionName ?: "",
                        startTime = startTimeStr,
                        endTime = endTimeStr,
                        compileDuration = downloadDuration,
                        result = result,
                        upgradeClientScene = if (isForceUpdate) "force" else "manual",
                        failureReason = failureReason
                    )
                    saveUpgradeLog(req)
                }
            )
        }
    }
}
