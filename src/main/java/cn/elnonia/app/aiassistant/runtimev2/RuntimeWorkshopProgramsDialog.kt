/*
 * Walks a user through an Android dialog that turns one recording into a frozen program, prepares
 * and starts a trial run on chosen cloud devices, tracks per-device progress, and can resume after
 * a confirmed stop or publish the finished result. Each user action runs through operation(),
 * which allows one suspend call at a time on a main-thread scope, guarded by busy and live().
 * render() then recomputes every control's enabled and visible state from the shared fields
 * program, pending, prepared, pendingResume, stopIntent, complete and release. save() writes the
 * session, frozen program, prepared start, release and stop intent to a per-user cache document,
 * and show() reads them back through restore(). A three-second polling loop and a collector of
 * owner.model.state keep progress and task records current, and request ids are kept across
 * retries so a repeated call sends the same id.
 */
package cn.elnonia.app.aiassistant.runtimev2

import android.app.Activity
import android.app.AlertDialog
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject

import java.text.DateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.UUID

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * targets becomes one checkbox per device; owner supplies api, model and identity, and the dialog
 * dismisses itself once owner.current() turns false.
 */
class RuntimeWorkshopProgramsDialog(
    private val activity: Activity,
    internal val owner: RuntimeTaskOwner,
    private val targets: List<RuntimeCreateTarget>
) {
    /**
     * SupervisorJob keeps one failing launch from cancelling the polling loop and the state
     * collector; Main.immediate lets coroutines touch views directly, and the dismiss listener
     * cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Keyed by the owner's user id, so each account reads and writes its own recovery record.
     */
    private val document = RuntimeAndroidCache.document(RuntimeCacheScope("https://assistant.example", owner.identity.userId), "workshop-program")
    private lateinit var read: Button
    private lateinit var recordings: LinearLayout
    private lateinit var more: Button
    private lateinit var freeze: Button
    private lateinit var parameterViews: LinearLayout
    private lateinit var duration: Spinner
    private lateinit var prepare: Button
    private lateinit var start: Button
    private lateinit var reset: Button
    private lateinit var another: Button
    private lateinit var chooseAnother: Button
    private lateinit var stop: Button
    private lateinit var taskState: TextView
    private lateinit var progress: TextView
    private lateinit var publish: Button
    private lateinit var pageConfirmed: CheckBox
    private lateinit var resume: Button
    internal lateinit var state: TextView
    private lateinit var details: TextView
    /**
     * Run length used for deadlines; the spinner maps positions 0, 1 and 2 to 10, 60 and 720, and
     * 60 matches its initial selection of 1.
     */
    private var minutes = 60
    /**
     * Set false on dismiss; live() combines it with owner.current() so late results are dropped.
     */
    private var alive = true
    /**
     * True while an operation() body runs; render() disables most controls while it is set.
     */
    internal var busy = false
    private var stopping = false
    /**
     * True only when the last progress read was non-empty and every device reported complete;
     * enables publish and hides resume.
     */
    private var complete = false
    /**
     * Persisted by save(); while set, start stays disabled and hidden, and startRun refuses.
     */
    private var stopIntent = false
    /**
     * Cleared by a failed save or an unreadable or invalid stored record; startRun and the start
     * button require it.
     */
    private var storageGood = true
    internal var session: String? = null
    /**
     * Next-page token from programSources; null hides and disables the more button.
     */
    private var cursor: String? = null
    private var selectedRecording: String? = null
    /**
     * Reused on every retry of freezeSource until another recording is picked, so a failed create
     * is retried with the same id.
     */
    private var freezeRequest: String? = null
    private var frozenSource: RuntimeProgramSource? = null
    private var program: RuntimeProgram? = null
    internal var prepared: RuntimeProgramStart? = null
    private var pendingResume: Resume? = null
    /**
     * Parameter inputs keyed by parameter name in display order; their text is wiped after a
     * successful prepare and on dismiss.
     */
    private val fields = LinkedHashMap<String, EditText>()
    /**
     * Keyed by equipment id, so two targets with the same equipment would share one entry.
     */
    private val checks = LinkedHashMap<String, CheckBox>()
    /**
     * Prepare request built but not yet accepted; keeping it means a retry after a failure resends
     * the same request id, targets, parameters and deadline.
     */
    internal var pending: Prepare? = null
    /**
     * Set once a publication succeeds; a non-null value disables publish.
     */
    internal var release: String? = null

    private fun column() = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }

    private fun text(value: String) = TextView(activity).apply {
        text = value
        textSize = 14f
        setTextColor(RuntimeAssistantStyle(activity).ink)
        setPadding(0, 12, 0, 12)
    }

    private fun button(value: String, action: () -> Unit) = RuntimeAssistantStyle(activity)
        .button(value, action = action)
        .also {
            it.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = RuntimeAssistantStyle(activity).dp(8) }
        }

    /**
     * Checked after every suspend call so results are not applied to a dismissed or superseded
     * dialog.
     */
    internal fun live() = alive && owner.current()

    // Password-style single line without suggestions, state saving or autofill.
    private fun edit() = EditText(activity).apply {
        isSaveEnabled = false
        // Caps each parameter value at 4,096 characters.
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(4_096))
        inputType = InputType.TYPE_CLASS_TEXT or
            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or
            InputType.TYPE_TEXT_VARIATION_PASSWORD
        isSingleLine = true
        importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
    }

    /**
     * A tap while busy or not live is dropped, not queued. Protocol failures show a message; other
     * exceptions are swallowed, leaving state such as pending in place for a retry. Cancellation
     * is rethrown, and the finally block resets busy only while the coroutine is still active, so
     * nothing renders after the scope is cancelled.
     */
    private fun operation(action: suspend () -> Unit) {
        if (busy || !live()) return
        busy = true
        render()
        scope.launch {
            try { action() }
            catch (protocolFailure: RuntimeProtocolException) {
                if (live()) state.text = "请求未被执行或结果未通过校验，请刷新后再继续；不会自动开始试运行。"
            }
            catch (cancelled: CancellationException) { throw cancelled }
            catch (failure: Exception) {}
            finally {
                if (isActive) {
                    busy = false
                    render()
                }
            }
        }
    }

    /**
     * Requires a current owner with workshop enabled; attach here is paired with detach in the
     * dismiss listener.
     */
    fun show(): AlertDialog = run {
        check(owner.current() && RuntimeTaskOwner.workshopEnabled())
        owner.attach(this)
        val layout = column().apply { setPadding(24, 0, 24, 24) }
        layout.addView(text("选择一段录制，检查内容并试运行，确认完成后就能保存为快捷操作。"))
        state = text("")
        layout.addView(state)
        details = text("")
        layout.addView(details)
        read = button("选择我的录制") { operation { readSources(false) } }
        layout.addView(read)
        recordings = column()
        layout.addView(recordings)
        more = button("更多录制") { operation { readSources(true) } }
        layout.addView(more)
        freeze = button("使用这段录制") { operation { freezeSource() } }
        layout.addView(freeze)
        parameterViews = column()
        layout.addView(parameterViews)

        layout.addView(text("在哪些云机上运行"))
        targets.forEach { target ->
            layout.addView(CheckBox(activity).apply {
                text = "云机 ${target.equipment}"
                isChecked = true
                // Toggling re-renders so prepare is enabled only while at least one device is
                // checked.
                setOnCheckedChangeListener { _, _ -> render() }
                checks[target.equipment] = this
            })
        }
        if (targets.isEmpty()) {
            layout.addView(text("请返回页加载并选择设备；读取录制不需要虚绑定设备。"))
        }

        layout.addView(text("这次最长运行多久"))
        duration = Spinner(activity).apply {
            adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, listOf("10分钟", "1小时（默认）", "12小时"))
            setSelection(1)
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Example: picking the third entry (position 2) sets minutes to 720, so a
                    // later deadline is now plus 43,200,000 ms.
                    minutes = listOf(10, 60, 720)[position]
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
        layout.addView(duration)
        prepare = button("检查内容并准备") { operation { prepareRun() } }
        layout.addView(prepare)
        reset = button("修改尚未开始的内容") {
            // Acts only when nothing is prepared or a resume is pending; it drops the unsent
            // requests so the next prepare or resume creates a new request id, and leaves prepared
            // untouched.
            if (!busy && (prepared == null || pendingResume != null)) {
                pending = null
                pendingResume = null
                fields.values.forEach { it.setText("") }
                state.text = "未启动的准备已放弃；下次准备使用新请求，原运行不会自动启动。"
                render()
            }
        }
        layout.addView(reset)
        start = button("开始试运行") {
            // The confirmation shows recording, segment count, devices and deadline before
            // startRun is launched.
            val forward = prepared ?: return@button
            RuntimeAssistantStyle(activity).dialog()
                .setTitle("确认完整运行")
                .setMessage("录制 ${program?.recording}，${program?.segments} 段，云机 ${forward.equipmentIds.joinToString("、")}。\n截止：${date(forward.deadlineMs)}\n仅提交这一个已冻结的运行。人工可随时操作或主动停止操作。")
                .setNegativeButton("返回", null)
                .setPositiveButton("开始执行") { _, _ -> operation { startRun() } }
                .show()
        }
        layout.addView(start)
        stop = button("停止这次操作") { requestStop() }
        layout.addView(stop)
        taskState = text("")
        layout.addView(taskState)
        progress = text("")
        layout.addView(progress)
        publish = button("检查结果并保存快捷操作") {
            // Publishes only with a prepared start, a session and a verified complete run; the
            // release id is saved so it survives reopening.
            operation {
                val value = prepared ?: return@operation
                val sid = session ?: return@operation
                if (!complete) return@operation
                val publication = owner.model.publishProgram(sid, value)
                if (!live()) return@operation
                release = publication.releaseId
                save()
                state.text = "已创建结果，默认禁用；请核实 Markdown 后按需手动启用。"
            }
        }
        layout.addView(publish)
        layout.addView(text("断点只继承已核验的完整段；当前段须有安全断点，未知动作不会自动重复。先确认原停止并核对云机当前页面。"))
        pageConfirmed = CheckBox(activity).apply {
            text = "已核对云机当前页面"
            setOnCheckedChangeListener { _, _ -> render() }
        }
        layout.addView(pageConfirmed)
        resume = button("检查能否继续未完成的步骤") { operation { resumeRun() } }
        layout.addView(resume)
        another = button("再运行一次") {
            // Allowed only once the current run's record is settled; it clears the run state but
            // keeps the frozen program and release, so a new run of the same program can be
            // prepared.
            if (busy) return@button
            val task = record()
            if (task == null || !runtimeSettled(task)) return@button
            prepared = null
            pending = null
            pendingResume = null
            pageConfirmed.isChecked = false
            complete = false
            stopping = false
            stopIntent = false
            progress.text = ""
            state.text = "可选择目标并准备新的运行；原任务历史保留。"
            save()
            render()
        }
        layout.addView(another)
        chooseAnother = button("换一段录制") {
            // When anything is prepared or pending, the run record must be settled first;
            // everything is then cleared, and save() with no program clears the stored record.
            if (busy) return@button
            if (prepared != null || pending != null) {
                val task = record()
                if (task == null || !runtimeSettled(task)) return@button
            }
            program = null
            prepared = null
            pending = null
            pendingResume = null
            pageConfirmed.isChecked = false
            release = null
            selectedRecording = null
            freezeRequest = null
            frozenSource = null
            stopIntent = false
            complete = false
            fields.values.forEach { it.setText("") }
            fields.clear()
            parameterViews.removeAllViews()
            details.text = ""
            progress.text = ""
            recordings.removeAllViews()
            cursor = null
            save()
            render()
        }
        layout.addView(chooseAnother)

        RuntimeAssistantStyle(activity).prepare(layout)
        val dialog = RuntimeAssistantStyle(activity).dialog()
            .setTitle("从录制创建快捷操作")
            .setView(ScrollView(activity).apply { addView(layout) })
            .setNegativeButton("返回快捷操作", null)
            .create()
        // Dismissal wipes parameter text and the pending request, which holds parameter values,
        // detaches from the owner and cancels the scope, ending polling and collection.
        dialog.setOnDismissListener {
            alive = false
            fields.values.forEach { editText -> editText.setText("") }
            pending = null
            owner.detach(this)
            scope.cancel()
        }
        dialog.show()
        // Set after show() so the window exists; FLAG_SECURE keeps the dialog out of screenshots
        // and recents.
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Restoring runs through operation() so controls stay disabled while the stored record is
        // read.
        operation { restore() }
        scope.launch {
            owner.model.state.collect(ProgramsDialogSnapshotCollector(this@RuntimeWorkshopProgramsDialog))
        }
        // Poll the progress every three seconds while the dialog is live.
        scope.launch {
            while (true) {
                if (!live()) {
                    // Dismissing here triggers the dismiss listener, which also sets alive to
                    // false.
                    if (alive) dialog.dismiss()
                    return@launch
                }
                try {
                    refresh()
                } catch (e: Exception) {
                    // A failed progress read never counts as completion; complete keeps its last
                    // value.
                    if (live() && prepared != null) progress.text = "完整证明暂未读到，不能据此认定整体完成。"
                    if (live()) render()
                }
                delay(3_000)
            }
        }
        render()
        dialog
    }

    /**
     * Caches the account session; when the dialog is no longer live the acquired id is returned
     * but not stored.
     */
    private suspend fun boundSession(): String {
        session?.let { return it }
        val acquired = owner.api.ensureAccountSession()
        if (live()) session = acquired
        return acquired
    }

    /**
     * next=false asks for the first page with a null cursor; each page replaces the shown list
     * rather than appending to it.
     */
    internal suspend fun readSources(next: Boolean) {
        val page = owner.api.programSources(boundSession(), cursor.takeIf { next })
        if (!live()) return
        recordings.removeAllViews()
        cursor = page.cursor
        page.recordings.forEach { id ->
            recordings.addView(button("选择录制 $id") {
                // Ignored while busy or after a program is frozen; picking a recording clears
                // freezeRequest and frozenSource so the next freeze uses a fresh id and a fresh
                // source read.
                if (busy || program != null) return@button
                selectedRecording = id
                freezeRequest = null
                frozenSource = null
                state.text = "已选择录制 $id，尚未冻结或执行。"
                render()
            })
        }
        state.text = if (page.recordings.isEmpty()) "本页没有录制。"
        else "本页 ${page.recordings.size} 条录制${if (cursor != null) "，还有更多。" else "。"}"
    }

    internal suspend fun freezeSource() {
        val id = selectedRecording ?: return
        val sid = boundSession()
        // A source already read is reused on retry, so the hash sent to programCreate does not
        // change between attempts.
        val source = frozenSource ?: owner.api.programSource(sid, id)
        if (!live()) return
        if (source.blockers.isNotEmpty()) {
            // Shows at most the first 20 blockers and freezes nothing.
            state.text = "此录制仍有阻断项，未执行：\n${source.blockers.take(20).joinToString("\n")}"
            return
        }
        // Stored only after the blocker check, so a blocked source is read again on the next
        // attempt.
        frozenSource = source
        freezeRequest = freezeRequest ?: "program-create:${UUID.randomUUID()}"
        val created = owner.api.programCreate(sid, id, source.hash, requireNotNull(freezeRequest))
        if (!live()) return
        program = created
        showProgram()
        state.text = "完整来源已冻结，${source.nodes}个节点、${created.segments}段；填写参数和选择设备后可准备。"
        save()
    }

    /**
     * Rebuilds the parameter inputs from scratch and shows the first 12 characters of the source
     * hash; known note codes map to their own messages and any other code gets the last message.
     */
    private fun showProgram() {
        val current = program ?: return
        fields.values.forEach { it.setText("") }
        fields.clear()
        parameterViews.removeAllViews()
        details.text = "录制 ${current.recording} · 共 ${current.segments} 段\n固定来源 ${current.sourceHash.take(12)}\n" + current.notes.joinToString("\n") {
            when (it) {
                "LEGACY_CHECKPOINT_WITHOUT_TARGET_IS_METADATA" -> "原检查点没有目标规则，只保留标记，不新增页面检查。"
                "LEGACY_INACTIVE_SUCCESS_CRITERIA_IS_METADATA" -> "未启用的成功条件仅保留为元数据。"
                "LEGACY_RETRY_DEFAULT_IS_METADATA" -> "原默认重试字段仅保留为元数据。"
                "LEGACY_REQUIRED_OCR_TIMEOUT_NOW_FAILS_STEP" -> "原成功文字现在必须出现，超时会使该步骤失败。"
                "LEGACY_STEP_POLICY_IS_METADATA" -> "旧发布器未执行的逐步策略与循环作者参数保留在原来源中，不增加自动重试、复位或跳转。"
                else -> "未标记为检查点的原目标规则仅保留为元数据。"
            }
        }
        // Each parameter is a name-to-label pair; the label is shown and the input is stored under
        // the name.
        current.parameters.forEach { (name, label) ->
            parameterViews.addView(text(label))
            parameterViews.addView(edit().also { fields[name] = it })
        }
    }

    internal suspend fun prepareRun() {
        val current = program ?: return
        val sid = boundSession()
        // Built only when no request is pending. Example: with minutes = 60 the deadline is now
        // plus 3,600,000 ms.
        val request = pending ?: Prepare(
            "program-prepare:${UUID.randomUUID()}",
            checks.filterValues { it.isChecked }.keys.toList(),
            fields.mapValues { (_, text) -> text.text.toString() },
            System.currentTimeMillis() + minutes * 60_000L,
            release
        ).also {
            // protocol() requires between 1 and 32 checked devices; pending is set before the
            // network call so a failure keeps the same request for a retry.
            protocol(it.targets.size in 1..32)
            pending = it
            render()
        }
        val value = owner.api.programPrepare(
            sid,
            current,
            request.request,
            request.targets,
            request.parameters,
            request.deadline,
            request.release
        )
        if (!live()) return
        prepared = value
        pending = null
        // Parameter values are wiped from the screen once the server has accepted them.
        fields.values.forEach { it.setText("") }
        state.text = "准备已保存，尚未启动。截止：${date(value.deadlineMs)}"
        save()
    }

    /**
     * Kotlin binds && before ||, so this is a cancelled run, or an unknown-state run whose stop
     * proof is confirmed.
     */
    private fun stopConfirmed(): Boolean {
        val task = record() ?: return false
        return task.run?.state == RuntimeState.CANCELLED ||
            task.run?.state == RuntimeState.UNKNOWN && task.stopProof == RuntimeStopProof.CONFIRMED
    }

    internal suspend fun resumeRun() {
        val root = program ?: return
        val old = prepared ?: return
        val sid = session ?: return
        // Resume needs a confirmed stop, an incomplete run and the user's page check; the pending
        // resume request is reused on retry.
        protocol(stopConfirmed() && !complete && pageConfirmed.isChecked)
        val request = pendingResume ?: Resume(
            old, "program-resume:${UUID.randomUUID()}", System.currentTimeMillis() + minutes * 60_000L
        ).also { pendingResume = it }
        val next = owner.api.programResume(sid, root, request.source, request.request, request.deadline)
        if (!live()) return
        // The new start replaces the old one, so progress, stop intent and the page check restart
        // for the resumed run.
        prepared = next
        pendingResume = null
        pending = null
        stopIntent = false
        pageConfirmed.isChecked = false
        complete = false
        progress.text = ""
        state.text = "新的断点运行已准备，尚未启动；原任务历史和停止事实保留。截止：${date(next.deadlineMs)}"
        save()
    }

    internal suspend fun startRun() {
        val value = prepared ?: return
        val sid = session ?: return
        // A stop already requested or a deadline at or before now blocks the start.
        if (stopIntent || value.deadlineMs <= System.currentTimeMillis()) {
            state.text = "原准备已终止或过期，请核对原任务。"
            return
        }
        // Saved before submitting; if the save fails, nothing is started.
        save()
        if (!storageGood) return
        val task = record()
        // An existing record for this run is resumed instead of starting a second run;
        // startPreparedProgram returns null when nothing was accepted.
        val id = if (task != null) {
            owner.model.resume(task.id)
            task.id
        } else owner.model.startPreparedProgram(sid, value)
        if (live()) state.text = if (id == null) "未提交，请检查任务页的恢复存储或受理提示。"
        else "原任务请求已保存；关闭此页后仍可在任务列表终止。"
    }

    /**
     * Matches a record whose id or workshopTrialId equals the prepared runId; null when nothing is
     * prepared.
     */
    private fun record(): RuntimeTaskRecord? {
        val value = prepared ?: return null
        val id = value.runId
        return owner.model.state.value.records.firstOrNull { it.id == id || it.run?.workshopTrialId == id }
    }

    private fun requestStop() {
        val value = prepared ?: return
        session?.let {
            if (!live()) return
            // The intent is saved before the stop call, so restoreStored sends it again after the
            // dialog reopens.
            stopIntent = true
            state.text = "已请求停止原操作；等待停止事实。"
            save()
            owner.model.stopPreparedProgram(it, value)
            render()
        }
    }

    private suspend fun refresh() {
        val value = prepared ?: return
        val root = program ?: return
        val sid = session ?: return
        val list = owner.api.programProgress(sid, value, root.segments)
        if (!live()) return
        // Example: with two devices where only one is complete, complete becomes false; an empty
        // list is also false.
        complete = list.isNotEmpty() && list.all { it.complete }
        progress.text = list.joinToString("\n") {
            "云机 ${it.equipment}：已核验 ${it.completed}/${it.count} 段" +
                if (it.complete) "，完整执行已核验" else "，整体尚未完成"
        }
        render()
    }

    /**
     * With no program the stored record is cleared; otherwise exactly the five top-level keys that
     * restoreStored requires are written.
     */
    internal fun save() {
        try {
            val root = program
            if (root == null) {
                document.clear()
                return
            }
            val value = JsonObject()
            value.addProperty("session", session)
            value.add("program", JsonObject().apply {
                addProperty("protocol_version", "longxia.workshop-program.v1")
                addProperty("program_id", root.id)
                addProperty("recording_id", root.recording)
                addProperty("source_sha256", root.sourceHash)
                addProperty("manifest_sha256", root.manifest)
                addProperty("created_ms", root.createdMs)
                addProperty("segment_count", root.segments)
                add("parameters", JsonObject().apply {
                    root.parameters.forEach { (name, label) -> addProperty(name, label) }
                })
                add("compatibility_notes", JsonArray().apply {
                    root.notes.forEach { add(it) }
                })
            })
            // JsonNull when nothing is prepared; restoreStored maps it back to null.
            value.add("start", prepared?.json() ?: JsonNull.INSTANCE)
            value.addProperty("release", release)
            value.addProperty("stop_intent", stopIntent)
            document.write(value.toString())
            storageGood = true
        } catch (e: Exception) {
            storageGood = false
            state.text = "恢复信息保存失败，未启动新任务；原任务仍可终止。"
        }
    }

    /**
     * Any parse or validation failure leaves the dialog with no session, program or prepared start
     * and blocks starting.
     */
    private suspend fun restore() {
        try {
            restoreStored()
        } catch (e: Exception) {
            session = null
            program = null
            prepared = null
            release = null
            stopIntent = false
            storageGood = false
            state.text = "原恢复信息未通过校验，请先在任务历史核实；不会自动启动。"
        }
    }

    private suspend fun restoreStored() {
        val value = try {
            document.read()
        } catch (e: Exception) {
            storageGood = false
            state.text = "原恢复信息无法读取，请先在任务历史核实。"
            return
        }
        // A null read means nothing is stored, and the dialog stays in its fresh state.
        val stored = value ?: return
        val root = RuntimeJson.obj(RuntimeJson.parse(stored))
        // The stored object must have exactly these keys, no more and no fewer.
        protocol(root.keySet() == setOf("session", "program", "start", "release", "stop_intent"))
        session = runtimeId(RuntimeJson.string(RuntimeJson.field(root, "session")))
        program = RuntimeWorkshopProgramsJson.program(RuntimeJson.field(root, "program"))
        val startElement = RuntimeJson.field(root, "start")
        val restored = if (startElement.isJsonNull) null else RuntimeWorkshopProgramsJson.start(startElement)
        prepared = restored
        // A restored start must belong to the restored program, matching both its id and its
        // manifest.
        protocol(
            restored == null ||
                restored.programId == program!!.id && restored.manifest == program!!.manifest
        )
        val releaseElement = RuntimeJson.field(root, "release")
        release = if (releaseElement.isJsonNull) null else runtimeId(RuntimeJson.string(releaseElement))
        stopIntent = RuntimeJson.bool(RuntimeJson.field(root, "stop_intent"))
        showProgram()
        state.text = "已恢复原完整来源与运行引用，不会自动重新启动。"
        // A stored stop request is sent again after restoring.
        if (stopIntent && prepared != null) requestStop()
    }

    internal fun render() {
        // Returns until show() has created the views.
        if (!::read.isInitialized) return
        // Once any request is pending or prepared, device and parameter choices are locked.
        val active = busy || pending != null || pendingResume != null || prepared != null
        read.isEnabled = !busy && program == null
        more.isEnabled = !busy && cursor != null && program == null
        freeze.isEnabled = !busy && selectedRecording != null && program == null
        checks.values.forEach { it.isEnabled = !active }
        fields.values.forEach { it.isEnabled = !active }
        // The duration can change again only after a confirmed stop, and not while a resume is
        // pending.
        duration.isEnabled = !busy && (prepared == null && pending == null || stopConfirmed()) && pendingResume == null
        prepare.isEnabled = !busy && program != null && prepared == null && checks.any { it.value.isChecked }
        val prior = record()
        // Start needs no existing run record for this prepared start, so one prepared start is
        // submitted once.
        start.isEnabled = !busy && prepared != null && !stopIntent && prior?.run == null && storageGood
        reset.isEnabled = !busy && (prepared == null && pending != null || pendingResume != null)
        chooseAnother.isEnabled = !busy && (prepared == null && pending == null ||
            prior != null && runtimeSettled(prior))
        taskState.text = prior?.let { "这次操作：${runtimeConsumerState(it)}" } ?: ""
        stop.isEnabled = prepared != null && !stopping
        another.isEnabled = !busy && prior != null && runtimeSettled(prior) && pendingResume == null
        publish.isEnabled = !busy && complete && release == null
        resume.isEnabled = !busy && prepared != null && stopConfirmed() && !complete && pageConfirmed.isChecked
        pageConfirmed.isEnabled = !busy && stopConfirmed() && pendingResume == null
        read.visibility = if (program == null) View.VISIBLE else View.GONE
        recordings.visibility = if (program == null) View.VISIBLE else View.GONE
        more.visibility = if (program == null && cursor != null) View.VISIBLE else View.GONE
        freeze.visibility = if (program == null && selectedRecording != null) View.VISIBLE else View.GONE
        prepare.visibility = if (program != null && prepared == null) View.VISIBLE else View.GONE
        start.visibility = if (prepared != null && prior == null && !stopIntent) View.VISIBLE else View.GONE
        // Stop stays visible until the run's record is settled.
        stop.visibility = if (prepared != null && prior?.let(::runtimeSettled) != true) View.VISIBLE else View.GONE
        publish.visibility = if (complete || release != null) View.VISIBLE else View.GONE
        pageConfirmed.visibility = if (stopConfirmed() && !complete) View.VISIBLE else View.GONE
        resume.visibility = if (stopConfirmed() && !complete) View.VISIBLE else View.GONE
        reset.visibility = if (pending != null || pendingResume != null) View.VISIBLE else View.GONE
        val lookup = if (prior == null) null else record()
        another.visibility = if (lookup != null && runtimeSettled(lookup)) View.VISIBLE else View.GONE
    }

    /**
     * Formats epoch milliseconds in the device's default locale and time zone.
     */
    private fun date(value: Long) = DateFormat.getDateTimeInstance().format(Date(value))

    /**
     * request is the idempotency id, and deadline is in epoch milliseconds.
     */
    internal data class Prepare(
        val request: String,
        val targets: List<String>,
        val parameters: Map<String, String>,
        val deadline: Long,
        val release: String?
    ) {
        // Parameter values are kept out of the text form.
        override fun toString() = "ProgramPrepare[parameters=private]"
    }
    /**
     * source is the prepared start being continued; request and deadline are kept so a retry
     * resends the same values.
     */
    private data class Resume(val source: RuntimeProgramStart, val request: String, val deadline: Long)
}
