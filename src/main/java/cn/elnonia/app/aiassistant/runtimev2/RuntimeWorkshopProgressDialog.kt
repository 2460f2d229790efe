/*
 * Shows a dialog for one source workflow and one of its equipment. It reads that workflow's step
 * progress, prepares a continuation segment in an account session, and starts or resumes that
 * segment. show builds the views and runs restore before the first read, so a saved preparation is
 * reloaded before anything else. prepare creates a RuntimeWorkshopSuffix, saves it to the cache
 * document and asks the server for a control, and startRun needs that control. The fields pending,
 * prepared, destination, readable and busy are shared by every step, and render turns them into
 * which buttons are enabled.
 */
package cn.elnonia.app.aiassistant.runtimev2

import android.app.Activity
import android.app.AlertDialog
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView

import com.google.gson.JsonNull
import com.google.gson.JsonObject

import java.text.DateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Dialog for reviewing confirmed workshop steps and continuing an unfinished workflow. */
internal class RuntimeWorkshopProgressDialog(
    private val activity: Activity,
    internal val owner: RuntimeTaskOwner,
    private val sourceSession: String,
    private val source: RuntimeWorkflowControl,
    private val sourceRow: String,
) {
    /**
     * Runs on the main thread so suspended actions can update views directly; the dismiss listener
     * cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Holds the one saved preparation for this user. save writes it, restore reads it, and it is
     * cleared on reset or when restore finds a stale copy.
     */
    internal val document = RuntimeAndroidCache.document(RuntimeCacheScope("https://assistant.example", owner.identity.userId), "workshop-suffix")
    /**
     * Set to false on dismissal, so valid() stops late results from touching a closed dialog.
     */
    private var live = true
    /**
     * The last progress from read; prepare uses it only while no suffix is pending.
     */
    private var facts: RuntimeWorkshopProgress? = null
    /**
     * True only after restore accepted the stored document, or found none. A failed save or
     * restore sets it back to false, which disables prepare, start and reset.
     */
    private var readable = false
    /**
     * Once set, it fixes the equipment and duration, because the suffix already contains both.
     */
    internal var pending: RuntimeWorkshopSuffix? = null
    internal var prepared: RuntimeWorkflowControl? = null
    internal var destination: String? = null
    /**
     * Lets only one action run at a time.
     */
    private var busy = false

    internal fun valid(): Boolean = live && owner.current()

    private lateinit var status: TextView
    private lateinit var detail: TextView
    private lateinit var equipment: Spinner
    private lateinit var duration: Spinner
    private lateinit var read: Button
    private lateinit var page: CheckBox
    private lateinit var prepare: Button
    private lateinit var start: Button
    private lateinit var reset: Button
    private fun button(text: String, click: () -> Unit) =
        RuntimeAssistantStyle(activity).button(text) { click() }.apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = RuntimeAssistantStyle(activity).dp(8) }
        }
    /**
     * The padding is in raw pixels, not run through dp.
     */
    private fun text(value: String) = TextView(activity).apply {
        text = value
        textSize = 14f
        setTextColor(RuntimeAssistantStyle(activity).ink)
        setPadding(0, 12, 0, 12)
    }

    private lateinit var stopNew: Button
    /**
     * Ignores the click while another action runs or after dismissal. It marks busy and renders
     * first, so the buttons disable before the suspended work starts.
     */
    private fun action(block: suspend () -> Unit) {
        if (busy || !valid()) return
        busy = true; render()
        scope.launch {
            // Cancellation is rethrown so scope.cancel() still ends the coroutine. Any other
            // failure only shows a message and leaves pending and prepared as they were, so a
            // retry reuses the same request.
            try { block() } catch (error: CancellationException) { throw error } catch (_: Exception) {
                if (valid()) status.text = "请求未确认；原任务历史保持不变。准备丢失响应时请重试原准备，终止可单独操作。"
            } finally { busy = false; if (valid()) render() }
        }
    }

    /** Opens a workshop continuation dialog. */
    fun show(): AlertDialog {
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(24, 0, 24, 24)
            addView(text("查看已经确认的步骤；确认停止并检查云机画面后，才能尝试继续未完成的操作。"))
            status = text("").also { addView(it) }
            detail = text("").also { addView(it) }
            equipment = Spinner(activity).apply {
                adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, source.start.equipmentIds.map { "云机 $it" })
            }.also { addView(it) }
            read = button("刷新步骤进度") { action { read() } }.also { addView(it) }
            // This is not wrapped in action, so it still works while another action is busy.
            addView(button("停止这次操作") { owner.model.stop(sourceRow); status.text = "已请求原任务终止，请继续读取服务端停止资格。" })
        }
        duration = Spinner(activity).apply {
            adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, listOf("最多1分钟", "最多5分钟", "最多15分钟"))
            // Position 1 is the default and matches the 300_000 ms entry in prepare's
            // durationChoices.
            setSelection(1)
        }.also { content.addView(it) }
        page = CheckBox(activity).apply {
            text = "已核对所选云机当前页面"
            setOnCheckedChangeListener { _, _ -> render() }
        }.also { content.addView(it) }
        prepare = button("检查能否继续") { action { prepare() } }.also { content.addView(it) }
        // Asks for a second confirmation before startRun is queued.
        start = button("继续未完成的操作") { RuntimeAssistantStyle(activity).dialog().setTitle("继续未完成的操作").setMessage("将从已确认的步骤后继续，之前不确定的动作不会自动重做。请先核对云机画面。").setNegativeButton("返回", null).setPositiveButton("确认启动") { _, _ -> action { startRun() } }.show() }.also { content.addView(it) }
        // Does nothing without a destination. Like the stop button above, it skips action, so it
        // is usable while busy.
        stopNew = button("停止后续操作") { prepared?.let { owner.model.stopPreparedWorkflow(destination ?: return@button, it); status.text = "已独立请求终止新段；请在原任务列表核对实际停止结果。" } }.also { content.addView(it) }
        reset = button("放弃未启动准备，重新核对") { action {
            // Refuse to discard a preparation whose trial already has a task record.
            protocol(prepared?.start?.trialId?.let { trial -> owner.model.state.value.records.none { it.id == trial } } ?: true)
            // Unchecks the page box so the user must check the device screen again, and rereads
            // progress for the new preparation.
            document.clear(); pending = null; prepared = null; destination = null; page.isChecked = false; read(); status.text = "未启动准备已放弃，不会自动执行。"
        } }.also { content.addView(it) }
        RuntimeAssistantStyle(activity).prepare(content)
        val result = RuntimeAssistantStyle(activity).dialog()
            .setTitle("操作步骤")
            .setView(ScrollView(activity).apply { addView(content) })
            .setNegativeButton("返回", null).create()
        result.setOnDismissListener { live = false; scope.cancel() }
        result.show()
        // FLAG_SECURE keeps the window out of screenshots and screen recordings.
        result.window?.addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE)
        // restore runs first, so readable and pending are set before any progress is fetched, and
        // read runs only if the stored state checked out.
        action { restore(); if (readable) read() }
        render()
        return result
    }

    /**
     * The spinner position maps straight to equipmentIds, because the adapter was built from that
     * list in the same order.
     */
    private fun selected(): String = source.start.equipmentIds[equipment.selectedItemPosition]

    internal suspend fun read() {
        facts = owner.api.workflowProgress(sourceSession, source, selected())
        // The network call may outlast the dialog, so validity is checked again before views are
        // touched.
        if (!valid()) return
        // Indexes are shown from one, so index 0 prints as "1.". Entries whose gate blocked them
        // show a fixed note instead of their state.
        detail.text = "云机 ${facts!!.equipment} · ${facts!!.state} · 续行资格 ${facts!!.continuation}\n" + facts!!.entries.joinToString("\n") { "${it.index + 1}. ${it.node} · ${if (it.gateBlocked) "前置页面未通过，动作未执行" else it.state}" }
        render()
    }

    private suspend fun prepare() {
        // Repeats the checks render uses, since a click may arrive after the state has changed.
        protocol(page.isChecked && RuntimeTaskOwner.workshopEnabled() && readable)
        var suffix = pending
        if (suffix == null) {
            val progress = facts ?: return
            protocol(progress.equipment == selected() && progress.ready)
            destination = owner.api.ensureAccountSession()
            val durationChoices = listOf(60_000L, 300_000L, 900_000L)
            // The request id is random but is made only once. The deadline is now plus the chosen
            // duration; for example, position 2 gives now + 900_000 ms, or 15 minutes.
            suffix = RuntimeWorkshopSuffix(sourceSession, source, progress, "workshop-continue:${UUID.randomUUID()}", System.currentTimeMillis() + durationChoices[duration.selectedItemPosition])
            pending = suffix
            // The suffix is saved before the server call. If the response is lost, a retry reuses
            // the same request and deadline instead of making new ones.
            save()
        }
        val target = destination ?: return
        // A control that was already prepared is reused. A new one is saved right away so it
        // survives reopening the dialog.
        val control = prepared ?: owner.api.workflowSuffix(target, suffix).also { prepared = it; save() }
        // The lineage is sent on every prepare and start, not just once.
        owner.api.workflowSuffixLineage(target, suffix, control)
        status.text = "新段已准备但未启动；云机 ${control.start.equipmentIds.joinToString("、")}，截止 ${DateFormat.getDateTimeInstance().format(Date(control.start.deadlineMs))}"
    }

    private suspend fun startRun() {
        protocol(page.isChecked && RuntimeTaskOwner.workshopEnabled() && readable)
        val control = prepared ?: return
        val target = destination ?: return
        val suffix = pending ?: return
        // A preparation whose deadline has passed cannot be started.
        protocol(control.start.deadlineMs > System.currentTimeMillis())
        owner.api.workflowSuffixLineage(target, suffix, control)
        // Resume an existing record for the prepared trial instead of starting it again.
        val existing = owner.model.state.value.records.firstOrNull { it.id == control.start.trialId }
        // An existing record for the trial is resumed. Otherwise the run is labelled with the last
        // 12 characters of the source trial id, or all of it if shorter.
        val id = existing?.id?.also { owner.model.resume(it) } ?: owner.model.startPreparedWorkflow(target, control, "安全续行：${source.start.trialId.takeLast(12)}")
        status.text = if (id == null) "未启动，请核对原任务页。" else "新段原请求已保存，请在原任务列表查看进度或终止。"
    }

    private fun save() {
        val value = pending ?: return
        // A write failure clears readable and rethrows, so action shows its failure message and
        // start stays disabled.
        try { document.write(JsonObject().apply { addProperty("destination", destination); add("source", source.json()); add("progress", value.progress.json()); addProperty("request", value.request); addProperty("deadline", value.deadline); add("prepared", prepared?.json() ?: JsonNull.INSTANCE) }.toString()) } catch (error: Exception) { readable = false; throw error }
    }

    private fun restore() {
        try {
            // No saved document means nothing to restore, so the dialog is usable right away.
            val raw = document.read() ?: run { readable = true; return }
            val root = RuntimeJson.obj(RuntimeJson.parse(raw))
            // The key set must match exactly the six keys save writes; anything else lands in the
            // catch below.
            protocol(root.keySet() == setOf("destination", "source", "progress", "request", "deadline", "prepared"))
            val storedSource = RuntimeWorkshopJson.control(RuntimeJson.field(root, "source"))
            val preparedElement = RuntimeJson.field(root, "prepared")
            val storedPrepared = if (preparedElement.isJsonNull) null else RuntimeWorkshopJson.control(preparedElement)
            if (storedSource.json() != source.json()) {
                // A document for another source is dropped only if its prepared trial already has
                // a run record. Otherwise restore fails and blocks new runs.
                protocol(storedPrepared != null && owner.model.state.value.records.any { it.run?.workshopTrialId == storedPrepared.start.trialId })
                document.clear(); readable = true; return
            }
            val equipmentId = RuntimeJson.string(RuntimeJson.field(RuntimeJson.obj(RuntimeJson.field(root, "progress")), "equipment_id"))
            val index = source.start.equipmentIds.indexOf(equipmentId)
            // The saved equipment must still be one of the source's equipment; the spinner is then
            // moved to it.
            protocol(index >= 0); equipment.setSelection(index)
            val progress = RuntimeWorkshopProgressJson.progress(RuntimeJson.field(root, "progress"), source, equipmentId)
            destination = runtimeId(RuntimeJson.string(RuntimeJson.field(root, "destination")))
            val suffix = RuntimeWorkshopSuffix(sourceSession, source, progress, RuntimeJson.string(RuntimeJson.field(root, "request")), RuntimeJson.long(RuntimeJson.field(root, "deadline"), 1))
            pending = suffix
            // A stored control must match the source draft, revision and hash. It must also have a
            // different trial id, the saved deadline, and exactly the saved equipment.
            protocol(storedPrepared == null || (storedPrepared.draftId == source.draftId && storedPrepared.start.revision == source.start.revision && storedPrepared.start.draftHash == source.start.draftHash && storedPrepared.start.trialId != source.start.trialId && storedPrepared.start.deadlineMs == suffix.deadline && storedPrepared.start.equipmentIds == listOf(equipmentId)))
            prepared = storedPrepared; readable = true
            status.text = "已恢复原准备引用，不会自动启动；请重新核对当前页面。"
        } catch (_: Exception) { readable = false; status.text = "原准备恢复信息不能核实，请保留原任务历史并核对；禁止新建执行。" }
    }

    /** Enables each control according to the current progress and preparation state. */
    internal fun render() {
        // render can be called before show has built the views; until then it does nothing.
        if (!::start.isInitialized) return
        val locked = pending != null
        equipment.isEnabled = !busy && !locked; duration.isEnabled = !busy && !locked; read.isEnabled = !busy; page.isEnabled = !busy
        // Before a suffix exists, prepare needs ready progress for the selected equipment. After
        // that, only the page check and the stored state matter.
        prepare.isEnabled = !busy && readable && RuntimeTaskOwner.workshopEnabled() && page.isChecked && if (pending == null) facts?.ready == true && facts!!.equipment == selected() else true
        start.isEnabled = !busy && readable && prepared != null && page.isChecked && RuntimeTaskOwner.workshopEnabled()
        // Ignores busy so a prepared segment can always be stopped.
        stopNew.isEnabled = prepared != null && destination != null
        // Reset stays disabled once the prepared trial has a task record.
        reset.isEnabled = !busy && readable && pending != null && prepared?.start?.trialId?.let { trial -> owner.model.state.value.records.none { it.id == trial } } != false
    }
}
