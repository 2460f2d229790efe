/*
 * Drives a floating assistant panel. It owns a RuntimeAssistantView and rebuilds the view's rows
 * from the task model's snapshot for one page at a time: chat, menu, targets, operations or
 * history. It turns typed input into a stop request, a schedule draft or a new task. activate()
 * attaches the panel to the shared owner, starts collecting model state, starts a half-second
 * ownership poll, and loads session history and the open device; close() undoes this. Device
 * choice lives in two sets: picking is edited on the targets page and copied into selected only on
 * confirm, and selected is what send() passes to the model.
 */
package cn.elnonia.app.aiassistant.runtimev2

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import cn.elnonia.app.R
import cn.elnonia.app.activity.CvmGalnoLixActivity
import cn.elnonia.app.aiassistant.AiInstanceContext
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ui is the scope every coroutine here is launched in, so cancelling it also ends the observers
 * and any work still pending; voice and collapse are handed straight to the view.
 */
class RuntimeFloatPanel(
    private val context: Context,
    private val ui: CoroutineScope,
    private val voice: () -> Unit,
    private val collapse: () -> Unit
) {
    /**
     * The equipment id inside target is the key stored in selected and picking; name is only used
     * for labels and is passed along with new tasks.
     */
    private data class Device(val target: RuntimeCreateTarget, val name: String)

    /**
     * Most entry points and coroutines check bound.current() before acting, so the panel goes
     * quiet once another owner or a login change takes over.
     */
    internal val bound = RuntimeTaskOwner.obtain()
    private val taskMediaViews = RuntimeTaskMediaViews(context, ui, bound)
    /**
     * Set before a start request is launched and reset in its finally block, so a second send
     * cannot start another task while one is in flight.
     */
    internal var submitting = false
    private var observer: Job? = null
    private var loginObserver: Job? = null
    private var session: String? = null
    internal var rendered: RuntimeTaskSnapshot? = null
    /**
     * Picks the branch render builds; any value other than menu, targets, operations or history
     * falls through to the chat branch.
     */
    private var page = "chat"
    private var devices = emptyList<Device>()
    /**
     * Makes the open-device lookup in activate run at most once per panel instance, even across
     * repeated activate calls.
     */
    private var currentDeviceLoaded = false
    /**
     * Linked sets keep insertion order and ignore duplicate ids; picking starts as a copy of
     * selected each time the picker opens, so leaving with Back keeps the old selection.
     */
    private val selected = linkedSetOf<String>()
    private val picking = linkedSetOf<String>()

    /**
     * The send callback reads input when tapped, so it always sends the latest typed text.
     */
    internal val surface = RuntimeAssistantView(
        context, collapse,
        { showHistory() }, voice,
        { send(input.text.toString()) }, { showMenu() }, { showTargets() }
    )
    val view: View = surface

    /**
     * Getters rather than stored values, so these always reflect the surface's current views.
     */
    private val input: EditText get() = surface.input
    private val rows get() = surface.rows

    var visible = false
        private set

    fun current() = bound.current()

    /**
     * Ignored once the panel has lost ownership; otherwise it puts the message in the input, moves
     * the cursor to the end and focuses it.
     */
    fun edit(message: String) {
        if (!bound.current()) return
        input.setText(message)
        input.setSelection(input.length())
        input.requestFocus()
    }

    /**
     * A null or blank message uses GONE rather than INVISIBLE, so the empty status line takes no
     * space.
     */
    internal fun status(message: String?) {
        surface.status.run {
            text = message.orEmpty()
            visibility = if (message.isNullOrBlank()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Each call appends below the previous one with full width and a bottom margin of gap dp, so
     * call order is screen order.
     */
    private fun section(view: View, gap: Int = 12) = rows.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { bottomMargin = surface.dp(gap) })
    private fun action(title: String, primary: Boolean = false, block: () -> Unit) = section(surface.button(title, primary, block))
    /**
     * The block runs only while the panel is current. Cancellation is rethrown so coroutine
     * cancellation still propagates. Any other failure becomes a connection notice, shown only if
     * the panel is still current.
     */
    private fun work(block: suspend () -> Unit) { ui.launch {
        try { if (bound.current()) block() } catch (error: CancellationException) { throw error } catch (_: Exception) { if (bound.current()) status("暂时连不上服务，云机上的操作可能仍在继续。你可以重连或停止。") }
    } }

    /**
     * Ids with no loaded device are skipped. For example, two selected ids with only one matching
     * device give that device's name, not a count of two; no matches give the default prompt.
     */
    private fun selectionLabel(): String {
        val names = selected.mapNotNull { identity -> devices.firstOrNull { it.target.equipment == identity }?.name }
        return when (names.size) { 0 -> "选择云机"; 1 -> names.first(); else -> "已选择 ${names.size} 台云机" }
    }

    /**
     * A second tap on the menu returns to chat.
     */
    internal fun showMenu() { page = if (page == "menu") "chat" else "menu"; render(bound.model.state.value) }
    internal fun showHistory() { page = "history"; render(bound.model.state.value) }

    private var continuationGoal: String? = null
    /**
     * goal is kept so it can be sent after the user confirms devices. The page renders at once,
     * and the device list is then fetched unless a fetch is already running.
     */
    private fun showTargets(goal: String? = null) {
        continuationGoal = goal; picking.clear(); picking.addAll(selected); page = "targets"; render(bound.model.state.value)
        if (loadingTargets) return
        loadingTargets = true
        work { try {
            // Runs the network call on the IO dispatcher to keep it off the main thread.
            val groups = withContext(Dispatchers.IO) { PmInfoApi(NetworkClient.client).findGroups(1, 20, 1) }
            if (!bound.current()) return@work
            // Pads are deduplicated by equipmentId, keeping the first occurrence. Any row whose
            // construction throws is dropped by runCatching, and blank names fall back to a label
            // built from the id. Names are capped at 160 characters.
            devices = groups.flatMap { it.userPads }.distinctBy { it.equipmentId }.mapNotNull { d -> runCatching { Device(RuntimeCreateTarget(d.equipmentId.toString(), d.padCode.orEmpty()), d.padName.takeUnless { it.isNullOrBlank() }?.take(160) ?: "云机 ${d.equipmentId}") }.getOrNull() }
            // Selections for devices missing from the fresh list are dropped, so the label and
            // send only use known devices.
            selected.retainAll(devices.map { it.target.equipment }.toSet())
            picking.retainAll(devices.map { it.target.equipment }.toSet())
        } finally { loadingTargets = false; if (bound.current()) render(bound.model.state.value) } }
    }

    private var loadingTargets = false

    /**
     * A record with a run opens that run's activity and returns; a record without one shows the
     * operations page instead.
     */
    private fun openDetail(row: RuntimeTaskRecord) {
        row.run?.let { RuntimeTasksActivity.openExisting(context, it.runId); return }
        page = "operations"; render(bound.model.state.value)
    }

    /**
     * Rebuilds every row from scratch on each call. Task cards register their images through
     * taskMediaViews.add between beginRender and endRender.
     */
    internal fun render(snapshot: RuntimeTaskSnapshot) {
        taskMediaViews.beginRender()
        rows.removeAllViews(); surface.showPage(page != "chat")
        // Non-chat pages get a card background and 12dp padding; chat has neither.
        rows.background = if (page == "chat") null else surface.shape(surface.color(R.color.runtime_card), 22)
        val p = if (page == "chat") 0 else surface.dp(12)
        rows.setPadding(p, p, p, p); surface.targetButton.text = selectionLabel()
        val done = setOf("ANSWER_PREPARED", "QUERY_PREPARED")
        val none = System.currentTimeMillis()
        // pendingAll holds every unsettled record. pending also drops old unconfirmed records,
        // judged against the current time, and records whose run code is prepared. For example,
        // three unsettled records, one old and one ANSWER_PREPARED, give pendingAll 3 and pending
        // 1.
        val pendingAll = snapshot.records.filter { !runtimeSettled(it) }
        val pending = pendingAll.filter { !runtimeIsOldUnconfirmed(it, none) && it.run?.code !in done }
        surface.showHistoryNotice(pendingAll.size)
        // Exactly one pending record gets a stop control named after its state and target count.
        // Otherwise a count label is shown (null when nothing is pending), and tapping the count
        // opens the operations page.
        if (pending.size == 1) {
            val row = pending.single(); surface.showStopControl("${runtimeConsumerState(row)}${if (row.targetNames.isEmpty()) " · 这次操作" else " · ${row.targetNames.size} 台云机"}") { bound.model.stop(row.id) }
        } else { surface.showStopControl(pending.takeIf { it.isNotEmpty() }?.let { "${it.size} 项操作待处理" }); surface.count.setOnClickListener { page = "operations"; render(bound.model.state.value) } }
        when (page) {
            "targets" -> {
                section(surface.label("要在哪些云机上操作？", 19f)); section(surface.label("选择只决定接下来发出的操作，已有操作不会改变。", 13f, surface.muted))
                if (loadingTargets) section(surface.label("正在读取云机…", 14f, surface.muted))
                if (devices.isEmpty() && !loadingTargets) {
                    section(surface.label("暂时没有可选云机，可以先回首页查看设备。账户查询仍可直接发送。", 14f, surface.muted)); action("回到对话") { page = "chat"; render(bound.model.state.value) }
                } else {
                    // With everything picked, this clears the picks; otherwise it picks the first
                    // 32 devices, the same cap the checkboxes enforce.
                    action(if (picking.size == devices.size) "取消全选" else "选择全部 ${devices.size} 台") {
                        if (picking.size == devices.size) picking.clear() else { picking.clear(); picking.addAll(devices.take(32).map { it.target.equipment }) }; render(bound.model.state.value)
                    }
                    devices.forEach { item ->
                        val box = CheckBox(context).apply { text = item.name; setTextColor(surface.ink); textSize = 15f; minHeight = surface.dp(48); isChecked = picking.contains(item.target.equipment) }
                        // Once 32 are picked, a new check is reverted. The revert fires this
                        // listener again with on false, and removing an id that was never added
                        // does nothing.
                        box.setOnCheckedChangeListener { _, on -> if (on) { if (picking.size >= 32) { box.isChecked = false; status("一次最多选择 32 台云机。") } else picking.add(item.target.equipment) } else picking.remove(item.target.equipment) }
                        section(box, 4)
                    }
                    action(if (continuationGoal == null) "使用所选云机" else "在所选云机上处理", true) {
                        // An empty pick list keeps the user on the page with a prompt.
                        if (picking.isEmpty()) { status("请先选择至少一台云机。"); return@action }
                        // The goal is cleared before sending, and sent after render so it uses the
                        // newly confirmed selection.
                        selected.clear(); selected.addAll(picking); page = "chat"; val goal = continuationGoal; continuationGoal = null
                        render(bound.model.state.value); goal?.let { send(it) }
                    }
                    // Discards changes to picking; selected stays as it was.
                    action("返回", false) { continuationGoal = null; page = "chat"; render(bound.model.state.value) }
                }
            }
            "menu" -> {
                section(surface.label("想安排点什么？", 19f))
                action("选择云机") { showTargets() }; action("定时操作") { RuntimeSchedulesActivity.open(context) }
                // The quick-operations entry appears only while the workshop feature is enabled.
                if (RuntimeTaskOwner.workshopEnabled()) action("快捷操作") { RuntimeTasksActivity.openTools(context) }
                action("最近对话") { RuntimeTasksActivity.openHistory(context) }; action("新对话与对话名称") { RuntimeTasksActivity.openSessions(context) }; action("帮助与使用记录") { RuntimeAssistantHelpActivity.open(context) }
                action("回到对话") { page = "chat"; render(bound.model.state.value) }
            }
            "operations" -> {
                section(surface.label("待处理的操作", 19f)); if (pendingAll.isEmpty()) section(surface.label("当前没有待处理的操作。", 14f, surface.muted))
                // Lists every unsettled record, newest first, including those left out of the stop
                // control.
                pendingAll.sortedByDescending { it.lastMs }.forEach { section(operationCard(it, snapshot)) }
                action("回到对话") { page = "chat"; render(bound.model.state.value) }
            }
            "history" -> {
                section(surface.label("操作记录", 16f)); if (pendingAll.isNotEmpty()) action("${pendingAll.size} 项操作待查看") { page = "operations"; render(bound.model.state.value) }
                action("当前对话") { page = "chat"; render(bound.model.state.value) }; action("以前的对话") { RuntimeTasksActivity.openHistory(context) }; action("新对话与对话名称") { RuntimeTasksActivity.openSessions(context) }
                // Shows the 20 most recent records; each label uses the first 70 characters of the
                // message, with fallbacks.
                snapshot.records.sortedByDescending { it.lastMs }.take(20).forEach { row -> action("${(row.displayMessage ?: row.run?.message ?: "云机操作").take(70)}\n${runtimeConsumerState(row)}") { openDetail(row) } }
            }
            else -> {
                // The cutoff is 30 × 60,000 = 1,800,000 ms before now.
                val cutoff = System.currentTimeMillis() - 30 * 60_000L
                // Keeps records that are not read-only history and belong to this session (checked
                // only when both session ids are known), that are not old unconfirmed, and that
                // are either unsettled or created after the cutoff. Sorting ascending then
                // takeLast(2) shows the two newest, older one first.
                val visible = snapshot.records.filter { !it.readOnlyHistory && (it.sessionId == null || session == null || it.sessionId == session) && !runtimeIsOldUnconfirmed(it, System.currentTimeMillis()) && (!runtimeSettled(it) || it.createdMs >= cutoff) }
                    .sortedBy { it.lastMs }.takeLast(2)
                if (visible.isEmpty()) section(surface.emptyState(), 0)
                visible.forEach { row ->
                    val kind = runtimeMessageKind(row)
                    // Operation and pending kinds use the compact task card; other kinds get a
                    // content card with the message and the last result summary, or a description
                    // when there is no result.
                    if (kind == RuntimeMessageKind.OPERATION || kind == RuntimeMessageKind.PENDING) section(operationCard(row, snapshot, true), 8) else {
                        val card = surface.contentCard()
                        card.addView(surface.label(row.displayMessage ?: row.run?.message ?: "云机操作", 14f).apply { setTypeface(null, Typeface.BOLD); maxLines = 2; ellipsize = TextUtils.TruncateAt.END })
                        val result = row.results.lastOrNull()
                        card.addView(surface.label(result?.summary ?: runtimeConsumerDescription(row), 13f, surface.muted).apply { maxLines = 6; ellipsize = TextUtils.TruncateAt.END; setTextIsSelectable(true) }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = surface.dp(4) })
                        if (row.run != null) card.addView(surface.button("查看完整结果") { openDetail(row) }.also { it.textSize = 12f; it.background = surface.ripple(surface.color(R.color.runtime_card), 16) })
                        // The device button appears only for a run that reports
                        // CLARIFICATION_REQUIRED. It carries the message as the goal, so
                        // confirming devices sends it again.
                        if (kind == RuntimeMessageKind.CLARIFICATION) { if (row.run?.code == "CLARIFICATION_REQUIRED") card.addView(surface.button("选择云机") { showTargets(row.displayMessage ?: row.run?.message.orEmpty()) }) }
                        section(card, 8)
                    }
                }
            }
        }
        taskMediaViews.endRender()
    }

    /**
     * The answer callback adopts the returned session on success, clears the input and scrolls to
     * the bottom once layout allows.
     */
    private fun operationCard(row: RuntimeTaskRecord, snapshot: RuntimeTaskSnapshot, compact: Boolean = false) = surface.taskCard(row, snapshot, RuntimeTaskOwner.newTasksEnabled(), { bound.model.stop(row.id) }, { work {
        val anchor = bound.model.answer(row)
        if (anchor != null && bound.current()) { session = anchor.sessionId ?: session; input.text.clear(); surface.scroll.post { surface.scroll.fullScroll(View.FOCUS_DOWN) } }
    } }, { work {
        // The result is shown as a status message, then the page rerenders so the card reflects
        // the change.
        val ok = bound.model.like(row)
        status(if (!ok) "这条操作暂时不能收藏。" else "已收藏常用操作。可稍后在快捷操作中复用。")
        render(bound.model.state.value)
    } }, { openDetail(row) }, { RuntimeProxyProductActivity.open(context, it) }, { image, state, fixed, ratio -> taskMediaViews.add(image, state, fixed, ratio) }, true, compact)

    /**
     * Clears views, draft, selection and devices, and disables the target, submit and voice
     * controls, so a stale panel cannot act for the new login.
     */
    internal fun clearForLoginChange() {
        taskMediaViews.clear(); rows.removeAllViews(); surface.showStopControl(); input.setText("")
        selected.clear(); picking.clear(); devices = emptyList(); surface.targetButton.text = "选择云机"; surface.targetButton.isEnabled = false; surface.allowSubmission(false); surface.voiceButton.isEnabled = false
        status("登录已变化，请重新打开助手")
    }

    /**
     * Earlier jobs are cancelled before new ones start, so calling activate again does not double
     * the collectors or the pollers. State is collected on Main.immediate, and rendered is cleared
     * before collection starts.
     */
    fun activate() {
        visible = true; rendered = null; bound.attach(this)
        observer?.cancel(); observer = ui.launch(Dispatchers.Main.immediate) { bound.model.state.collect(FloatPanelSnapshotCollector(this@RuntimeFloatPanel)) }
        // Poll until this panel loses ownership (login changed), then tear the panel down.
        loginObserver?.cancel(); loginObserver = ui.launch { while (isActive) { delay(500); if (!bound.current()) { clearForLoginChange(); observer?.cancel(); break } } }
        // Loads the current session and its history. Then, only once and only inside that
        // activity, it looks up the open equipment id among the pads and preselects it.
        work {
            session = bound.api.currentSession()
            session?.let { bound.model.history(it) }
            if (!currentDeviceLoaded && context is CvmGalnoLixActivity) {
                currentDeviceLoaded = true
                val id = AiInstanceContext.getCurrentOpenEquipmentId()
                val group = withContext(Dispatchers.IO) {
                    PmInfoApi(NetworkClient.client).findGroups(1, 20, 1)
                }.flatMap { it.userPads }.firstOrNull { it.equipmentId == id }
                group?.let {
                    val target = RuntimeCreateTarget(it.equipmentId.toString(), it.padCode.orEmpty())
                    val name = it.padName.takeUnless { value -> value.isNullOrBlank() }?.take(160) ?: "这台云机"
                    devices = listOf(Device(target, name)); selected += target.equipment
                }
            }
            if (bound.current()) render(bound.model.state.value)
        }
    }

    /**
     * Input is trimmed, and blank text or a non-current panel is ignored. Stop phrases are checked
     * first, then schedule drafts, and only then is a new task started.
     */
    fun send(message: String) {
        val text = message.trim(); if (text.isBlank() || !bound.current()) return
        if (runtimeIsStopMessage(text)) {
            val pending = bound.model.state.value.records.filter { !runtimeSettled(it) }
            when {
                // One pending record is stopped directly; none gives a notice; several open the
                // operations page so the user can choose.
                pending.size == 1 -> {
                    bound.model.stop(pending.single().id)
                    // The input is cleared only if it still holds this text, since send may be
                    // called with a goal that was never typed.
                    if (input.text.toString().trim() == text) input.setText("")
                }
                pending.isEmpty() -> status("当前没有待停止的操作。")
                else -> { page = "operations"; status("选择要停止的那次操作。"); render(bound.model.state.value) }
            }
            return
        }
        runtimeScheduleDraft(text)?.let {
            // The schedule editor receives the draft and the selected ids.
            RuntimeSchedulesActivity.open(context, it, selected.toList())
            if (input.text.toString().trim() == text) input.setText("")
            return
        }
        // Nothing starts while a send is in flight or while new tasks are disabled.
        if (submitting || !RuntimeTaskOwner.newTasksEnabled()) return
        submitting = true; surface.allowSubmission(false); page = "chat"
        work {
            try {
                // Only selected ids with a loaded device are used. The target is passed only when
                // exactly one device is chosen, and the deadline is now plus 30 minutes.
                val chosen = selected.mapNotNull { value -> devices.firstOrNull { it.target.equipment == value } }
                bound.model.start(text, chosen.map { it.target.equipment }, chosen.singleOrNull()?.target, System.currentTimeMillis() + 30 * 60_000L, chosen.map { it.name })?.let { id ->
                    session = bound.model.state.value.records.firstOrNull { it.id == id }?.sessionId ?: session
                    if (input.text.toString().trim() == text) input.setText(""); surface.scroll.post { surface.scroll.fullScroll(View.FOCUS_DOWN) }
                }
            } finally { submitting = false; val current = bound.model.state.value; surface.allowSubmission(bound.current() && RuntimeTaskOwner.newTasksEnabled() && current.ready && !current.storageProblem) }
        }
    }

    /**
     * Stops both observers and detaches from the owner. clearDraft set to false keeps the typed
     * text for the next open.
     */
    fun close(clearDraft: Boolean = true) {
        taskMediaViews.clear(); visible = false; bound.detach(this); observer?.cancel(); observer = null; loginObserver?.cancel(); loginObserver = null; if (clearDraft) input.setText("")
    }
}
