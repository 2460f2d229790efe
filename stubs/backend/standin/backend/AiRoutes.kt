// Stand-in backend: the AI BFF and assistant servers. The real BFF runs a language model that reads the user's words
// and commands cloud phones, and the real BIZ server dispatches workflows to the phones. Here the chat "model" only
// restates the question and points at the user's own workflows that it names, and a task advances one step every
// STEP_MS while its phone is on. Shared with the workshop area (WorkshopRoutes): the workflow store
// ([AiState.addWorkflow], [AiState.workflows]) and the task, queue, queue-template and schedule calls, all here.
package standin.backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse

/** The AI area's state: workflows, chat sessions, QA records, tasks, queues, queue templates and schedules. */
class AiState(private val backend: BackendState) {
    /** A workflow of [ownerId]; its [steps] run in order on a phone. A [draft] runs once its orchestration is done (else WORKFLOW_NOT_READY). */
    class Workflow(
        val id: Long, val ownerId: String, var name: String, var steps: List<String>, var draft: Boolean = false,
        var gamePkg: String? = null, var description: String? = null, val fields: MutableMap<String, Any?> = mutableMapOf(),
    )

    class ChatSession(val sessionId: String, val userId: String, val equipmentId: String?, val padCode: String?) {
        /** An archived session answers SESSION_ARCHIVED; the app then opens a new one. */
        var archived = false
        /** Question and reply text of each turn. */
        val turns = mutableListOf<Pair<String, String>>()
    }

    /** One workflow run on one phone; [events] are what the progress call hands out. */
    class Task(val taskId: Long, val userId: String, val workflow: Workflow, val phone: BackendState.Phone, val queueId: Long, val source: String) {
        var status = "queued"
        var doneSteps = 0
        /** The workflow's steps when the run started: a later edit of the workflow leaves this run's count. */
        var steps = workflow.steps
        var stepStartMs = 0L
        var startedMs: Long? = null
        var endedMs: Long? = null
        var error: String? = null
        val events = mutableListOf<Map<String, Any?>>()
        val terminal: Boolean get() = status in TERMINAL
    }

    /** Workflows run one after another on each phone; after a failure the phone's rest is dropped unless "continue". */
    class Queue(val queueId: Long, val userId: String, val name: String, val onStepFailure: String, var scheduledAtMs: Long?, val workflows: List<Workflow>) {
        var paused = false
        var cancelled = false
        val tasks = mutableListOf<Task>()
    }

    class Template(val id: Long, val userId: String, var name: String, var workflowIds: List<Long>, var onStepFailure: String)

    class Schedule(val id: Long, val userId: String, val workflow: Workflow, val phones: List<BackendState.Phone>, val daily: Boolean,
        var nextFireMs: Long?, val conflictStrategy: String)

    val workflows = mutableListOf<Workflow>()
    val sessions = LinkedHashMap<String, ChatSession>()
    /** QA records (ai/qa/save bodies) by qa id, and the feedback given on them. */
    val qa = LinkedHashMap<String, Map<String, Any?>>()
    val feedback = mutableListOf<Map<String, Any?>>()
    val tasks = LinkedHashMap<Long, Task>()
    val queues = LinkedHashMap<Long, Queue>()
    val templates = LinkedHashMap<Long, Template>()
    val schedules = mutableListOf<Schedule>()

    @Synchronized
    fun addWorkflow(user: BackendState.User, name: String, steps: List<String>, draft: Boolean = false): Workflow =
        Workflow(backend.nextId().toLong(), user.userId, name, steps, draft).also { workflows += it }

    @Synchronized
    fun workflow(user: BackendState.User, id: Long?): Workflow? = workflows.firstOrNull { it.id == id && it.ownerId == user.userId }

    /** A workflow [user] may run: one of theirs, or a preset they subscribed to in the workshop (WorkshopRoutes). */
    fun runnable(user: BackendState.User, id: Long?): Workflow? {
        val subscribed = backend.workshop.let { ws -> synchronized(ws) { ws.subscriptions[user.userId]?.containsKey(id) == true } }
        return synchronized(this) { workflows.firstOrNull { it.id == id && (it.ownerId == user.userId || subscribed) } }
    }

    /** The user's runnable workflows whose name [text] mentions, longest name first. */
    @Synchronized
    fun named(user: BackendState.User, text: String): List<Workflow> =
        workflows.filter { it.ownerId == user.userId && !it.draft && it.name.isNotBlank() && text.contains(it.name, ignoreCase = true) }
            .sortedByDescending { it.name.length }

