/*
 * Builds a dialog that takes a quick action through connect, match, select, prepare, and then
 * start or schedule. RuntimePublishedWorkflowModel holds every step's state in a StateFlow. Most
 * buttons launch model calls through action in the dialog's main-thread scope, and a
 * PublishedWorkflowSnapshotCollector redraws the views from each snapshot. The model's step
 * wrapper runs one request at a time. The dialog attaches itself to the owner when shown, and
 * detaches and cancels its scope when dismissed.
 */
package cn.elnonia.app.aiassistant.runtimev2

import android.app.Activity
import android.app.AlertDialog
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 快捷操作：按描述查找已发布的工作流，选定后填写参数、准备（服务端核对云机与期限），再启动或设为定时。
 * 启动后的运行记在任务模型里，onStarted 通知宿主（如打开操作记录）。
 */
class RuntimePublishedWorkflowDialog(
    private val activity: Activity,
    internal val owner: RuntimeTaskOwner,
    targets: List<RuntimeCreateTarget>,
    internal val onStarted: () -> Unit,
) {
    /**
     * The model receives the targets as given and keeps at most the first 32.
     */
    internal val model = RuntimePublishedWorkflowModel(owner, targets)
    /**
     * The SupervisorJob keeps one failed launch from cancelling the others. The scope is cancelled
     * only by the dismiss listener.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val style = RuntimeAssistantStyle(activity)
    /**
     * These fields hold the views and last-seen values that the snapshot collector and the match,
     * prepare and confirm actions share.
     */
    internal var lastMatches: RuntimeWorkflowMatches? = null
    internal var lastDefinition: RuntimeWorkflowDefinition? = null
    internal val candidateButtons = mutableListOf<Button>()
    internal val targetChecks = mutableListOf<CheckBox>()
    internal val params = LinkedHashMap<String, EditText>()
    internal val timeButtons = mutableListOf<Button>()
    /**
     * This is the preparation deadline in minutes. It starts at 5 and is changed only by the 1, 5
     * and 15 buttons.
     */
    internal var minutes = 5
    internal var shownStart: String? = null

    internal fun button(value: String, block: () -> Unit): Button = style.button(value, action = block)

    internal fun text(value: String): TextView = TextView(activity).apply { text = value; setTextColor(style.ink); textSize = 14f }

    internal fun edit(maximum: Int, multiline: Boolean): EditText = EditText(activity).apply {
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maximum))
        // Multi-line is added as a flag on top of plain text input. The length filter limits how
        // many characters can be typed.
        inputType = InputType.TYPE_CLASS_TEXT or if (multiline) InputType.TYPE_TEXT_FLAG_MULTI_LINE else 0
        // With view-state saving off, the typed text is not restored from the saved instance
        // state.
        isSaveEnabled = false
    }

    /**
     * Only afterTextChanged runs the block, so it fires once for each edit.
     */
    internal fun changed(edit: EditText, block: () -> Unit) = edit.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable?) = block()
    })

    /** 在弹窗作用域里执行一步操作；model 自行记录错误。 */
    internal fun action(block: suspend () -> Unit) {
        // A block launched after the owner stops being current is skipped.
        scope.launch { if (owner.current()) block() }
    }

    fun show(): AlertDialog {
        // check throws if the owner is not current or the workshop is disabled, so show never
        // builds a dialog in that state.
        check(owner.current() && RuntimeTaskOwner.workshopEnabled())
        owner.attach(this)
        val layout = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL; setPadding(style.dp(20), 0, style.dp(20), style.dp(16)) }
        val status = text("")
        val message = edit(2000, true).apply { hint = "想让云机做什么？例如：每天签到" }
        // Each edit writes the trimmed text into the model, and match reads it from there.
        changed(message) { model.message(message.text.toString()) }
        val setup = button("连接助手") { action { model.setup() } }
        val match = button("查找快捷操作") { action { PublishedWorkflowMatchAction(this)() } }
        val coverage = text("")
        val results = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        val title = text("")
        val summary = text("")
        val parameterViews = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        val times = LinearLayout(activity).apply { orientation = LinearLayout.HORIZONTAL }
        // A time button changes minutes and then calls parametersEdited, which clears any stale
        // error or notice.
        listOf(1, 5, 15).forEach { value ->
            button("最多${value}分钟") { minutes = value; model.parametersEdited() }.also { timeButtons += it; times.addView(it) }
        }
        val devices = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        // The device boxes are built once from the initial targets and all start checked, matching
        // the model's starting target list.
        model.state.value.targets.forEach { target ->
            CheckBox(activity).apply {
                text = "云机 ${target.equipment}"; isChecked = true
                setOnCheckedChangeListener { _, on -> model.toggle(target, on) }
            }.also { targetChecks += it; devices.addView(it) }
        }
        val prepare = button("准备执行") { action { PublishedWorkflowPrepareAction(this)() } }
        val confirm = button("确认准备结果") { action { PublishedWorkflowConfirmAction(this)() } }
        // Reset runs synchronously, outside action, so it also works while no request is running.
        val reset = button("重新准备") { model.reset() }
        val schedule = button("设为定时操作") { action { model.schedule(activity) } }
        val start = button("开始执行") { action { model.start() } }
        val detail = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            listOf(title, summary, parameterViews, text("执行期限"), times, text("在哪些云机上执行"), devices, prepare, confirm, reset, schedule, start)
                .forEach(::addView)
        }
        listOf(status, message, setup, match, coverage, results, detail).forEach(layout::addView)
        style.prepare(layout)
        val created = style.dialog().setTitle("快捷操作").setView(ScrollView(activity).apply { addView(layout) })
            .setNegativeButton("返回", null).create()
        // Dismissal, including the Back button, detaches from the owner and cancels the scope,
        // which ends the collector and any running step.
        created.setOnDismissListener {
            owner.detach(this)
            scope.cancel()
        }
        created.show()
        // Parameter values stay out of screenshots and the recents view.
        created.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // The collector gets every view it updates, because the dialog builds them only here.
        scope.launch {
            model.state.collect(
                PublishedWorkflowSnapshotCollector(
                    this@RuntimePublishedWorkflowDialog, created, setup, match, status, coverage, results, detail,
                    parameterViews, prepare, confirm, reset, schedule, start, title, summary,
                ),
            )
        }
        // Connecting starts at once. A second setup does nothing if a session is already stored.
        action { model.setup() }
        return created
    }
}

