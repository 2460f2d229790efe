/*
 * Builds a sheet that creates one of two things on the chosen cloud phones: a queue of several
 * templates sent at once, or a timed run of one template. Each row of render changes a private
 * field and then redraws its own value text. onSubmit checks the form and runs the app-install
 * precheck, which decides which phones go to dispatch. dispatch reports the attempt, creates the
 * queue or schedule through AiChatClient, and on success dismisses the sheet and then calls
 * onDispatched.
 */
package cn.elnonia.app.workshop.queue

import android.app.TimePickerDialog
import android.content.Context
import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.workshop.common.WorkshopBusinessErrorText
import cn.elnonia.app.workshop.common.showMissingApps
import cn.elnonia.app.workshop.workflow.WorkflowAppInstallPrecheck
import cn.elnonia.app.workshop.workflow.WorkflowItem
import com.blankj.utilcode.util.ToastUtils
import com.galtator.bean.cvm.CloudVM
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 新建执行：[Mode.QUEUE] 把若干带机型的模板按顺序排成队列立即下发；
 * [Mode.SCHEDULE] 为单个模板建定时执行（一次 / 每天）。
 */
class QueueCreateDialog(
    context: Context,
    private val mode: Mode,
    workflows: List<WorkflowItem>,
    private val devices: List<CloudVM>,
    private val scope: CoroutineScope,
    private val entry: String,
    private val onDispatched: () -> Unit,
) : QueueSheetDialog(context) {

    enum class Mode { QUEUE, SCHEDULE }

    /** 只有带机型的模板可编排。 */
    private val candidates = workflows.filter { (it.cabinConfigId ?: 0L) > 0L }
    /**
     * Template ids in picker order. In SCHEDULE mode it holds at most one id.
     */
    private var pickedWorkflows: List<Long> = emptyList()
    private var pickedDevices: List<String> = emptyList()
    private var continueOnFailure = false
    private var daily = true
    /**
     * -1 means no time was picked. timeLabel then shows "未选择" and onSubmit refuses a schedule.
     */
    private var fireHour = -1
    private var fireMinute = 0
    /**
     * Set from a valid submit until dispatch fails, or until the missing-apps dialog opens. This
     * stops a second tap from creating a duplicate.
     */
    private var submitting = false

    override fun render() {
        val box = page(if (mode == Mode.QUEUE) "新建执行队列" else "新建定时执行")
        fun workflowValue() = when {
            pickedWorkflows.isEmpty() -> "未选择"
            // Shows the one template's name. "已选择" covers an id that is not among the candidates.
            mode == Mode.SCHEDULE -> candidates.firstOrNull { it.workflowId == pickedWorkflows.first() }?.name ?: "已选择"
            else -> "${pickedWorkflows.size} 个"
        }
        fun deviceValue() = if (pickedDevices.isEmpty()) "未选择" else "${pickedDevices.size} 台"
        box.addView(row(if (mode == Mode.QUEUE) "模板（按顺序执行）" else "模板", workflowValue()) { value ->
            pickWorkflows("选择模板", candidates, pickedWorkflows, multi = mode == Mode.QUEUE) {
                // The picker may return several ids, so SCHEDULE keeps only the first. dispatch
                // relies on pickedWorkflows.first() being the only template.
                pickedWorkflows = if (mode == Mode.SCHEDULE) it.take(1) else it
                value.text = workflowValue()
            }
        })
        box.addView(row("云机", deviceValue()) { value ->
            pickDevices(devices, pickedDevices) {
                pickedDevices = it
                value.text = deviceValue()
            }
        })
        if (mode == Mode.QUEUE) {
            box.addView(row("失败处理", failureLabel(continueOnFailure)) { value ->
                continueOnFailure = !continueOnFailure
                value.text = failureLabel(continueOnFailure)
            })
        } else {
            box.addView(row("频率", frequencyLabel()) { value ->
                daily = !daily
                value.text = frequencyLabel()
            })
            box.addView(row("时间", timeLabel()) { value ->
                val now = Calendar.getInstance()
                // Opens in 24-hour form at the current time. Only a confirmed pick changes
                // fireHour, so closing the picker keeps the earlier value.
                TimePickerDialog(ctx, { _, h, m ->
                    fireHour = h
                    fireMinute = m
                    value.text = timeLabel()
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show()
            })
        }
        box.addView(button(if (mode == Mode.QUEUE) "立即下发" else "创建定时") { onSubmit() })
    }

    private fun frequencyLabel() = if (daily) "每天" else "仅一次"

    private fun timeLabel() = if (fireHour < 0) "未选择" else String.format(Locale.US, "%02d:%02d", fireHour, fireMinute)

    private fun onSubmit() {
        if (submitting) return
        when {
            // The checks run in order, so only the first missing choice is toasted.
            pickedWorkflows.isEmpty() -> return ToastUtils.showShort("请选择模板")
            pickedDevices.isEmpty() -> return ToastUtils.showShort("请选择云机")
            mode == Mode.SCHEDULE && fireHour < 0 -> return ToastUtils.showShort("请选择执行时间")
        }
        // A null token ends the submit before submitting is set.
        val token = token() ?: return
        submitting = true
        scope.launch {
            val chosen = pickedWorkflows.mapNotNull { id -> candidates.firstOrNull { it.workflowId == id } }
            val precheck = WorkflowAppInstallPrecheck.check(chosen, pickedDevices)
            // When every phone has the needed apps, all picked phones are used.
            if (!precheck.hasMissing) {
                dispatch(token, pickedDevices)
                return@launch
            }
            // Cleared so that cancelling the missing-apps dialog leaves the form open to submit
            // again. Confirming sets it again and sends only the compatible pad codes.
            submitting = false
            precheck.showMissingApps(ctx, devices, { "仅用 $it 台已安装的云机" }) { compatible ->
                submitting = true
                scope.launch { dispatch(token, compatible) }
            }
        }
    }

    private suspend fun dispatch(token: String, padCodes: List<String>) {
        val queueType = if (mode == Mode.QUEUE) "sequential" else "schedule"
        val strategy = if (continueOnFailure) "continue" else "stop"
        if (mode == Mode.QUEUE) {
            // The click event is fired before the create call, whatever its outcome. The result
            // comes as a separate event.
            Reporter.fire(
                REvent.ON_CLICK_CAPSULE_QUEUE_CREATE(
                    pickedWorkflows.joinToString(","), padCodes.joinToString(","),
                    pickedWorkflows.size, padCodes.size, strategy, entry,
                )
            )
        } else {
            Reporter.fire(
                REvent.ON_CLICK_CAPSULE_SCHEDULE_CREATE(
                    pickedWorkflows.first(), if (daily) "daily" else "once", timeLabel(), "skip",
                    padCodes.joinToString(","), padCodes.size, entry,
                )
            )
        }
        // Any thrown error goes to onFailure. On success, the id returned by the call goes into
        // the result event.
        runCatching {
            if (mode == Mode.QUEUE) {
                AiChatClient.createQueue(
                    AiChatConfig.BIZ_BASE_URL, token, null, queueType, pickedWorkflows, padCodes,
                    onStepFailure = strategy,
                )
            } else {
                // Daily runs send fireTime as "HH:mm" with no onceAt. One-time runs send only
                // onceAt.
                AiChatClient.createSchedule(
                    AiChatConfig.BIZ_BASE_URL, token, null, pickedWorkflows.first(), padCodes,
                    frequency = if (daily) "daily" else "once",
                    fireTime = if (daily) timeLabel() else null,
                    onceAt = if (daily) null else nextOccurrenceIso(),
                )
            }
        }.onSuccess { id ->
            Reporter.fire(REvent.ON_EVENT_CAPSULE_QUEUE_CREATE_RESULT(queueType, id, true, null, entry))
            ToastUtils.showShort(if (mode == Mode.QUEUE) "已下发到 ${padCodes.size} 台云机" else "定时执行已创建")
            // The sheet closes before onDispatched runs.
            dismiss()
            onDispatched()
        }.onFailure {
            // The sheet stays open, so the user can retry.
            submitting = false
            Reporter.fire(REvent.ON_EVENT_CAPSULE_QUEUE_CREATE_RESULT(queueType, null, false, analyticsErrorCode(it), entry))
            ToastUtils.showShort(WorkshopBusinessErrorText.withPrefix("创建失败", it))
        }
    }

    /** 选定时刻的下一次出现（今天已过则明天），UTC ISO 格式。 */
    private fun nextOccurrenceIso(): String {
        val now = Calendar.getInstance()
        val at = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, fireHour)
            set(Calendar.MINUTE, fireMinute)
            set(Calendar.SECOND, 0)
            // Seconds are zeroed but milliseconds are not, so a time in the current minute counts
            // as past. For example, at 21:15:40 a pick of 21:15 gives 21:15:00 today, which is
            // before now, so it moves to tomorrow.
            if (before(now)) add(Calendar.DAY_OF_MONTH, 1)
        }
        // Local time is converted to UTC, and the 'Z' is a literal. In UTC+8, a local 08:30 is
        // sent as 00:30Z on the same date.
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(at.time)
    }
}