    /** The user's phone with this pad code or equipment id. */
    fun phoneOf(user: BackendState.User, instanceId: String?): BackendState.Phone? =
        backend.phones(user).firstOrNull { it.padCode == instanceId || it.equipmentId.toString() == instanceId }

    /** True while a task runs on [phone]. */
    @Synchronized
    fun busy(phone: BackendState.Phone): Boolean = tasks.values.any { it.phone.equipmentId == phone.equipmentId && it.status == "running" }

    @Synchronized
    fun newTask(user: BackendState.User, workflow: Workflow, phone: BackendState.Phone, queueId: Long, source: String): Task =
        Task(backend.nextId().toLong(), user.userId, workflow, phone, queueId, source).also { tasks[it.taskId] = it }

    @Synchronized
    fun start(task: Task, atMs: Long) {
        task.status = "running"; task.doneSteps = 0; task.error = null; task.endedMs = null; task.steps = task.workflow.steps
        task.startedMs = atMs; task.stepStartMs = atMs
        task.events += event(task, "task_running", atMs, "dispatch_status" to "running", "started_at" to atMs)
    }

    @Synchronized
    fun end(task: Task, status: String, atMs: Long, reason: String? = null) {
        task.status = status; task.endedMs = atMs; task.error = reason
        task.events += if (status == "dispatch_unknown") event(task, "task_dispatch_unknown", atMs, "reason" to reason)
        else event(task, "task_final", atMs, "final_status" to status, "dispatch_status" to "completed", "successful_steps" to task.doneSteps,
            "total_steps" to task.steps.size, "elapsed_ms" to atMs - (task.startedMs ?: atMs), "reason" to reason)
    }

    /** A new queue of [workflows] on [phones]; it starts at [scheduledAtMs] (now when null). */
    @Synchronized
    fun newQueue(user: BackendState.User, name: String, workflows: List<Workflow>, phones: List<BackendState.Phone>, onStepFailure: String, scheduledAtMs: Long?): Queue {
        val queue = Queue(backend.nextId().toLong(), user.userId, name, onStepFailure, scheduledAtMs, workflows)
        phones.forEach { phone -> workflows.forEach { queue.tasks += newTask(user, it, phone, queue.queueId, "queue") } }
        queues[queue.queueId] = queue
        tick()
        return queue
    }

    fun queueStatus(q: Queue): String = when {
        q.cancelled -> "aborted"
        q.tasks.all { it.terminal } -> q.tasks.count { it.status == "success" }.let { ok ->
            if (ok == q.tasks.size) "success" else if (ok == 0) "failed" else "partial"
        }
        q.paused -> "paused"
        q.tasks.any { it.status == "running" } -> "running"
        else -> "queued"
    }

    /** Brings every task, queue and schedule up to [now]: steps done, queues moved on, schedules fired. */
    @Synchronized
    fun tick(now: Long = System.currentTimeMillis()) {
        schedules.filter { (it.nextFireMs ?: Long.MAX_VALUE) <= now }.forEach { s ->
            val user = backend.user(s.userId) ?: return@forEach
            s.phones.filterNot { s.conflictStrategy == "skip" && busy(it) }.forEach { start(newTask(user, s.workflow, it, 0, "schedule"), now) }
            s.nextFireMs = if (s.daily) s.nextFireMs!! + DAY_MS else null
        }
        do {
            var moved = false
            tasks.values.filter { it.status == "running" }.forEach { if (advance(it, now)) moved = true }
            queues.values.filter { !it.cancelled && !it.paused && now >= (it.scheduledAtMs ?: 0) }.forEach { q ->
                q.tasks.groupBy { it.phone.equipmentId }.values.forEach { chain ->
                    if (chain.any { it.status == "running" }) return@forEach
                    val next = chain.firstOrNull { !it.terminal } ?: return@forEach
                    val prev = chain.lastOrNull { it.terminal }
                    if (prev != null && prev.status != "success" && q.onStepFailure != "continue") {
                        chain.filterNot { it.terminal }.forEach { end(it, "aborted", now, "前序模板失败，队列已停止") }
                    } else if (!busy(next.phone)) {
                        start(next, now)
                    } else return@forEach
                    moved = true
                }
            }
        } while (moved)
    }

