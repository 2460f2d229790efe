package cn.elnonia.app.activity

import android.content.Context
import android.content.Intent
import cn.elnonia.app.activity.ball.IBallHolder
import cn.elnonia.app.aiassistant.TaskProgressPoller
import cn.elnonia.app.databinding.ActivityCvmGalnoLixBinding
import cn.elnonia.app.helper.report.PageStayTracker
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.helper.report.StreamReportHelper
import cn.elnonia.app.workshop.common.WorkshopBusinessErrorText
import cn.elnonia.app.workshop.recording.FinalizeMeta
import cn.elnonia.app.workshop.recording.RecordingOverlay
import cn.elnonia.app.workshop.recording.RecordingUploader
import cn.elnonia.app.workshop.review.ReviewPageActivity
import cn.elnonia.app.workshop.tracking.WorkshopTracker
import com.belbelio.armcloudsdk.GalnoLixEngine
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CloudVM
import com.britenia.baseview.BaseCompatActivity
import com.britenia.baseview.MessageAlertDialog

class CvmGalnoLixActivity : BaseCompatActivity<ActivityCvmGalnoLixBinding>(){

    var cloudVM: CloudVM? = null // 当前连接的云端虚拟机可能为空
    
    // ==================== 自动运行工作流 ====================
    private var autoRunPoller: TaskProgressPoller? = null  // 单次脚本执行的进度追踪
    // 保存小精灵 token，onDestroy 时清理
    private var iBallToken: String? = null
    // 暂存待弹出的错误 dialog
    private var pendingErrorDialog: MessageAlertDialog? = null
    private var errorDialog: MessageAlertDialog? = null
    private lateinit var streamReportHelper: StreamReportHelper
    private lateinit var recordStayTracker: PageStayTracker
    // 录制结果（放弃录制时为 abandoned）
    private var recordSaveResult: String? = null

    // 录制中放弃（quit_stage 默认为 recording）
    fun trackRecordQuit(quitStage: String = "recording") {
        // The result is marked abandoned before the event is sent. The session id comes from the
        // launch intent and is null unless the activity was started through startWithRecording.
        recordSaveResult = "abandoned"
        WorkshopTracker.track(
            "record", "record_quit",
            mapOf(
                "record_session_id" to intent?.getStringExtra("record_session_id"),
                "instance_id" to cloudVM?.equipmentId?.toString(),
                "quit_stage" to quitStage
            )
        )
    }

    private var loopStopped = false
    private var recordingOverlay: RecordingOverlay? = null

