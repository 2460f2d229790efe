package cn.elnonia.app.activity

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.SystemClock
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig
import cn.elnonia.app.databinding.ActivityCvmGalnoLixBinding
import cn.elnonia.app.workshop.common.WorkshopBusinessErrorText
import cn.elnonia.app.workshop.common.WsConfirmDialog
import cn.elnonia.app.workshop.recording.FinalizeMeta
import cn.elnonia.app.workshop.recording.RecordingArchiver
import cn.elnonia.app.workshop.recording.RecordingOverlay
import cn.elnonia.app.workshop.tracking.WorkshopTracker
import com.belbelio.armcloudsdk.innerapi.ScreenShotCallBack
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CloudVM
import com.galtator.user.UserManager
import com.britenia.baseview.BaseCompatActivity
import java.io.File
import kotlinx.coroutines.launch

// This file holds one section of the cloud-phone activity. It covers stopping
// running tasks, starting a recording session, and finishing and packing
// that recording. The members below are declared in other sections and used here:
//   companion object (TAG)
//   private fun updateTaskRunBar(text: String)
//   private fun backupZipToExternal(zip: File)
//   private fun startRecordingUpload(zip: File, sessionId: String, finalizeMeta: FinalizeMeta)
// Properties declared here without an initializer get their values in other sections.
class CvmGalnoLixActivity : BaseCompatActivity<ActivityCvmGalnoLixBinding>() {

    private val defaultScreenShotCallback: ScreenShotCallBack

    private var cloudVM: CloudVM? = null
    private lateinit var renderState: RenderState
    private var mOrientation = 0

    private var runningTaskIds: MutableList<Long>
    private var loopStopped: Boolean = false

    private var recordSaveResult: String? = null
    private var recordStepCount: Int? = null
    private var remoteVideoWidth = 0
    private var remoteVideoHeight = 0

    /** 停止事件：弹二次确认对话框 */
    private fun confirmStopTask(taskName: String) {
        // Only the positive button calls doCancelTasks. Cancelling the dialog leaves the task
        // running.
        WsConfirmDialog.Builder(this)
            .title("停止任务")
            .message("确定停止「$taskName」吗？已执行的步骤不会回退。")
            .danger()
            .positive("停止") { doCancelTasks() }
            .negative("取消")
            .show()
    }