    /** Completes the steps whose time has come; a phone that is off fails the step, a phone that is gone is lost. */
    private fun advance(task: Task, now: Long): Boolean {
        val phone = backend.phone(task.phone.equipmentId)
        if (phone == null) { end(task, "dispatch_unknown", now, "云机已失联"); return true }
        var moved = false
        while (task.status == "running" && now - task.stepStartMs >= STEP_MS) {
            val at = task.stepStartMs + STEP_MS
            val idx = task.doneSteps
            val failed = phone.status != 1
            if (!failed) task.doneSteps++
            task.events += event(task, "step_result", at, "step_idx" to idx, "step_name" to task.steps[idx],
                "status" to if (failed) "failed" else "success", "elapsed_ms" to STEP_MS, "current_step" to task.doneSteps,
                "total_steps" to task.steps.size, "error" to if (failed) "云机未开机" else null)
            task.stepStartMs = at
            if (failed) end(task, "failed", at, "云机未开机")
            else if (task.doneSteps == task.steps.size) end(task, "success", at)
            moved = true
        }
        return moved
    }

    private fun event(task: Task, name: String, atMs: Long, vararg fields: Pair<String, Any?>): Map<String, Any?> =
        mapOf("event" to name, "task_id" to task.taskId, "timestamp_ms" to atMs) + fields

    companion object {
        const val STEP_MS = 400L
        const val DAY_MS = 24L * 3600 * 1000
        val TERMINAL = setOf("success", "failed", "aborted", "dispatch_unknown")
    }
}

/** The AI area's state, made on first use (and again after [BackendState.reset]). */
val BackendState.ai: AiState
    get() = (values as ConcurrentHashMap).computeIfAbsent("ai") { AiState(this) } as AiState

/**
 * The assistant's calls: chat sessions and the `/ws/chat` stream on the BFF; on the BIZ host intent-parse, the QA and
 * feedback records, running a workflow (tasks/run), task progress and control, queues, queue templates and
 * schedules; and the speech model zip (AsrModelManager).
 */
object AiRoutes : Routes {
    private const val API = "/clawcloud/api"