/**
 * 快捷操作的状态：会话、描述、匹配结果、选定的定义、待确认 / 已完成的准备与已启动的记录 id。
 * 同一时间只跑一个请求；准备结果未确认时保留原请求，confirmPreparation 以同一请求 id 重试。
 */
class RuntimePublishedWorkflowModel(private val owner: RuntimeTaskOwner, targets: List<RuntimeCreateTarget>) {
    /**
     * The starting snapshot holds at most 32 targets. all keeps the same 32 so toggle can rebuild
     * the list in the original order.
     */
    private val mutable = MutableStateFlow(RuntimePublishedWorkflowSnapshot(targets = targets.take(32)))
    val state: StateFlow<RuntimePublishedWorkflowSnapshot> = mutable.asStateFlow()
    private val all = targets.take(32)

    private fun change(block: (RuntimePublishedWorkflowSnapshot) -> RuntimePublishedWorkflowSnapshot) {
        mutable.value = block(mutable.value)
    }

    /**
     * The block receives the snapshot taken before busy was set. A call that finds busy already
     * set, or the owner not current, returns without doing anything.
     */
    private suspend fun step(block: suspend (RuntimePublishedWorkflowSnapshot) -> Unit) {
        val snapshot = mutable.value
        if (snapshot.busy || !owner.current()) return
        change { it.copy(busy = true, error = null, notice = null) }
        try {
            block(snapshot)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Errors are stored as a message instead of being thrown, so the caller's coroutine
            // keeps running. The generic text covers exceptions that have no message.
            change { it.copy(error = error.message ?: "请求结果未确认，请稍后重试") }
        } finally {
            // Busy is cleared in finally, so cancellation or failure never leaves the dialog
            // stuck.
            change { it.copy(busy = false) }
        }
    }

    fun message(text: String) = change { it.copy(message = text.trim()) }

    /**
     * Rebuilds the list from all, keeping its order. With all [A,B,C] and targets [A,C], toggle(B,
     * true) gives [A,B,C], and toggle(A, false) then gives [B,C].
     */
    fun toggle(target: RuntimeCreateTarget, on: Boolean) = change { snapshot ->
        snapshot.copy(targets = all.filter { it == target && on || it != target && it in snapshot.targets })
    }