    /**
     * 录制完成后：把 zip 复制到外部存储备份
     */
    private fun backupZipToExternal(zip: java.io.File) {
        // File copying runs on a separate thread named "BackupZip" so the caller is not blocked.
        // Any failure is only logged, and the caller is never told.
        Thread({
            try {
                // 外部存储：Android/data/{pkg}/files/recordings/（不需要 runtime 权限）
                val extDir = getExternalFilesDir("recordings") ?: return@Thread
                if (!extDir.exists()) extDir.mkdirs()
                // The backup keeps the zip's own name, so an earlier backup with the same name is
                // overwritten.
                val dest = java.io.File(extDir, zip.name)
                zip.inputStream().use { input ->
                    dest.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
                Log.i(TAG, "zip backup saved: ${dest.absolutePath} (${dest.length()} bytes)")
            } catch (e: Throwable) {
                Log.w(TAG, "backupZipToExternal failed: ${e.message}")
            }
        }, "BackupZip").start()
    }

    /**
     * 录制完成后启动分片上传 + 显示进度条
     */
    private fun startRecordingUpload(zip: java.io.File, sessionId: String, finalizeMeta: FinalizeMeta? = null) {
        // This only catches errors raised while creating and starting the uploader. Errors inside
        // the callbacks are not caught here, apart from the one onCompleted handles itself.
        try {

        val uploader = RecordingUploader()
        uploader.start(
            zip = zip,
            sessionId = sessionId,
            kit = finalizeMeta?.recordingSignalKit,
            finalizeMeta = finalizeMeta,
            cb = object : RecordingUploader.Callbacks {
                override fun onProgress(uploadId: String, chunkIdx: Int, totalChunks: Int, progress: Float) {
                    // The fraction is scaled to a percent and truncated, not rounded, so 0.999
                    // shows as 99. For example, progress 0.375 with chunkIdx 2 of 5 chunks shows
                    // "上传中 37%（3/5 片）", because chunkIdx counts from zero.
                    val pct = (progress * 100).toInt()
                    getRecordingOverlay()?.updateUploadProgress("上传中 $pct%（${chunkIdx + 1}/$totalChunks 片）")
                }
                override fun onAllChunksDone(uploadId: String, recordingId: Long) {
                    Log.i(TAG, "allChunksDone: recording_id=$recordingId")
                    getRecordingOverlay()?.updateUploadProgress("分片传完，正在生成工作流…")
                }
                override fun onCompleted(uploadId: String, recordingId: Long, workflowIdAssigned: Long?) {
                    Log.i(TAG, "upload completed: recording_id=$recordingId workflow=$workflowIdAssigned")
                    getRecordingOverlay()?.updateUploadProgress("上传完成，正在打开审核页…")
                    // The overlay is destroyed and its field cleared before leaving, so finish()
                    // and onDestroy() find it null and do not destroy it again. If the review page
                    // cannot be opened, the activity stays open and a toast is shown.
                    try {
                        getRecordingOverlay()?.destroy()
                        recordingOverlay = null
                        ReviewPageActivity.start(
                            context = this@CvmGalnoLixActivity,
                            recordingId = recordingId,
                            fromWechat = true
                        )
                        finish()
                    } catch (e: Throwable) {
                        Log.e(TAG, "onCompleted crash: ${e.message}", e)
                        ToastUtils.showShort(
                            WorkshopBusinessErrorText.withPrefix("跳转审核页失败", e)
                        )
                    }
                }
                override fun onFailed(uploadId: String, reason: String) {
                    Log.e(TAG, "upload failed: $reason")
                    getRecordingOverlay()?.showErrorState(reason)
                }
            }
        )
        } catch (e: Throwable) {
            Log.e(TAG, "startRecordingUpload crash: ${e.message}", e)
            ToastUtils.showShort(WorkshopBusinessErrorText.withPrefix("上传启动失败", e))
        }
    }

    override fun finish() {
        // The flag, the poller and the overlay are stopped here as well as in onDestroy(). This
        // stops them as soon as leaving starts rather than when the system later destroys the
        // activity.
        loopStopped = true
        autoRunPoller?.shutdown()
        // finish 前置 destroy overlay
        recordingOverlay?.destroy()
        recordingOverlay = null
        super.finish()
    }

    override fun onDestroy() {
        // destroy 时清掉 pending dialog 引用，避免泄漏
        pendingErrorDialog = null
        errorDialog?.dismiss()
        errorDialog = null
        // 录制会话离开时结束页面停留计时
        if (isAutoRecordSession()) { recordStayTracker.onLeave() }
        autoRunPoller?.shutdown()
        autoRunPoller = null
        // destroy 时销毁 overlay
        recordingOverlay?.destroy()
        recordingOverlay = null

        Reporter.fire(
            REvent.ON_EVENT_EXIT_POD(
                padCode = cloudVM?.padCode,
                sdkType = "baidu",
                exitType = 0,
                exitReason = EXIT_REASON,
                supplierType = cloudVM?.supplierType,
                equipmentId = cloudVM?.equipmentId,
            )
        )
        reportStopPullStream("主动")
        IBallHolder.clear(iBallToken)

        // 兜底：退出时停掉本地录制
        stopLocalCaptureIfStarted()

        // Activity 销毁时清理 Engine 资源
        GalnoLixEngine.stop()
        super.onDestroy()
        Log.d(TAG, "onDestroy")
    }

    /**
     * 上报拉流结束数据
     * @param endReason 结束原因
     */
    private fun reportStopPullStream(endReason: String) {
        streamReportHelper.reportStop(endReason)
    }

    override fun getApplySystemBarInsetsToContentRoot(): Boolean = false
    companion object {
        private val TAG: String = CvmGalnoLixActivity::class.java.simpleName
        var IS_NEED_WAIT = false
        /**
         * This is a companion property, so the value is shared by every instance. It stays set for
         * later launches in the same process until something reassigns it.
         */
        var EXIT_REASON: String = ""
        fun start(context: Context, currPodCode: String) {
            Log.d(TAG, "start: context=$context, currPodCode=$currPodCode")
            val intent = Intent(context, CvmGalnoLixActivity::class.java)
            intent.putExtra("EXTRA_CURR_POD_CODE", currPodCode)
            context.startActivity(intent)
        }

        /**
         * 录制新工作流入口
         */
        fun startWithRecording(
            context: Context,
            currPodCode: String,
            sessionId: String = System.currentTimeMillis().toString(),
            appPkg: String? = null,
            appName: String? = null
        ) {
            val intent = Intent(context, CvmGalnoLixActivity::class.java)
            intent.putExtra("EXTRA_CURR_POD_CODE", currPodCode)
            intent.putExtra("auto_record", true)
            intent.putExtra("record_session_id", sessionId)
            // Blank package or app names are left out, so readers of these extras get null instead
            // of an empty string.
            appPkg?.let { if (it.isNotBlank()) intent.putExtra("record_app_pkg", it) }
            appName?.let { if (it.isNotBlank()) intent.putExtra("record_app_name", it) }
            context.startActivity(intent)
        }

        fun startWithRun(
            context: Context,
            currPodCode: String,
            workflowId: Long,
            workflowName: String,
            instanceIds: List<String>,
            loop: Boolean = false   // false=单次执行，true=循环执行
        ) {
            val intent = Intent(context, CvmGalnoLixActivity::class.java)
            intent.putExtra("EXTRA_CURR_POD_CODE", currPodCode)
            intent.putExtra("auto_run_workflow_id", workflowId)
            intent.putExtra("auto_run_workflow_name", workflowName)
            // The list is stored as a String array, so it must be read back as an array extra.
            intent.putExtra("auto_run_instance_ids", instanceIds.toTypedArray())
            intent.putExtra("auto_run_loop", loop)
            context.startActivity(intent)
        }
    }
}
