package cn.elnonia.app.activity

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig
import cn.elnonia.app.aiassistant.AiDeviceCache
import cn.elnonia.app.aiassistant.TaskProgressEvent
import cn.elnonia.app.aiassistant.TaskProgressPoller
import cn.elnonia.app.databinding.ActivityCvmGalnoLixBinding
import cn.elnonia.app.workshop.common.WorkshopBusinessErrorText
import cn.elnonia.app.workshop.common.workshopDeviceEligibility
import cn.elnonia.app.workshop.common.WsConfirmDialog
import cn.elnonia.app.workshop.tracking.WorkshopTracker
import com.tencent.mars.xlog.Log
import com.galtator.user.UserManager
import com.britenia.baseview.BaseCompatActivity
import kotlinx.coroutines.launch

class CvmGalnoLixActivity : BaseCompatActivity<ActivityCvmGalnoLixBinding>() {

    companion object {
        lateinit var TAG: String
    }

    private var autoRunPoller: TaskProgressPoller? = null

    // 当前下发的工作流上下文，供循环执行时重复下发上次工作流使用。
    private var loopEnabled: Boolean = false
    private var loopStopped: Boolean = false
    private var loopRound: Int = 0
    private var runWorkflowId: Long = 0L
    private var runWorkflowName: String = ""
    private var runInstanceIds: List<String> = emptyList()

    /** 当前正在执行的 taskIds。 */
    private var runningTaskIds: List<Long> = emptyList()