    /**
     * Only the first successful call creates a session. Later calls return early.
     */
    suspend fun setup() = step { snapshot ->
        if (snapshot.session != null) return@step
        val session = owner.api.ensureAccountSession()
        change { it.copy(session = session) }
    }

    suspend fun match() = step { snapshot ->
        val session = snapshot.session ?: return@step
        // Each match uses a new request id and a deadline 60 seconds ahead. The reply must echo
        // the same id.
        val input = RuntimeWorkflowMatchInput(UUID.randomUUID().toString(), snapshot.message, System.currentTimeMillis() + 60_000L)
        val matches = owner.api.workflowMatch(session, input)
        protocol(matches.requestId == input.requestId)
        // A new match clears the chosen definition and any pending or prepared result, so a
        // preparation never outlives its match.
        change { it.copy(matches = matches, definition = null, pending = null, prepared = null) }
    }

    suspend fun select(candidate: RuntimeWorkflowCandidate) = step { snapshot ->
        val session = snapshot.session ?: return@step
        // The release is fetched again and must carry the candidate's release id before its
        // definition is loaded.
        val release = owner.api.workflowRelease(session, candidate.release)
        protocol(release.releaseId == candidate.release.releaseId)
        val definition = owner.api.workflowDefinition(session, release)
        change { it.copy(definition = definition, pending = null, prepared = null) }
    }

    fun parametersEdited() = change { it.copy(error = null, notice = null) }

    suspend fun prepare(parameters: Map<String, String>, minutes: Int) = step { snapshot ->
        val session = snapshot.session ?: return@step
        val definition = snapshot.definition ?: return@step
        // The parameter names must match the definition's exactly, and at least one target must be
        // chosen.
        protocol(parameters.keys == definition.parameters.keys && snapshot.targets.isNotEmpty())
        // The deadline is now plus minutes times 60000 ms. Five minutes gives 300000 ms ahead.
        val pending = RuntimeWorkflowPrepare(
            definition.release, UUID.randomUUID().toString(), snapshot.targets.map { it.equipment }, parameters,
            System.currentTimeMillis() + minutes * 60_000L,
        )
        // The pending request is stored before it is sent. If the reply is lost, it stays in place
        // and confirmPreparation resends it with the same request id.
        change { it.copy(pending = pending) }
        finishPrepare(session, pending)
    }

    /**
     * Resends only the stored pending request. Without a session or pending request, it does
     * nothing.
     */
    suspend fun confirmPreparation() = step { snapshot ->
        finishPrepare(snapshot.session ?: return@step, snapshot.pending ?: return@step)
    }

    private suspend fun finishPrepare(session: String, pending: RuntimeWorkflowPrepare) {
        val control = owner.api.workflowPrepare(session, pending)
        // The prepared control must echo the pending equipment list and deadline before it
        // replaces the pending request.
        protocol(control.start.equipmentIds == pending.equipment && control.start.deadlineMs == pending.deadlineMs)
        change { it.copy(pending = null, prepared = control, notice = "已准备好，可以开始执行。") }
    }

    /**
     * Reset clears the preparation but keeps the match, the definition and the selected targets.
     */
    fun reset() = change { it.copy(pending = null, prepared = null, error = null, notice = null) }

    suspend fun start() = step { snapshot ->
        val session = snapshot.session ?: return@step
        val control = snapshot.prepared ?: return@step
        // A null id from the task model means the run did not start. The notice then points the
        // user to the operation records.
        val id = owner.model.startPreparedWorkflow(session, control, snapshot.definition?.title ?: "快捷操作")
        change { it.copy(startedId = id, notice = if (id == null) "未启动，请检查操作记录。" else null) }
    }

    suspend fun schedule(activity: Activity) = step { snapshot ->
        val session = snapshot.session ?: return@step
        // Scheduling needs a prepared result that carries a scheduleSource, and sends the
        // currently selected equipment with it.
        val source = snapshot.prepared?.scheduleSource ?: return@step
        RuntimeSchedulesActivity.openWorkflow(
            activity, owner,
            RuntimeScheduleWorkflowSource(session, snapshot.definition?.title ?: "快捷操作", source, snapshot.targets.map { it.equipment }),
        )
    }
}