    /** The speech model zip served at /asr/small-ctc-zh-v1.zip: the files a model needs, flat at its root. */
    val asrZip: ByteArray by lazy {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            listOf("tokens.txt" to "<blk> 0\n你 1\n好 2\n打 3\n开 4\n云 5\n机 6\n", "model.int8.onnx" to "stand-in model: no weights\n").forEach { (name, text) ->
                zip.putNextEntry(ZipEntry(name).apply { time = 0 }); zip.write(text.toByteArray()); zip.closeEntry()
            }
        }
        out.toByteArray()
    }
    val asrZipSha256: String get() = MessageDigest.getInstance("SHA-256").digest(asrZip).joinToString("") { "%02x".format(it) }

    override fun register(router: Router) = with(router) {
        // ---- chat (BFF) ----
        post("/api/cloud-phone/sessions") {
            val phone = state.ai.phoneOf(user, str("deviceId")) ?: return@post http(404, "云机不存在")
            val session = AiState.ChatSession("s-" + UUID.randomUUID(), user.userId, phone.equipmentId.toString(), phone.padCode)
            synchronized(state.ai) { state.ai.sessions[session.sessionId] = session }
            raw(mapOf("sessionId" to session.sessionId))
        }
        ws("/ws/chat") { ChatSocket(state) }

        // ---- intent, QA, feedback ----
        post("$API/workshop/intent-parse") {
            val text = str("user_input").orEmpty()
            val matched = state.ai.named(user, text).map {
                mapOf("workflow_id" to it.id, "name" to it.name, "confidence" to (it.name.length.toDouble() / text.length).coerceAtMost(1.0),
                    "game_pkg" to it.gamePkg, "description" to it.description)
            }
            raw(mapOf("code" to 200, "msg" to "success", "matched" to matched,
                "reply_to_user" to matched.firstOrNull()?.let { "找到 ${matched.size} 个相关工作流，选择一个在当前云机上执行" }))
        }
        // the app's QA calls carry the id as qa_id; qaId and an empty key are read too
        post("$API/ai/qa/save") {
            val qaId = str("qa_id") ?: str("qaId") ?: str("") ?: return@post fail(400, "qa_id 不能为空")
            synchronized(state.ai) { state.ai.qa[qaId] = json.entrySet().associate { it.key to it.value.toString().trim('"') } + ("userId" to user.userId) }
            ok()
        }
        post("$API/ai/feedback") {
            val qaId = str("qa_id") ?: str("qaId") ?: str("") ?: return@post fail(400, "qa_id 不能为空")
            synchronized(state.ai) {
                if (state.ai.qa[qaId]?.get("userId") != user.userId) return@post fail(404, "问答不存在")
                state.ai.feedback += mapOf("qaId" to qaId, "feedbackType" to str("feedbackType"), "feedbackReason" to str("feedbackReason"),
                    "followupQaId" to str("followupQaId"))
            }
            ok()
        }

        // ---- tasks ----
        post("$API/tasks/run") {
            val ai = state.ai
            val workflow = ai.runnable(user, long("workflowId")) ?: return@post fail(404, "工作流不存在")
            if (workflow.draft && !WorkshopRoutes.orchestrated(state, workflow)) return@post fail(4001, "WORKFLOW_NOT_READY")
            val source = listOf("manual", "schedule", "self_heal", "api", "user_resume").getOrElse(int("triggerType") ?: 0) { "manual" }
            synchronized(ai) {
                ai.tick()
                val skipped = mutableListOf<Map<String, Any?>>()
                val ids = json.getAsJsonArray("instanceIds")?.map { it.asString }.orEmpty().mapNotNull { id ->
                    val phone = ai.phoneOf(user, id)
                    val reason = when {
                        phone == null -> "INSTANCE_NOT_FOUND" to "云机不存在"
                        phone.status != 1 -> "INSTANCE_OFFLINE" to "云机未开机"
                        ai.busy(phone) -> "INSTANCE_BUSY" to "云机正在执行其他任务"
                        else -> null
                    }
                    if (reason != null) { skipped += mapOf("instance_id" to id, "reason_code" to reason.first, "message" to reason.second); null }
                    else ai.newTask(user, workflow, phone!!, 0, source).also { ai.start(it, System.currentTimeMillis()) }.taskId
                }
                ok(mapOf("batch_id" to state.nextId(), "task_ids" to ids, "skipped" to skipped))
            }
        }
        get("$API/tasks") {
            val ai = state.ai
            synchronized(ai) {
                ai.tick()
                val status = query("status")
                val items = if (query("groupBy") == "queue") ai.queues.values.filter { it.userId == user.userId }.reversed().map { queueJson(ai, it) }
                else ai.tasks.values.filter { it.userId == user.userId && it.queueId == 0L }.reversed().map(::taskJson)
                val offset = query("offset")?.toIntOrNull() ?: 0
                ok(mapOf("items" to items.filter { status == null || it["status"] == status }.drop(offset).take(query("limit")?.toIntOrNull() ?: 50)))
            }
        }
        get("$API/tasks/{id}/progress") {
            val ai = state.ai
            synchronized(ai) {
                ai.tick()
                val task = ai.tasks[path("id")?.toLongOrNull()]?.takeIf { it.userId == user.userId } ?: return@get http(404, "任务不存在")
                val from = query("cursor")?.toIntOrNull()?.coerceIn(0, task.events.size) ?: 0
                ok(mapOf("events" to task.events.subList(from, task.events.size).toList(), "cursor" to task.events.size.toString()))
            }
        }
        add("DELETE", "$API/tasks/{id}", true) {
            taskOp { ai, task ->
                if (task.terminal) return@taskOp http(409, "任务已结束")
                ai.end(task, "aborted", System.currentTimeMillis(), "用户取消")
                null
            }
        }
        post("$API/tasks/{id}/retry") {
            taskOp { ai, task ->
                if (task.status !in setOf("failed", "aborted") || task.queueId != 0L) return@taskOp http(409, "任务不可重试")
                if (ai.busy(task.phone)) return@taskOp http(409, "云机正在执行其他任务")
                ai.start(task, System.currentTimeMillis())
                null
            }
        }
        post("$API/tasks/{id}/close") {
            taskOp { ai, task ->
                if (task.status != "dispatch_unknown") return@taskOp http(409, "任务不在下发未知状态")
                task.status = "aborted"
                null
            }
        }

        // ---- queues, templates, schedules ----
        post("$API/queues") {
            val ai = state.ai
            val workflows = json.getAsJsonArray("workflowIds")?.map { ai.runnable(user, it.asLong) ?: return@post fail(404, "工作流不存在") }.orEmpty()
            if (workflows.isEmpty()) return@post fail(400, "请选择工作流")
            val phones = phones(ai) ?: return@post fail(404, "云机不存在")
            val queue = ai.newQueue(user, str("name") ?: workflows.joinToString("→") { it.name }, workflows, phones,
                str("onStepFailure") ?: "stop", iso(str("scheduledAt")))
            ok(mapOf("queueId" to queue.queueId))
        }
        get("$API/queues/pads-status") {
            val ai = state.ai
            synchronized(ai) {
                ai.tick()
                val items = query("padCodes").orEmpty().split(',').mapNotNull { ai.phoneOf(user, it) }.map { phone ->
                    val open = ai.tasks.values.filter { it.phone.equipmentId == phone.equipmentId && !it.terminal }
                    val queue = open.firstOrNull { it.queueId != 0L }?.queueId
                    mapOf("padCode" to phone.padCode, "isBusy" to ai.busy(phone), "activeQueueId" to queue,
                        "remainingSeconds" to open.sumOf { it.steps.size - it.doneSteps } * AiState.STEP_MS / 1000)
                }
                ok(mapOf("items" to items))
            }
        }
        post("$API/queues/{id}/{action}") {
            queueOp { ai, q ->
                val status = ai.queueStatus(q)
                when (path("action")) {
                    "pause" -> if (status == "running" || status == "queued") q.paused = true else return@queueOp http(409, "队列当前不可暂停")
                    "resume" -> if (status == "paused") q.paused = false else return@queueOp http(409, "队列未暂停")
                    "cancel" -> {
                        if (status in setOf("success", "failed", "partial", "aborted")) return@queueOp http(409, "队列已结束")
                        q.tasks.filterNot { it.terminal }.forEach { ai.end(it, "aborted", System.currentTimeMillis(), "队列已取消") }
                        q.cancelled = true
                    }
                    else -> return@queueOp http(400, "未知操作")
                }
                null
            }
        }
        add("PATCH", "$API/queues/{id}/schedule", true) {
            queueOp { ai, q ->
                if (ai.queueStatus(q) != "queued" || q.tasks.any { it.startedMs != null }) return@queueOp http(409, "队列已开始执行")
                q.scheduledAtMs = iso(str("scheduledAt")) ?: return@queueOp http(400, "时间格式错误")
                null
            }
        }
        post("$API/schedules") {
            val ai = state.ai
            val workflow = ai.runnable(user, long("workflowId")) ?: return@post fail(404, "工作流不存在")
            val phones = phones(ai) ?: return@post fail(404, "云机不存在")
            val daily = str("frequency") == "daily"
            val next = if (daily) runCatching {
                val at = LocalTime.parse(str("fireTime")).atDate(LocalDate.now()).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
                if (at < System.currentTimeMillis()) at + AiState.DAY_MS else at
            }.getOrNull() else iso(str("onceAt"))
            next ?: return@post fail(400, "请设置执行时间")
            val schedule = AiState.Schedule(state.nextId().toLong(), user.userId, workflow, phones, daily, next, str("conflictStrategy") ?: "skip")
            synchronized(ai) { ai.schedules += schedule }
            ok(mapOf("scheduleId" to schedule.id))
        }
        get("$API/queue-templates") {
            val ai = state.ai
            synchronized(ai) {
                ok(mapOf("items" to ai.templates.values.filter { it.userId == user.userId }.reversed().take(query("limit")?.toIntOrNull() ?: 50).map {
                    mapOf("id" to it.id, "name" to it.name, "queueType" to "sequential", "workflowIds" to it.workflowIds,
                        "onStepFailure" to it.onStepFailure, "visibility" to "private")
                }))
            }
        }
        post("$API/queue-templates") {
            val ai = state.ai
            val ids = workflowIds(ai) ?: return@post fail(404, "工作流不存在")
            if (ids.isEmpty()) return@post fail(400, "请选择工作流")
            val template = AiState.Template(state.nextId().toLong(), user.userId, str("name") ?: "未命名队列", ids, str("onStepFailure") ?: "stop")
            synchronized(ai) { ai.templates[template.id] = template }
            ok(mapOf("templateId" to template.id))
        }
        add("PATCH", "$API/queue-templates/{id}", true) {
            templateOp { ai, t ->
                val ids = workflowIds(ai) ?: return@templateOp http(404, "工作流不存在")
                if (json.has("workflowIds")) {
                    if (ids.isEmpty()) return@templateOp http(400, "请选择工作流")
                    t.workflowIds = ids
                }
                str("name")?.let { t.name = it }
                str("onStepFailure")?.let { t.onStepFailure = it }
                ok()
            }
        }
        add("DELETE", "$API/queue-templates/{id}", true) { templateOp { ai, t -> synchronized(ai) { ai.templates.remove(t.id) }; ok() } }
        post("$API/queue-templates/{id}/run") {
            templateOp { ai, t ->
                val workflows = t.workflowIds.map { ai.runnable(user, it) ?: return@templateOp fail(404, "模板中的工作流已删除") }
                val phones = phones(ai) ?: return@templateOp fail(404, "云机不存在")
                if (phones.isEmpty()) return@templateOp fail(400, "请选择云机")
                val queue = ai.newQueue(user, str("nameOverride") ?: t.name, workflows, phones, t.onStepFailure, iso(str("scheduledAt")))
                ok(mapOf("queueId" to queue.queueId))
            }
        }

        // ---- speech model (AsrModelManager) ----
        get("/asr/{file}", auth = false) {
            if (path("file") != "small-ctc-zh-v1.zip") return@get http(404, "not found")
            MockResponse().setHeader("Content-Type", "application/zip").setBody(okio.Buffer().write(asrZip))
        }
    }

    /** The chat stream: one `chat.send` frame in, the reply protocol JSON out as `response.delta` frames, then `response.completed`. */
    private class ChatSocket(private val state: BackendState) : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            fun send(vararg fields: Pair<String, Any?>) = webSocket.send(Call.GSON.toJson(mapOf(*fields)))
            fun fail(code: String, error: String) { send("type" to "response.failed", "code" to code, "error" to error) }
            val frame = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull()
            val params = frame?.takeIf { it.text("type") == "chat.send" }?.getAsJsonObject("params")
                ?: return fail("ERROR", "unknown frame")
            val user = state.userForToken(params.text("token")) ?: return fail("UNAUTHORIZED", "登录已失效，请重新登录")
            val ai = state.ai
            val session = synchronized(ai) { ai.sessions[params.text("sessionId")] }?.takeIf { it.userId == user.userId }
                ?: return fail("SESSION_NOT_FOUND", "会话不存在")
            if (session.archived) return fail("SESSION_ARCHIVED", "会话已归档")
            val message = params.text("text").orEmpty()
            val question = message.substringAfter("</device_context>\n").trim()
            val devices = runCatching {
                JsonParser.parseString(message.substringAfter("<device_context>").substringBefore("</device_context>")).asJsonObject.get("device_count").asInt
            }.getOrNull()
            val reply = Call.GSON.toJson(answer(ai, user, session, question, devices))
            synchronized(ai) { session.turns += question to reply }
            reply.chunked(12).forEach { send("type" to "response.delta", "delta" to it) }
            send("type" to "response.completed")
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(code, null)
        }

        /** The model: a workflow the question names is offered to run; anything else is restated. */
        private fun answer(ai: AiState, user: BackendState.User, session: AiState.ChatSession, question: String, devices: Int?): Map<String, Any?> {
            val named = ai.named(user, question)
            if (named.isNotEmpty()) return mapOf("schema_version" to "1", "type" to "need_confirmation", "intent" to "approval",
                "reply_to_user" to "要执行「${named.joinToString("」「") { it.name }}」吗？",
                "params" to mapOf("suggestion_kind" to "workflow", "suggestions" to named.map { mapOf("workflow_id" to it.id, "name" to it.name) }))
            val turn = synchronized(ai) { session.turns.size } + 1
            val reply = buildString {
                append("你问的是「$question」")
                if (turn > 1) append("（本次对话的第 $turn 个问题）")
                if (devices != null) append("。你的账号下有 $devices 台云机")
                append("。")
            }
            return mapOf("schema_version" to "1", "type" to "reply", "intent" to "chitchat", "title" to question.take(16), "reply_to_user" to reply)
        }

        private fun JsonObject.text(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString
    }

    /** An error with the same HTTP status (the app reads 404 and 409 from the status). */
    private fun Call.http(code: Int, msg: String): MockResponse = fail(code, msg).setResponseCode(code)

    private fun Call.taskOp(op: (AiState, AiState.Task) -> MockResponse?): MockResponse {
        val ai = state.ai
        return synchronized(ai) {
            ai.tick()
            val task = ai.tasks[path("id")?.toLongOrNull()]?.takeIf { it.userId == user.userId } ?: return http(404, "任务不存在")
            op(ai, task) ?: ok()
        }
    }

    private fun Call.queueOp(op: (AiState, AiState.Queue) -> MockResponse?): MockResponse {
        val ai = state.ai
        return synchronized(ai) {
            ai.tick()
            val queue = ai.queues[path("id")?.toLongOrNull()]?.takeIf { it.userId == user.userId } ?: return http(404, "队列不存在")
            (op(ai, queue) ?: ok()).also { ai.tick() }
        }
    }

    private fun Call.templateOp(op: (AiState, AiState.Template) -> MockResponse): MockResponse {
        val ai = state.ai
        val template = synchronized(ai) { ai.templates[path("id")?.toLongOrNull()] }?.takeIf { it.userId == user.userId } ?: return http(404, "模板不存在")
        return op(ai, template)
    }

    /** The body's instanceIds as the user's phones; null when one isn't the user's. */
    private fun Call.phones(ai: AiState): List<BackendState.Phone>? =
        json.getAsJsonArray("instanceIds")?.map { ai.phoneOf(user, it.asString) ?: return null }.orEmpty()

    /** The body's workflowIds (the user's workflows); null when one isn't the user's. */
    private fun Call.workflowIds(ai: AiState): List<Long>? =
        json.getAsJsonArray("workflowIds")?.map { ai.runnable(user, it.asLong)?.id ?: return null }.orEmpty()

    private fun iso(text: String?): Long? = text?.let { runCatching { OffsetDateTime.parse(it).toInstant().toEpochMilli() }.getOrNull() }

    private fun time(ms: Long?): String? = ms?.let { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(it)) }

    /** A task as the app's MonitorTask reads it. */
    private fun taskJson(t: AiState.Task): Map<String, Any?> = mapOf(
        "taskId" to t.taskId, "name" to t.workflow.name, "source" to t.source, "workflowId" to t.workflow.id,
        "instanceId" to t.phone.padCode, "equipmentId" to t.phone.equipmentId, "instanceName" to t.phone.padName, "status" to t.status,
        "startTime" to time(t.startedMs), "endTime" to time(t.endedMs), "currentStep" to t.doneSteps, "totalStep" to t.steps.size,
        "errorSummary" to t.error, "retryable" to (t.status == "failed" || t.status == "aborted"), "progress" to progress(listOf(t)),
        "gamePkg" to t.workflow.gamePkg,
    )

    /** A queue as a queue card: per phone and per workflow status. */
    private fun queueJson(ai: AiState, q: AiState.Queue): Map<String, Any?> {
        val byPhone = q.tasks.groupBy { it.phone }
        fun status(tasks: List<AiState.Task>) = when {
            tasks.all { it.status == "success" } -> "success"
            tasks.any { it.status == "running" } -> "running"
            tasks.all { it.terminal } -> if (tasks.any { it.status == "success" }) "partial" else "failed"
            else -> if (q.paused) "paused" else "queued"
        }
        return mapOf(
            "queueId" to q.queueId, "name" to q.name, "queueLabel" to q.name, "status" to ai.queueStatus(q),
            "instanceCount" to byPhone.size, "templateCount" to q.workflows.size, "progress" to progress(q.tasks),
            "scheduledAt" to q.scheduledAtMs?.let { java.time.Instant.ofEpochMilli(it).toString() },
            "startTime" to time(q.tasks.mapNotNull { it.startedMs }.minOrNull()),
            "endTime" to time(q.tasks.takeIf { t -> t.all { it.terminal } }?.mapNotNull { it.endedMs }?.maxOrNull()),
            "instances" to byPhone.map { (phone, tasks) ->
                mapOf("instanceId" to phone.padCode, "equipmentId" to phone.equipmentId, "instanceName" to phone.padName,
                    "status" to status(tasks), "progress" to progress(tasks), "statusText" to "${tasks.count { it.status == "success" }}/${tasks.size} 个模板")
            },
            "workflowSteps" to q.workflows.mapIndexed { i, w ->
                val tasks = byPhone.values.map { it[i] }
                mapOf("stepIdx" to i, "workflowId" to w.id, "workflowName" to w.name, "status" to status(tasks), "progress" to progress(tasks))
            },
        )
    }

    private fun progress(tasks: List<AiState.Task>): Int =
        (tasks.sumOf { it.doneSteps } * 100 / tasks.sumOf { it.steps.size }.coerceAtLeast(1))
}