    /**
     * Issues the current workflow to the selected devices once and starts polling its progress.
     *
     * 设备校验：每轮下发前先刷新并校验被选云机仍可用。
     * 若已过期或异常 → 停止执行并提示，不再向过期/异常云机下发任务。
     */
    private fun runOneRound() {
        // Delayed rounds re-enter here, so a stop made during the 1.5 s gap ends the loop before
        // another round starts.
        if (loopStopped) return
        // The round counter advances before the token and device checks, so a round that aborts
        // early still uses up its number.
        loopRound++
        val roundTag = if (loopEnabled) "循环·第 $loopRound 轮 · " else ""
        lifecycleScope.launch {
            val token = UserManager.getCurrentUserToken()
            if (token.isNullOrBlank()) {
                Toast.makeText(this@CvmGalnoLixActivity, "登录态失效", Toast.LENGTH_SHORT).show()
                return@launch
            }
            // 下发前刷新设备状态，校验被选云机当前是否可用（过期/异常 → 停止，不下发）。
            val deviceMap = runCatching {
                AiDeviceCache.getDevices(true)
                    .flatMap { it.userPads }
                    .filter { !it.padCode.isNullOrBlank() }
                    .associateBy { it.padCode!! }
            }.getOrElse { e ->
                loopStopped = true
                Log.w(TAG, "runOneRound: 校验云机状态失败: ${e.message}")
                updateTaskRunBar("${roundTag}无法校验云机状态，请稍后重试")
                hideTaskRunBarDelayed()
                return@launch
            }
            // A device absent from the refreshed list counts as stale. With requireOnline = false,
            // an offline but otherwise selectable device still passes.
            val stale = runInstanceIds.filter { id ->
                val device = deviceMap[id]
                device == null || !device.workshopDeviceEligibility(requireOnline = false).selectable
            }
            if (stale.isNotEmpty()) {
                loopStopped = true
                // Uses the reason from the first stale device that has one. Devices missing from
                // the map give no reason, so they fall through to the generic text.
                val reason = stale.firstNotNullOfOrNull { id ->
                    deviceMap[id]?.workshopDeviceEligibility(requireOnline = false)?.reason
                } ?: "设备已失效或异常"
                updateTaskRunBar("${roundTag}未下发：$reason")
                Toast.makeText(
                    this@CvmGalnoLixActivity,
                    "所选云机已过期或异常，执行已停止",
                    Toast.LENGTH_SHORT
                ).show()
                hideTaskRunBarDelayed()
                return@launch
            }
            try {
                val result = AiChatClient.runTask(
                    baseUrl = AiChatConfig.BIZ_BASE_URL,
                    token = token,
                    workflowId = runWorkflowId,
                    deviceIds = runInstanceIds,
                    retryCount = 0
                )
                val taskIds = result.resolvedTaskIds
                val skipped = result.skipped
                val skippedCount = skipped?.size ?: 0
                // Nothing was issued, so no poller starts and no next round gets scheduled. The
                // loop ends here without setting loopStopped.
                if (taskIds.isEmpty()) {
                    val firstReason = skipped?.firstOrNull()?.message
                    val msg = WorkshopBusinessErrorText.message(firstReason, "当前没有可执行云机，请稍后重试")
                    updateTaskRunBar("${roundTag}未下发：$msg")
                    hideTaskRunBarDelayed()
                    return@launch
                }
                val skippedHint = if (skippedCount > 0) {
                    "，跳过 $skippedCount 台"
                } else {
                    ""
                }
                // Only the first round shows the toast, so loop rounds don't toast again on every
                // issue.
                if (loopRound == 1) {
                    Toast.makeText(
                        this@CvmGalnoLixActivity,
                        "已下发「$runWorkflowName」，${taskIds.size} 个实例$skippedHint",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                startWorkflowProgressPoller(taskIds, runWorkflowName, roundTag)
            } catch (e: Throwable) {
                Log.e(TAG, "runOneRound failed", e)
                updateTaskRunBar(WorkshopBusinessErrorText.withPrefix("${roundTag}下发失败", e))
                hideTaskRunBarDelayed()
            }
        }
    }

    private fun startWorkflowProgressPoller(
        taskIds: List<Long>,
        taskName: String,
        roundTag: String = ""
    ) {
        // Only one poller may drive the bar and schedule the next round, so the previous one is
        // shut down first.
        autoRunPoller?.shutdown()
        val poller = TaskProgressPoller()
        autoRunPoller = poller
        runningTaskIds = taskIds
        showTaskRunBar("$roundTag$taskName · 已下发，等待执行...", taskName)
        poller.start(
            taskIds = taskIds,
            onEvent = { ev ->
                // 已停止循环时：展示停止状态，不再拉起下一轮。
                if (loopStopped && !ev.isTerminal) {
                    updateTaskRunBar("$roundTag$taskName · 正在停止...")
                } else {
                    val label = when (ev) {
                        is TaskProgressEvent.TaskRunning -> "$roundTag$taskName · 执行中"
                        is TaskProgressEvent.StepResult -> {
                            val nameStr = ev.stepName ?: "步骤${ev.stepIdx}"
                            // Progress shows only when the total is positive and the current step
                            // is known, e.g. currentStep 2 and totalSteps 5 give " (2/5)".
                            val progress = if ((ev.totalSteps ?: 0) > 0 && ev.currentStep != null) {
                                " (${ev.currentStep}/${ev.totalSteps})"
                            } else ""
                            "$roundTag$taskName · $nameStr$progress"
                        }
                        is TaskProgressEvent.TaskFinal -> {
                            // 循环已停止时云端 status 可能是 partial/aborted，
                            // 不能按失败展示；停止时统一展示「已停止」。
                            val suffix = if (loopStopped) {
                                "已停止"
                            } else {
                                // Status matching ignores case. An unrecognised status is shown as
                                // it came.
                                when (ev.finalStatus.lowercase()) {
                                    "success" -> "执行完成 ✓"
                                    "partial" -> "部分完成"
                                    "failed" -> "执行失败 ✗"
                                    "aborted", "cancelled" -> "已停止"
                                    else -> ev.finalStatus
                                }
                            }
                            Log.i(TAG, "TaskFinal status=${ev.finalStatus} reason=${ev.reason} steps=${ev.successfulSteps}/${ev.totalSteps}")
                            // A reason is appended only for failed, partial or aborted while the
                            // loop is still running. Cancelled and success never carry one.
                            val reasonPart =
                                if (!loopStopped && ev.finalStatus.lowercase() in setOf("failed", "partial", "aborted") &&
                                    !ev.reason.isNullOrBlank()
                                ) {
                                    "：${WorkshopBusinessErrorText.message(ev.reason, "执行异常，请稍后重试")}"
                                } else {
                                    ""
                                }
                            "$roundTag$taskName · $suffix$reasonPart"
                        }
                        is TaskProgressEvent.DispatchUnknown -> "$roundTag$taskName · 下发异常"
                    }
                    updateTaskRunBar(label)
                    if (ev.isTerminal) {
                        if (loopEnabled && !loopStopped) {
                            updateTaskRunBar("$roundTag$taskName · 本轮结束，1.5s 后开始下一轮…")
                            // loopStopped is checked again inside the callback because stop can be
                            // pressed during the 1.5 s delay.
                            mBinding.root.postDelayed({
                                if (!loopStopped) runOneRound()
                            }, 1500)
                        } else {
                            hideTaskRunBarDelayed()
                        }
                    }
                }
            },
            onPollFailure = { _, reason ->
                updateTaskRunBar(
                    "$roundTag$taskName · " + WorkshopBusinessErrorText.withPrefix("进度查询失败", reason)
                )
                hideTaskRunBarDelayed()
            },
            onBusinessPending = {
                updateTaskRunBar("$roundTag$taskName · 等待执行响应...")
            }
        )
    }

    private fun showTaskRunBar(text: String, taskName: String) {
        mBinding.taskRunBar.visibility = View.VISIBLE
        mBinding.tvTaskRunStatus.text = text
        // 执行中可停止。
        mBinding.btnTaskStop.visibility = View.VISIBLE
        // The listeners are rebound on every round so the stop dialog names the current workflow.
        mBinding.btnTaskStop.setOnClickListener { confirmStopTask(taskName) }
        mBinding.btnTaskExit.setOnClickListener { confirmExitRun() }
    }

    private fun confirmExitRun() {
        WsConfirmDialog.Builder(this)
            .title("退出执行")
            .message("退出后任务仍在云端继续执行，可在「任务监控」查看进度。确定退出？")
            .danger()
            .positive("退出") {
                trackExecuteQuit()
                finish()
            }
            .negative("取消")
            .show()
    }

    private fun updateTaskRunBar(text: String) {
        if (mBinding.taskRunBar.visibility != View.VISIBLE) {
            mBinding.taskRunBar.visibility = View.VISIBLE
        }
        mBinding.tvTaskRunStatus.text = text
    }

    private fun hideTaskRunBarDelayed() {
        // 终态后保留状态条并隐藏"停止"按钮；退出按钮直接关闭页面。
        mBinding.taskRunBar.visibility = View.VISIBLE
        mBinding.btnTaskStop.visibility = View.GONE
        mBinding.btnTaskExit.visibility = View.VISIBLE
        // Once the run is over, exit closes the page directly and skips the confirmation dialog
        // used while running.
        mBinding.btnTaskExit.setOnClickListener { trackExecuteQuit(); finish() }
    }

    private fun trackExecuteQuit() {
        WorkshopTracker.track(
            "execute",
            "execute_quit_click",
            mapOf("task_id" to runningTaskIds.firstOrNull())
        )
    }

}