    /** 停止事件：调后端 cancel_task */
    private fun doCancelTasks() {
        // 1) 立刻停轮询
        loopStopped = true

        val ids = runningTaskIds
        if (ids.isEmpty()) {
            Toast.makeText(this, "当前任务还没有 taskId，无法停止", Toast.LENGTH_SHORT).show()
            return
        }

        WorkshopTracker.track(
            "execute",
            "execute_stop_click",
            mapOf("task_id" to ids.first()),
        )

        // 2) UI：正在停止...
        updateTaskRunBar("正在停止...")
        // The button is disabled and hidden while the requests are in flight, so a second tap
        // cannot send duplicate cancels.
        mBinding.btnTaskStop.isEnabled = false
        mBinding.btnTaskStop.visibility = View.GONE

        lifecycleScope.launch {
            val token = UserManager.getCurrentUserToken()
            if (token.isNullOrBlank()) {
                // With no token, polling and the stop button are restored before any request is
                // made.
                loopStopped = false
                mBinding.btnTaskStop.isEnabled = true
                mBinding.btnTaskStop.visibility = View.VISIBLE
                Toast.makeText(this@CvmGalnoLixActivity, "登录态失效", Toast.LENGTH_SHORT).show()
                return@launch
            }
            var ok = 0
            // Each taskId is cancelled on its own. One failure does not stop the rest, and ok
            // counts accepted requests.
            for (taskId in ids) {
                try {
                    AiChatClient.cancelTask(AiChatConfig.BIZ_BASE_URL, token, taskId)
                    ok += 1
                } catch (t: Throwable) {
                    Log.w(TAG, "cancelTask $taskId failed: ${t.message}")
                }
            }

            // 3) 停止请求只代表"后端收到了"，不代表云机已经停下，仍需等待云机确认。
            // AiChatClient：cancel 单 taskId 接口。
            if (ok > 0) {
                updateTaskRunBar("停止请求已发送，等待云机确认...")
                Toast.makeText(
                    this@CvmGalnoLixActivity,
                    "停止请求已发送（$ok/${ids.size}）", Toast.LENGTH_SHORT,
                ).show()
            } else {
                // No request was accepted, so polling, the button and the run bar are put back for
                // a retry.
                loopStopped = false
                mBinding.btnTaskStop.isEnabled = true
                mBinding.btnTaskStop.visibility = View.VISIBLE
                updateTaskRunBar("停止失败，请重试")
                Toast.makeText(this@CvmGalnoLixActivity, "停止失败，请重试", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 按方向给出逻辑分辨率：竖屏（含反向竖屏）为"短边x长边"，其它方向为"长边x短边"；
     * 宽高无效时返回 "unknown"。
     */
    private fun logicalResolution(w: Int, h: Int, orientation: Int): String {
        // For example, w=1080 and h=1920 give "1080x1920" in portrait and "1920x1080" in any other
        // orientation, including sensor or unspecified.
        if (w <= 0 || h <= 0) return "unknown"
        val isPortrait = orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
            orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
        val short = minOf(w, h)
        val long = maxOf(w, h)
        return if (isPortrait) "${short}x${long}" else "${long}x${short}"
    }

    private var recordingOverlay: RecordingOverlay? = null

    /**
     * 启动录制模式：把 mBinding.cvmRenderer 交给 RecordingOverlay 录制。
     */
    fun startRecordingMode(sessionId: String = "rec-" + SystemClock.elapsedRealtime()) {
        // A second start while recording would replace the overlay reference, so it is ignored.
        if (recordingOverlay?.isRecording() == true) {
            Log.w(TAG, "startRecordingMode: already recording, ignoring")
            return
        }
        Log.i(TAG, "startRecordingMode: sessionId=$sessionId")
        val overlay = RecordingOverlay(this)
        // 保存原始截图回调
        overlay.saveOriginalScreenshotCallback(defaultScreenShotCallback)
        overlay.startRecording(sessionId, mBinding.cvmRenderer)
        recordingOverlay = overlay
        renderState.setFloatBallHidden(true)
        // 录制期间禁用设备切换
        mBinding.navView.setDeviceSwitchEnabled(false)
        mBinding.navViewLand.setDeviceSwitchEnabled(false)
    }

    /**
     * 结束录制 → 收集 meta → 后台 pack → 上传。
     */
    fun stopRecordingMode() {
        try {
            val overlay = recordingOverlay ?: return
            if (!overlay.isRecording()) {
                Log.w(TAG, "stopRecordingMode: not recording, ignoring")
                return
            }
            Log.i(TAG, "stopRecordingMode")
            // The recording is stopped before the zero-step check below, so a zero-step finish
            // still ends the session and leaves recordSaveResult as "abandoned".
            val total = overlay.stopRecording()
            recordStepCount = total
            recordSaveResult = if (total > 0) "saved" else "abandoned"
            Log.i(TAG, "stopRecordingMode: total=$total events")
            // 取 WAL 路径和上传用 sessionId
            val wal = overlay.getWalRootPath()
            val sessionIdFromRec = overlay.getSessionIdForUpload()
            Log.i(TAG, "stopRecordingMode: walRoot=$wal sessionId=$sessionIdFromRec")
            // 0 步：提示先操作云机，如需放弃请点退出录制
            if (total == 0) {
                ToastUtils.showShort("还没有任何操作，请先操作云机再点完成；如需放弃请点退出录制")
                return
            }
            // Without a WAL root or upload sessionId, nothing is packed or uploaded.
            if (wal == null || sessionIdFromRec == null) {
                ToastUtils.showShort("录制完成：共 $total 步事件（无 WAL，跳过打包）")
                return
            }
            ToastUtils.showShort("录制完成：$total 步，正在打包...")
            val recordedDir = File(wal)

            // 组装设备 meta
            val appVersion = try {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(packageName, 0).versionName ?: ""
            } catch (_: Throwable) { "unknown" }
            // cloud_phone_resolution 优先用视频流宽高；流尺寸未知时回退到 cvmRenderer 的 view 尺寸。
            val deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}"
            // Stream size is preferred. Renderer size can be 0 before layout, and then
            // logicalResolution returns "unknown".
            val (resW, resH, resSrc) = if (remoteVideoWidth > 0 && remoteVideoHeight > 0) {
                Triple(remoteVideoWidth, remoteVideoHeight, "stream")
            } else {
                val vw = mBinding.cvmRenderer.width
                val vh = mBinding.cvmRenderer.height
                Triple(vw, vh, "renderer")
            }
            val resolution = logicalResolution(resW, resH, mOrientation)
            Log.i(
                TAG,
                "stopRecordingMode: cloud_phone_resolution=$resolution " +
                    "(src=$resSrc raw=${resW}x${resH} stream=${remoteVideoWidth}x${remoteVideoHeight} " +
                    "renderer=${mBinding.cvmRenderer.width}x${mBinding.cvmRenderer.height} orientation=$mOrientation)",
            )
            // These OCR and ML Kit strings are repeated in FinalizeMeta below and must be kept in
            // step with it.
            val ocrEngineVersion = "1.1.5-v2-beta04"
            val deviceMeta = RecordingArchiver.DeviceMeta(
                null,
                appVersion = appVersion,
                ocrEngine = ocrEngineVersion,
                deviceModel = deviceModel,
                cloudPhoneResolution = resolution,
                ocrVersion = "mlkit-chinese",
                mlkitVersion = "16.0.1",
            )

            // 计算录制时长（录制开始 ~ now）
            val recordingStartMs = overlay.recordingStartMs
            // The difference only has meaning if recordingStartMs is on the
            // System.currentTimeMillis clock. A non-positive start gives 0.
            val durationMs =
                if (recordingStartMs > 0) System.currentTimeMillis() - recordingStartMs else 0L

            // 判 mode：frames 目录非空 + ocr 目录非空 → triple；只有 ocr → event_ocr；其它 → event_only
            val framesDir = File(recordedDir, "frames")
            val ocrDir = File(recordedDir, "ocr")
            val frameFiles = framesDir.listFiles()
            val ocrFiles = ocrDir.listFiles()
            val hasFrames = frameFiles?.isNotEmpty() == true
            val hasOcr = ocrFiles?.isNotEmpty() == true
            // Frames without OCR files fall through to "event_only". A missing directory makes
            // listFiles return null, which counts as empty and gives a count of 0.
            val syncMode = when {
                hasFrames && hasOcr -> "triple"
                hasOcr && !hasFrames -> "event_ocr"
                else -> "event_only"
            }

            // 客户端打包 finalize meta，传给 startRecordingUpload
            // record_session_id / record_app_pkg / record_app_name 从 Intent 取
            val finalizeMeta = FinalizeMeta(
                durationMs = durationMs,
                cloudPhoneResolution = deviceMeta.cloudPhoneResolution,
                viewSize = deviceMeta.viewSize,
                switchCloudPhoneOccurred = false, // 录制期间禁用设备切换
                deviceModel = deviceModel,
                appVersion = appVersion,
                ocrEngine = ocrEngineVersion,
                ocrVersion = "mlkit-chinese",
                mlkitVersion = "16.0.1",
                syncMode = syncMode,
                frameCount = frameFiles?.size ?: 0,
                eventCount = ocrFiles?.size ?: 0,
                appPkg = intent?.getStringExtra("record_app_pkg"),
                appName = intent?.getStringExtra("record_app_name"),
                sessionId = intent?.getStringExtra("record_session_id"),
                // padCode 优先取 cloudVM，缺失时取 Intent
                padCode = cloudVM?.padCode
                    ?: intent?.getStringExtra("EXTRA_CURR_POD_CODE"),
            )
            // record_finish is tracked before packing, so it is sent even when pack later fails.
            WorkshopTracker.track(
                "record",
                "record_finish",
                mapOf(
                    "record_session_id" to intent?.getStringExtra("record_session_id"),
                    "instance_id" to cloudVM?.equipmentId?.toString(),
                    "app_package" to intent?.getStringExtra("record_app_pkg"),
                    "duration_ms" to durationMs,
                    "step_count" to total,
                ),
            )

            // 先复核待定文字（reviewPendingTextThenContinue），继续后再 pack 写 zip。
            overlay.reviewPendingTextThenContinue(recordedDir) {
                // 后台线程 pack，不阻塞 UI
                Thread({
                    // Packing runs off the UI thread. Results go back through runOnUiThread
                    // because the overlay, toasts and upload start touch the UI.
                    try {
                        val result = RecordingArchiver.pack(recordedDir, deviceMeta)
                        ThreadUtils.runOnUiThread {
                            // On success the zip is backed up first and then uploaded. The size
                            // label uses bytes under 1024, otherwise whole KB, so 900 shows "900
                            // B" and 2048 shows "2 KB".
                            result.fold(
                                onSuccess = { packResult ->
                                    val zipFile = packResult.zip
                                    Log.i(TAG, "pack success: ${zipFile.absolutePath} (${zipFile.length()} bytes)")
                                    // Zip 备份到外部目录
                                    backupZipToExternal(zipFile)
                                    // 打包完成后直接开始上传
                                    val length = zipFile.length()
                                    overlay.updateUploadProgress("打包完成（${if (length < 1024L) "$length B" else "${length / 1024} KB"}），开始上传…")
                                    startRecordingUpload(zipFile, sessionIdFromRec, finalizeMeta)
                                },
                                onFailure = { err ->
                                    Log.e(TAG, "pack failed: ${err.message}", err)
                                    recordSaveResult = "failed"
                                    val msg = WorkshopBusinessErrorText.withPrefix(
                                        "打包失败", err,
                                    )
                                    ToastUtils.showShort(msg)
                                    overlay.showErrorState(msg)
                                },
                            )
                        }
                    } catch (t: Throwable) {
                        // This handles exceptions thrown by pack itself. A failed Result goes to
                        // onFailure above instead.
                        Log.e(TAG, "pack thread crash: ${t.message}", t)
                        recordSaveResult = "failed"
                        ThreadUtils.runOnUiThread {
                            val msg = WorkshopBusinessErrorText.withPrefix(
                                "打包异常", t,
                            )
                            ToastUtils.showShort(msg)
                            overlay.showErrorState(msg)
                        }
                    }
                }, "RecordingArchiver-pack").start()
            }
        } catch (t: Throwable) {
            // This catch covers only the synchronous part. Errors inside the pack thread are
            // handled by that thread's own catch.
            Log.e(TAG, "stopRecordingMode crash: ${t.message}", t)
            ToastUtils.showShort(WorkshopBusinessErrorText.withPrefix(
                "录制结束异常", t))
        }
    }
}
