package cn.elnonia.app.activity

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.aiassistant.AiDeviceCache
import cn.elnonia.app.databinding.ActivityCvmGalnoLixBinding
import cn.elnonia.app.pad.OpenAppApi
import cn.elnonia.app.workshop.common.workshopDeviceEligibility
import com.belbelio.armcloudsdk.GalnoLixEngine
import com.blankj.utilcode.util.ThreadUtils
import com.lxj.androidktx.util.CountDownWorker
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CloudVM
import com.britenia.baseview.BaseCompatActivity
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import pers.pslilysm.sdk_library.util.ScreenUtil

class CvmGalnoLixActivity : BaseCompatActivity<ActivityCvmGalnoLixBinding>() {
    var cloudVM: CloudVM? = null

    private lateinit var renderState: RenderState

    private var connectDownTimer: CountDownWorker? = null

    /** 云机流是否已建连 */
    private var streamConnected: Boolean = false

    private var autoRecordTriggered = false

    companion object {
        val TAG: String = CvmGalnoLixActivity::class.java.simpleName
    }

    fun reconnect() {
        Log.d(TAG, "reconnect")
        val window = window
        ScreenUtil.setSystemUiFlag(window, true, true, false, true)

        stopLocalCaptureIfStarted()

        // 标记流已断开
        streamConnected = false

        initNavigationBarOrientation()

        // The engine is stopped first. The countdown starts only when the permission flow emits,
        // and an error shows a dialog without starting it.
        GalnoLixEngine.stop()
        lifecycleScope.launch {
            CheckCVMPermission.checkIfGranted(cloudVM)
                .catch { e ->
                    showErrorDialog(null, "", e.message ?: "")
                }
                .collect {
                    resetTimer(true)
                }

        }
    }

    private fun resetTimer(immediateStart : Boolean) {

        Log.d(TAG, "resetTimer: immediateStart=$immediateStart"); Exception().printStackTrace()
        ThreadUtils.runOnUiThread {
            // Cancel any previous countdown so repeated reconnects never leave two timers that
            // could both raise the timeout dialog.
            connectDownTimer?.cancel()
            connectDownTimer = CountDownWorker(this, 20,
                autoStart = false,
                onFinish = {
                    // 4：已在播放
                    if (GalnoLixEngine.getStatus() != 4) {
                        // A timeout is reported only when the engine has not reached status 4 by
                        // the time the countdown finishes.
                        val msg = resources.getString(R.string.reconnect_overtime)
                        showErrorDialog(null, "", msg)
                    }
                })
            // With false, the worker is only created, and something else has to start it.
            if (immediateStart) {
                connectDownTimer!!.start()
            }
        }
    }

    private fun tryAutoStartRecording() {
        if (autoRecordTriggered) return
        val intent = intent ?: return
        if (!intent.getBooleanExtra("auto_record", false)) return
        // Set before the async check, so a later call does nothing even if the check then closes
        // the screen.
        autoRecordTriggered = true
        val recordSessionId = intent.getStringExtra("record_session_id") ?: "rec-${android.os.SystemClock.elapsedRealtime()}"

        // 录制前先校验云机状态
        lifecycleScope.launch {
            val podCode = this@CvmGalnoLixActivity.intent?.getStringExtra("EXTRA_CURR_POD_CODE")
            // A failed cache fetch closes the screen. A pad that is not found gives null here and
            // is rejected below.
            val vmForCheck = runCatching {
                AiDeviceCache.getDevices(true)
                    .flatMap { it.userPads }
                    .firstOrNull { it.padCode == podCode }
            }.getOrElse { ex ->
                Log.w(TAG, "tryAutoStartRecording: 校验云机状态失败: ${ex.message}")
                Toast.makeText(this@CvmGalnoLixActivity, "无法校验云机状态，请稍后重试", Toast.LENGTH_SHORT).show()
                finish(); return@launch
            }
            // 非「可用」状态不自动录制
            val eligibility = vmForCheck?.workshopDeviceEligibility(forRun = false)
            if (eligibility == null || !eligibility.selectable) {
                Toast.makeText(
                    this@CvmGalnoLixActivity,
                    eligibility?.reason ?: "该云机已失效或异常，无法录制",
                    Toast.LENGTH_SHORT
                ).show()
                finish()
                return@launch
            }

            Log.i(TAG, "tryAutoStartRecording: auto-starting recording, sessionId=$recordSessionId")
            // Recording starts before the target app is opened on the pad.
            startRecordingMode(recordSessionId)
            launchRecordTargetApp()
        }
    }

    /**
     * 读 intent extra record_app_pkg，在云机上打开目标 App。
     */
    private fun launchRecordTargetApp() {
        val intent = intent ?: return
        val pkg = intent.getStringExtra("record_app_pkg")?.takeIf { it.isNotBlank() } ?: return
        // A blank or missing pod code extra falls back to the current cloudVM's padCode.
        val padCode = intent.getStringExtra("EXTRA_CURR_POD_CODE")
            ?.takeIf { it.isNotBlank() } ?: cloudVM?.padCode
        if (padCode.isNullOrBlank()) {
            Log.w(TAG, "launchRecordTargetApp: 无 padCode，跳过自动打开 $pkg")
            return
        }
        val appName = intent.getStringExtra("record_app_name")?.takeIf { it.isNotBlank() } ?: pkg
        Log.i(TAG, "launchRecordTargetApp: pad=$padCode pkg=$pkg")
        lifecycleScope.launch {
            // Failures are only logged, and recording keeps going.
            val result = runCatching { OpenAppApi.openApp(padCode, pkg) }
            Log.i(TAG, "launchRecordTargetApp: open $appName result=$result")
        }
    }

    private var autoRunTriggered = false
    private var runWorkflowId: Long = 0L
    private var runWorkflowName: String = ""
    /** 工作流勾选的云机 InstanceId 列表 */
    private var runInstanceIds: List<String> = emptyList()
    /** 循环执行标记 */
    private var loopEnabled: Boolean = false
    /** 已执行轮次 */
    private var loopRound: Int = 0
    /** 终态收口标记 */
    private var loopStopped: Boolean = false
    private fun tryAutoRunWorkflow() {
        if (autoRunTriggered) return
        val intent = intent ?: return
        val id = intent.getLongExtra("auto_run_workflow_id", 0L)
        // The default of 0, or any non-positive id, means no auto-run was requested.
        if (id <= 0L) return
        autoRunTriggered = true
        runWorkflowId = id
        runWorkflowName = intent.getStringExtra("auto_run_workflow_name") ?: ""
        runInstanceIds = intent.getStringArrayExtra("auto_run_instance_ids")?.toList().orEmpty()
        // 循环执行标记
        loopEnabled = intent.getBooleanExtra("auto_run_loop", false)
        // Loop state is reset each time a run is triggered.
        loopStopped = false
        loopRound = 0
        Log.i(TAG, "tryAutoRunWorkflow: id=$id name=$runWorkflowName instances=${runInstanceIds.size} loop=$loopEnabled")
        // 自动执行期间隐藏悬浮球
        renderState.floatBallHidden = true
        showTaskRunBar("正在执行「${runWorkflowName.ifBlank { "工作流" }}」…", runWorkflowName)
        runOneRound()
    }
}
