/*
 * Draws the account's run records as cards and wires each card's buttons to model calls through
 * work, which runs them in the activity's main-thread scope and shows a toast on failure. The
 * owner is obtained in onCreate but attached only between onStart and onStop, while a watcher
 * coroutine runs watchTasks. onDestroy closes the feedback and quick-action dialogs and cancels
 * the scope. The companion launchers set extras that choose a run to focus and an optional dialog
 * to open at creation.
 */
package cn.elnonia.app.aiassistant.runtimev2

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import cn.elnonia.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 助手操作列表：展示本账号的运行记录，提供停止 / 确认 / 复查 / 续发 / 查看云机 / 工作流进度 / 评价；
 * 以 mode 打开时另行弹出快捷操作（tools）、以前的对话（history）或对话管理（sessions）。
 */
class RuntimeTasksActivity : Activity() {
    /**
     * owner stays null when obtain fails in onCreate, which makes onStart, onStop and work do
     * nothing.
     */
    internal var owner: RuntimeTaskOwner? = null
    internal lateinit var tasks: LinearLayout
    internal var lastRows: List<RuntimeTaskRecord>? = null
    internal var lastBusy: Set<String>? = null
    /** 快捷操作弹窗打开时不重绘列表。 */
    internal var tools = false
    /**
     * The quick-action dialog is kept here so onDestroy can dismiss it.
     */
    internal var publishedWorkflowDialog: AlertDialog? = null
    private val ui = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val style by lazy { RuntimeAssistantStyle(this) }
    private var watcher: Job? = null
    /**
     * This is the run id from the launch intent. render moves focus to the matching card.
     */
    private var focus: String? = null
    private var feedbackDialog: AlertDialog? = null
    private var feedbackModel: RuntimeTaskFeedbackModel? = null
    /**
     * The feedback dialog, model and job are replaced together by openFeedback and cleared
     * together by closeTaskFeedback.
     */
    private var feedbackJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If no owner can be obtained, the activity finishes before setting any content.
        val bound = runCatching { RuntimeTaskOwner.obtain() }.getOrElse {
            finish()
            return
        }
        owner = bound
        // FLAG_SECURE keeps the record list out of screenshots and the recents view.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        val page = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(style.dp(16), style.dp(12), style.dp(16), style.dp(24))
            setBackgroundColor(style.color(R.color.runtime_sheet))
        }
        page.addView(style.button("返回助手") { finish() })
        page.addView(TextView(this).apply {
            text = "操作记录"; textSize = 22f; setTypeface(null, Typeface.BOLD); setTextColor(style.ink)
        })
        tasks = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        page.addView(tasks)
        setContentView(ScrollView(this).apply { addView(page) })
        focus = intent.getStringExtra(EXTRA_RUN)
        // A missing or unknown mode shows only the list.
        when (intent.getStringExtra(EXTRA_MODE)) {
            MODE_TOOLS -> openToolsDialog(bound)
            MODE_HISTORY -> showHistorySessions(bound)
            // Closing the sessions dialog clears lastRows.
            MODE_SESSIONS -> RuntimeSessionsDialog(this, bound) { lastRows = null }.show()
        }
    }

    override fun onStart() {
        super.onStart()
        val bound = owner ?: return
        // Attaching here and detaching in onStop limit the owner binding to the visible period.
        // Each start launches a new watcher.
        bound.attach(this)
        lastRows = null
        watcher = ui.launch { watchTasks(bound, this@RuntimeTasksActivity) }
    }

    override fun onStop() {
        watcher?.cancel()
        watcher = null
        owner?.detach(this)
        super.onStop()
    }

    /**
     * The feedback dialog is closed first, so its model is deactivated before the scope is
     * cancelled.
     */
    override fun onDestroy() {
        closeTaskFeedback()
        publishedWorkflowDialog?.dismiss()
        ui.cancel()
        super.onDestroy()
    }

    internal fun message(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    internal fun dialog(): AlertDialog.Builder = style.dialog()

    private fun work(block: suspend () -> Unit) {
        ui.launch {
            try {
                // Blocks are skipped once the owner is no longer current. Cancellation is
                // rethrown, and other errors become a toast.
                if (owner?.current() == true) block()
            } catch (error: kotlinx.coroutines.CancellationException) {
                throw error
            } catch (error: Exception) {
                message(error.message ?: "暂时连不上服务，请稍后重试。")
            }
        }
    }

    internal fun render(snapshot: RuntimeTaskSnapshot) {
        tasks.removeAllViews()
        // A placeholder row appears only when there are no records, so card indexes match row
        // indexes whenever focus can find a match.
        val rows = sortedByCreatedDescending(snapshot.records)
        if (rows.isEmpty()) tasks.addView(label("还没有操作记录。", 14f, style.muted))
        rows.forEach { row -> tasks.addView(card(row, row.id in snapshot.busy), LinearLayout.LayoutParams(-1, -2).apply { topMargin = style.dp(10) }) }
        // A record matches by run id or by its own id. A match sets focus on the card at the same
        // index, and no match does nothing.
        focus?.let { id -> rows.indexOfFirst { it.run?.runId == id || it.id == id }.takeIf { it >= 0 }?.let { tasks.getChildAt(it)?.requestFocus() } }
    }

    private fun label(value: String, size: Float = 14f, tint: Int = style.ink) = TextView(this).apply {
        text = value; textSize = size; setTextColor(tint); setTextIsSelectable(true)
    }

    private fun card(row: RuntimeTaskRecord, busy: Boolean): LinearLayout = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        background = style.shape(style.color(R.color.runtime_card), 16)
        setPadding(style.dp(14), style.dp(10), style.dp(14), style.dp(10))
        addView(label(row.displayMessage ?: row.run?.message ?: "云机操作", 15f).apply { setTypeface(null, Typeface.BOLD) })
        addView(label(runtimeTaskLabel(row), 13f, style.accent))
        if (row.targetNames.isNotEmpty()) addView(label(row.targetNames.joinToString("、"), 12f, style.muted))
        row.confirmation?.let { addView(label(it.summary, 13f)) }
        row.results.forEach { result ->
            addView(label(result.summary, 13f))
            result.rows.forEach { addView(label("${it.title}：${it.detail}", 12f, style.muted)) }
        }
        // Read-only history cards show only text and no action buttons.
        if (row.readOnlyHistory) return@apply
        val settled = runtimeSettled(row)
        // Buttons built with act go through work and are disabled while the record is busy.
        fun act(title: String, block: suspend () -> Unit) = addView(style.button(title) { work(block) }.apply { isEnabled = !busy })
        // Stop bypasses work and is not disabled by busy, so a busy run can still be stopped.
        if (!settled) addView(style.stopButton("停止") { owner?.model?.stop(row.id) })
        if (row.confirmation != null && row.run?.state == RuntimeState.QUEUED) act("确认这次操作") { confirmRuntimeTask(row) }
        if (row.run != null && !settled) act("检查发送情况") { recheckRecord(row) }
        if (row.run == null && !row.cancelRequested) act("继续发送") { resumeRecord(row) }
        if (row.devices.isNotEmpty() || row.createTarget != null) act("查看云机") { pickCloudVm(row) }
        if (row.progressControl != null || row.run?.workshopTrialId != null) act("查看步骤进度") { showWorkflowProgress(row) }
        // The feedback button needs a settled run with a task id, and it opens the dialog even
        // while the record is busy.
        if (settled && row.run?.taskId != null) addView(style.button("评价这次操作") { openFeedback(row) })
    }

    // ---------------------------------------------------------------- feedback

    private fun openFeedback(row: RuntimeTaskRecord) {
        // Feedback needs a session, a run and a task id. Without any of them, nothing opens.
        val bound = owner ?: return
        val session = row.sessionId ?: return
        val run = row.run ?: return
        val task = run.taskId ?: return
        // Any earlier feedback dialog is closed first, so only one model stays active at a time.
        closeTaskFeedback()
        val model = RuntimeTaskFeedbackModel(bound.api, session, run.runId, task, bound::current)
        val current = label("")
        val status = label("", 12f, style.muted)
        val reason = EditText(this).apply { hint = "原因（可选，200 字以内）"; isSingleLine = true }
        lateinit var read: Button
        lateinit var like: Button
        lateinit var dislike: Button
        lateinit var clear: Button
        lateinit var confirm: Button
        read = style.button("读取当前评价") { work { readFeedback(model) } }
        like = style.button("满意") { work { model.submitLikeFeedback(reason.text.toString().trim()) } }
        dislike = style.button("不满意") { work { model.submitDislikeFeedback(reason.text.toString().trim()) } }
        clear = style.button("清除评价") { work { clearFeedback(model) } }
        confirm = style.button("确认提交", primary = true) { work { confirmFeedback(model) } }
        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(style.dp(20), style.dp(8), style.dp(20), style.dp(8))
            listOf(current, status, reason, read, like, dislike, clear, confirm).forEach(::addView)
        }
        // The model is activated before the collector and the first read start.
        model.activate()
        feedbackModel = model
        // The collector runs as a child of feedbackJob, next to the first read, so cancelling
        // feedbackJob stops both.
        feedbackJob = ui.launch {
            launch { collectFeedback(model, bound, this@RuntimeTasksActivity, current, status, reason, read, like, dislike, clear, confirm) }
            readFeedback(model)
        }
        // Dismissing the dialog, including through Close, runs the same cleanup as
        // closeTaskFeedback.
        feedbackDialog = dialog().setTitle("评价这次操作").setView(content).setNegativeButton("关闭", null)
            .setOnDismissListener { closeTaskFeedback() }.show()
    }

    internal fun closeTaskFeedback() {
        feedbackJob?.cancel()
        feedbackJob = null
        feedbackModel?.deactivate()
        feedbackModel = null
        val shown = feedbackDialog
        // The field is cleared before dismiss. The dismiss listener calls this method again, and
        // the second call then finds nothing left to close.
        feedbackDialog = null
        shown?.dismiss()
    }

    // ---------------------------------------------------------------- modes

    private fun openToolsDialog(bound: RuntimeTaskOwner) {
        // With the workshop disabled, only a toast is shown.
        if (!RuntimeTaskOwner.workshopEnabled()) return message("快捷操作暂未开放。")
        work {
            // Targets are pads deduplicated by equipment id, limited to positive ids and to the
            // first 32. Pads whose RuntimeCreateTarget constructor throws are dropped.
            val targets = loadDevices().flatMap { it.userPads }.distinctBy { it.equipmentId }.filter { it.equipmentId > 0 }.take(32)
                .mapNotNull { pad -> runCatching { RuntimeCreateTarget(pad.equipmentId.toString(), pad.padCode.orEmpty()) }.getOrNull() }
            dialog().setTitle("快捷操作").setItems(arrayOf("使用快捷操作", "从录制创建快捷操作")) { _, which ->
                if (which == 0) publishedWorkflowDialog = RuntimePublishedWorkflowDialog(this, bound, targets) { lastRows = null }.show()
                else showProgramsDialog(bound, targets)
            }.setNegativeButton("返回", null).show()
        }
    }

    private fun showProgramsDialog(bound: RuntimeTaskOwner, targets: List<RuntimeCreateTarget>) {
        // tools stays true until the dialog's window detaches.
        tools = true
        // The dialog keeps its own dismiss listener; its window leaving tells that it closed.
        RuntimeWorkshopProgramsDialog(this, bound, targets).show().window?.decorView?.addOnAttachStateChangeListener(
            object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) = Unit
                // Detaching the window resets tools, clears lastRows, and redraws from the model's
                // current state if the owner is still current.
                override fun onViewDetachedFromWindow(v: View) {
                    tools = false
                    lastRows = null
                    if (bound.current()) render(bound.model.state.value)
                }
            },
        )
    }

    private fun showHistorySessions(bound: RuntimeTaskOwner) = work {
        val sessions = bound.api.historySessions()
        if (sessions.isEmpty()) return@work message("还没有以前的对话。")
        // Each item shows the title, or a fallback for untitled sessions, joined to the raw
        // updatedAt value.
        val names = sessions.map { (it.title ?: "未命名对话") + " · " + it.updatedAt }.toTypedArray()
        dialog().setTitle("以前的对话").setItems(names) { _, index ->
            work { bound.model.history(sessions[index].id) }
        }.setNegativeButton("返回", null).show()
    }

    companion object {
        private const val EXTRA_MODE = "mode"
        private const val EXTRA_RUN = "run_id"
        private const val MODE_TOOLS = "tools"
        private const val MODE_HISTORY = "history"
        private const val MODE_SESSIONS = "sessions"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets the launchers start this activity from a context that is not
         * an Activity.
         */
        private fun launch(context: Context, mode: String?, run: String? = null) {
            context.startActivity(
                Intent(context, RuntimeTasksActivity::class.java).putExtra(EXTRA_MODE, mode).putExtra(EXTRA_RUN, run)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }

        /**
         * Opens the list with no mode and moves focus to the card of the given run.
         */
        fun openExisting(context: Context, runId: String) = launch(context, null, runId)
        fun openTools(context: Context) = launch(context, MODE_TOOLS)
        fun openHistory(context: Context) = launch(context, MODE_HISTORY)
        fun openSessions(context: Context) = launch(context, MODE_SESSIONS)
    }
}
