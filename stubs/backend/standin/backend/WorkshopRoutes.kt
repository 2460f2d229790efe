// Stand-in backend: workflows, recordings, queues and tasks.
// The real BIZ server unpacks a recording, has a model name its steps and find its parameters, and keeps the workflows
// that cloud phones run. Here a recording's zip is received in chunks, checked and read: its user actions become the
// steps (named after the action), its typed texts the parameters, and the naming finishes NAMING_MS after finalize.
// Tasks, queues, queue templates and schedules are served by AiRoutes; both areas share its workflow store
// (AiState.workflows), to which this file adds what the workshop keeps beside a workflow ([WorkshopState.Extra]).
// Also the operator's website texts that the Discover tab lists.
package standin.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipInputStream
import okhttp3.mockwebserver.MockResponse

/** The workshop area's state: recordings, what it keeps beside each workflow, subscriptions, website texts. */
class WorkshopState(private val backend: BackendState) {
    /** A recording being uploaded ([chunks]) and, once finalized, the draft workflow made from it. */
    class Recording(val id: Long, val userId: String, val sessionId: String, val totalChunks: Int, val checksum: String) {
        val chunks = TreeMap<Int, ByteArray>()
        /** The whole archive once finalized. */
        var zip = ByteArray(0)
        var workflowId: Long? = null
        var finalizedMs = 0L
        /** pending → in_progress → completed | failed; cancelled when the user ends it. */
        var naming = "pending"
    }

    /** A workflow's steps (step_idx, source_idx, name, type, ...), parameters, anchors and where it is shown. */
    class Extra(val recordingId: Long?) {
        val steps = mutableListOf<MutableMap<String, Any?>>()
        var params: List<Map<String, Any?>> = emptyList()
        var visibility = "private"
        var version = 1
        var anchors: List<Map<String, Any?>> = emptyList()
        var criteria: List<Map<String, Any?>> = emptyList()
        var cabinConfigId: Int? = null
        var cabinModel: String? = null
        val createdMs = System.currentTimeMillis()
    }

    val recordings = LinkedHashMap<Long, Recording>()
    private val extras = HashMap<Long, Extra>()
    /** userId → subscribed workflow ids with the time of subscription. */
    val subscriptions = HashMap<String, LinkedHashMap<Long, Long>>()
    /** The operator's website texts: articles ("game", "activity", "notice") and banners ("advertising"). */
    val texts = mutableListOf<Map<String, Any?>>()

    /** The workshop's part of [w]; a workflow made elsewhere (AiState.addWorkflow) gets one step per name. */
    @Synchronized
    fun extra(w: AiState.Workflow): Extra = extras.getOrPut(w.id) {
        Extra(null).also { x -> w.steps.forEachIndexed { i, n -> x.steps += step(i, "tap", n) } }
    }

    /** Keeps [x] as the workshop's part of [w], whose run steps follow its steps. */
    @Synchronized
    fun attach(w: AiState.Workflow, x: Extra) {
        extras[w.id] = x
        w.steps = x.steps.map { it["name"] as String }
    }

    @Synchronized
    fun forget(w: AiState.Workflow) {
        extras.remove(w.id)
        subscriptions.values.forEach { it.remove(w.id) }
    }

    /** A workflow the operator offers to everyone (community, visibility "preset"). */
    fun preset(owner: BackendState.User, name: String, steps: List<String>, gamePkg: String? = null): AiState.Workflow =
        backend.ai.addWorkflow(owner, name, steps).also { it.gamePkg = gamePkg; extra(it).visibility = "preset" }

    /** Publishes a website text; [type] "advertising" makes a banner. */
    @Synchronized
    fun publishText(type: String, title: String, html: String, cover: String? = null, targetUrl: String? = null): Map<String, Any?> {
        val id = backend.nextId().toLong()
        return mapOf("textId" to id, "textType" to type, "textTitle" to title, "title" to title, "text" to html, "textUrl" to "$type-$id.html",
            "imageUri" to cover, "targetUrl" to targetUrl, "author" to "运营", "textDescribe" to html.replace(Regex("<[^>]+>"), "").take(40),
            "releaseTime" to SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())).also { texts += it }
    }

    companion object {
        const val NAMING_MS = 800L

        fun step(idx: Int, type: String, name: String, sourceIdx: Int = idx): MutableMap<String, Any?> =
            mutableMapOf("step_idx" to idx, "source_idx" to sourceIdx, "name" to name, "type" to type, "confidence" to 0.9)
    }
}

/** The workshop area's state, made on first use (and again after [BackendState.reset]). */
val BackendState.workshop: WorkshopState
    get() = (values as ConcurrentHashMap).computeIfAbsent("workshop") { WorkshopState(this) } as WorkshopState

/**
 * Recording upload, finalize and the draft's naming status; workflows (list, detail, edit, steps, save, anchors,
 * publish, delete) and subscriptions to community workflows; the Discover tab's website texts.
 */
object WorkshopRoutes : Routes {
    private const val API = "/clawcloud/api"
    private const val BUCKET = "workshop"
    private val ACTIONS = mapOf("tap" to "点击", "long_press" to "长按", "swipe" to "滑动", "key" to "按键", "text" to "输入文字")

    override fun register(router: Router) = with(router) {
        // ---- recordings ----
        post("$API/recordings") {
            val total = int("total_chunks") ?: 0
            val index = int("chunk_index") ?: -1
            val session = str("session_id").orEmpty()
            if (total <= 0 || index !in 0 until total) return@post http(400, "INVALID_CHUNK_INDEX")
            val bytes = runCatching { Base64.getDecoder().decode(str("zip_base64").orEmpty()) }.getOrNull()
                ?: return@post http(400, "INVALID_BASE64")
            locked { ws ->
                val rec = ws.recordings.values.lastOrNull { it.userId == user.userId && it.sessionId == session && it.finalizedMs == 0L }
                    ?: WorkshopState.Recording(state.nextId().toLong(), user.userId, session, total, str("checksum").orEmpty())
                        .also { ws.recordings[it.id] = it }
                if (rec.totalChunks != total) return@post http(409, "TOTAL_CHUNKS_MISMATCH")
                rec.chunks[index] = bytes
                ok(mapOf("recording_id" to rec.id, "received_indices" to rec.chunks.keys.toList()))
            }
        }
        post("$API/recordings/{id}/finalize") {
            locked { ws ->
                val rec = recording(ws) ?: return@post http(404, "RECORDING_NOT_FOUND")
                if (rec.finalizedMs > 0) return@post raw(mapOf("code" to "ALREADY_FINALIZED", "msg" to "录制已提交",
                    "recording_id" to rec.id, "workflow_id" to rec.workflowId)).setResponseCode(409)
                if (rec.chunks.size != rec.totalChunks) return@post http(409, "CHUNKS_MISSING")
                val zip = rec.chunks.values.fold(ByteArray(0)) { a, b -> a + b }
                val sha = MessageDigest.getInstance("SHA-256").digest(zip).joinToString("") { "%02x".format(it) }
                // The app's checksum is checked when it sends one.
                if (rec.checksum.isNotBlank() && !rec.checksum.equals(sha, ignoreCase = true)) return@post http(400, "CHECKSUM_MISMATCH")
                val events = entry(zip, "events.json")?.let { runCatching { JsonParser.parseString(it.toString(Charsets.UTF_8)).asJsonArray }.getOrNull() }
                    ?: return@post http(400, "INVALID_ARCHIVE")
                val meta = json.getAsJsonObject("meta") ?: JsonObject()
                val appName = meta.text("app_name")
                val workflow = state.ai.addWorkflow(user, appName?.let { "$it 录制" } ?: "录制 ${rec.id}", emptyList(), draft = true)
                workflow.gamePkg = meta.text("app_pkg")
                val extra = WorkshopState.Extra(rec.id)
                // The phone it was recorded on: the meta names its pad code.
                meta.entrySet().firstNotNullOfOrNull { (_, v) -> v.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.let { state.ai.phoneOf(user, it.asString) } }
                    ?.let { extra.cabinConfigId = it.configId; extra.cabinModel = it.goodName ?: "云手机" }
                draft(events, extra, appName) { idx -> "frames/$idx.jpg".takeIf { entry(zip, it) != null }?.let { "recordings/${rec.id}/$it" } }
                rec.zip = zip
                rec.workflowId = workflow.id
                rec.finalizedMs = System.currentTimeMillis()
                rec.naming = "in_progress"
                ws.attach(workflow, extra)
                ok(mapOf("recording_id" to rec.id, "workflow_id" to workflow.id, "workflow_id_assigned" to workflow.id))
            }
        }
        get("$API/recordings/{id}/draft-status") {
            locked { ws ->
                val rec = recording(ws) ?: return@get http(404, "RECORDING_NOT_FOUND")
                advance(state, rec)
                val w = rec.workflowId?.let { state.ai.workflow(user, it) }
                val x = w?.let { ws.extra(it) }
                val done = rec.naming == "completed" || rec.naming == "failed"
                raw(mapOf("recording_id" to rec.id, "naming_status" to rec.naming,
                    "progress" to if (done) 1.0 else ((System.currentTimeMillis() - rec.finalizedMs).toDouble() / WorkshopState.NAMING_MS).coerceIn(0.0, 0.95),
                    "message" to if (rec.naming == "failed") "录制中没有可用的操作" else null,
                    "name" to w?.name, "visibility" to x?.visibility,
                    "draft" to if (done && w != null && x != null) mapOf("recording_id" to rec.id, "workflow_id" to w.id, "version" to x.version,
                        "status" to if (w.draft) "draft" else "saved", "naming_status" to rec.naming, "game_id" to w.gamePkg,
                        "steps" to x.steps, "params_schema" to x.params) else null))
            }
        }
        post("$API/recordings/{id}/naming/retry") {
            locked { ws ->
                val rec = recording(ws) ?: return@post http(404, "RECORDING_NOT_FOUND")
                advance(state, rec)
                val accepted = rec.naming == "failed"
                if (accepted) { rec.naming = "in_progress"; rec.finalizedMs = System.currentTimeMillis() }
                raw(mapOf("retry_accepted" to accepted))
            }
        }
        post("$API/recordings/{id}/cancel") {
            locked { ws ->
                val rec = recording(ws) ?: return@post http(404, "RECORDING_NOT_FOUND")
                advance(state, rec)
                if (rec.naming == "completed") return@post http(409, "NAMING_ALREADY_COMPLETED")
                rec.naming = "cancelled"
                dropDraft(ws, rec)
                ok(mapOf("recording_id" to rec.id, "naming_status" to rec.naming))
            }
        }
        post("$API/recordings/{id}/discard-draft") {
            locked { ws ->
                val rec = recording(ws) ?: return@post http(404, "RECORDING_NOT_FOUND")
                if (rec.workflowId?.let { state.ai.workflow(user, it) }?.draft == false) return@post http(409, "WORKFLOW_ALREADY_SAVED")
                dropDraft(ws, rec)
                ok(mapOf("recording_id" to rec.id, "discarded" to true))
            }
        }

        // The recording's frames, on the public file host (the app reads key-page pictures from it).
        get("/recordings/{id}/frames/{file}", auth = false) {
            val rec = synchronized(state.workshop) { state.workshop.recordings[path("id")?.toLongOrNull()] }
            val bytes = rec?.let { entry(it.zip, "frames/${path("file")}") } ?: return@get http(404, "NOT_FOUND")
            MockResponse().setHeader("Content-Type", "image/jpeg").setBody(okio.Buffer().write(bytes))
        }

        // ---- workflows ----
        get("$API/workflows") {
            locked { ws ->
                val kw = query("keyword").orEmpty()
                val mine = setOf("private", "user_shared")
                val list = state.ai.workflows.filter { w ->
                    val vis = ws.extra(w).visibility
                    val own = w.ownerId == user.userId
                    when (val v = query("visibility")) {
                        null, "mine" -> own && vis in mine
                        "community" -> vis == "preset" || vis == "user_shared"
                        "private" -> own && vis == v
                        else -> vis == v
                    } && (kw.isBlank() || w.name.contains(kw, true) || w.description?.contains(kw, true) == true)
                }.map { item(ws, it) }
                val sorted = when (query("sort")) {
                    "created_at" -> list.sortedByDescending { it["created_ms"] as Long }
                    "heat" -> list.sortedByDescending { it["heat"] as Int }
                    else -> list.sortedWith(compareByDescending<Map<String, Any?>> { it["last_run_ms"] as Long? ?: 0L }.thenByDescending { it["created_ms"] as Long })
                }
                val limit = query("limit")?.toIntOrNull() ?: 20
                ok(mapOf("items" to sorted.drop(query("offset")?.toIntOrNull() ?: 0).take(limit), "total" to sorted.size,
                    "page" to (query("page")?.toIntOrNull() ?: 1), "size" to limit))
            }
        }
        get("$API/workflows/{id}") {
            workflowOp(mine = false) { ws, w, x ->
                ok(mapOf("id" to w.id, "recording_id" to (x.recordingId ?: 0), "name" to w.name, "description" to w.description,
                    "paramsSchema" to Call.GSON.toJson(x.params), "version" to x.version, "gamePkg" to w.gamePkg, "visibility" to x.visibility,
                    "status" to if (w.draft) 0 else 1, "totalRuns" to runs(w).size, "heat" to heat(ws, w), "cabinModel" to x.cabinModel,
                    "steps" to x.steps.map { s -> s.filterKeys { it in setOf("step_idx", "source_idx", "name", "type", "target_rule_id", "is_checkpoint") } }))
            }
        }
        add("PATCH", "$API/workflows/{id}", true) {
            workflowOp { _, w, x ->
                str("name")?.let {
                    if (it.isBlank()) return@workflowOp http(400, "名称不能为空")
                    if (it.length > 50) return@workflowOp http(400, "NAME_TOO_LONG")
                    w.name = it
                }
                str("description")?.let { w.description = it }
                str("visibility")?.let {
                    if (it !in setOf("private", "user_shared")) return@workflowOp http(400, "INVALID_VISIBILITY")
                    if (it == "user_shared" && w.draft) return@workflowOp http(409, "WORKFLOW_NOT_READY")
                    x.visibility = it
                }
                str("paramsSchema")?.let { text -> x.params = maps(JsonParser.parseString(text).asJsonArray) }
                changed(w, x)
            }
        }
        add("DELETE", "$API/workflows/{id}", true) {
            workflowOp { ws, w, _ ->
                state.ai.workflows.remove(w)
                ws.forget(w)
                ok()
            }
        }
        add("PATCH", "$API/workflows/{id}/steps/{idx}", true) {
            workflowOp { _, w, x ->
                val s = x.steps.getOrNull(path("idx")?.toIntOrNull() ?: -1) ?: return@workflowOp http(400, "INVALID_IDX")
                val name = str("newName")?.trim().orEmpty()
                if (name.isEmpty() || name.length > 20) return@workflowOp http(400, "INVALID_NAME")
                s["name"] = name
                changed(w, x)
            }
        }
        add("DELETE", "$API/workflows/{id}/steps/{idx}", true) {
            workflowOp { _, w, x ->
                val idx = path("idx")?.toIntOrNull() ?: -1
                val s = x.steps.getOrNull(idx) ?: return@workflowOp http(400, "INVALID_IDX")
                if (s["is_checkpoint"] == true) return@workflowOp http(400, "CHECKPOINT_STEP")
                if (x.steps.size == 1) return@workflowOp http(400, "LAST_STEP")
                x.steps.removeAt(idx)
                x.steps.forEachIndexed { i, step -> step["step_idx"] = i }
                changed(w, x)
            }
        }
        post("$API/workflows/{id}/save") {
            workflowOp { _, w, x ->
                if (x.steps.isEmpty()) return@workflowOp http(400, "NO_STEPS")
                x.criteria = maps(json.getAsJsonArray("success_criteria"))
                w.draft = false
                changed(w, x)
            }
        }
        add("PATCH", "$API/workflows/{id}/anchors", true) {
            workflowOp { _, w, x ->
                val anchors = maps(json.getAsJsonArray("anchors"))
                val rules = x.steps.mapNotNull { it["target_rule_id"] }.toSet()
                if (anchors.any { it["target_rule_id"] !in rules }) return@workflowOp http(400, "UNKNOWN_TARGET_RULE")
                x.anchors = x.anchors.filter { a -> anchors.none { it["target_rule_id"] == a["target_rule_id"] } } + anchors
                changed(w, x)
            }
        }
        post("$API/workflows/{id}/anchors/validate") {
            workflowOp { _, _, x ->
                if (x.steps.none { it["target_rule_id"] == str("target_rule_id") }) return@workflowOp http(400, "UNKNOWN_TARGET_RULE")
                val roi = json.getAsJsonObject("anchor_roi") ?: JsonObject()
                fun f(n: String) = roi.get(n)?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0
                // A box too small to hold a readable mark can't tell the page apart.
                val area = f("w") * f("h")
                ok(mapOf("discriminable" to (area >= 0.01), "detectable_hint" to if (area < 0.0025) "框选区域过小，请框选页面上的文字或图标" else null,
                    "stability_score" to area.coerceAtMost(1.0), "conflict_pages" to emptyList<String>()))
            }
        }
        post("$API/workflows/{id}/subscribe") {
            workflowOp(mine = false) { ws, w, x ->
                if (w.ownerId == user.userId || x.visibility !in setOf("preset", "user_shared")) return@workflowOp http(400, "NOT_SUBSCRIBABLE")
                val at = ws.subscriptions.getOrPut(user.userId) { LinkedHashMap() }.getOrPut(w.id) { System.currentTimeMillis() }
                ok(subscription(ws, w, at))
            }
        }
        add("DELETE", "$API/workflows/{id}/subscribe", true) {
            workflowOp(mine = false) { ws, w, _ ->
                ws.subscriptions[user.userId]?.remove(w.id) ?: return@workflowOp http(404, "NOT_SUBSCRIBED")
                ok()
            }
        }
        get("$API/subscriptions") {
            locked { ws ->
                ok(mapOf("items" to ws.subscriptions[user.userId].orEmpty().mapNotNull { (id, at) ->
                    state.ai.workflows.firstOrNull { it.id == id }?.let { subscription(ws, it, at) }
                }))
            }
        }

        // ---- the Discover tab's website texts ----
        post("$API/website/advertisingList", auth = false) {
            ok(synchronized(state.workshop) { state.workshop.texts.filter { it["textType"] == "advertising" } })
        }
        post("$API/website/textList", auth = false) {
            val size = (int("pageSize") ?: 10).coerceAtLeast(1)
            val list = synchronized(state.workshop) { state.workshop.texts.filter { it["textType"] == str("textType") }.reversed() }
            val page = int("pageNo") ?: 1
            ok(mapOf("list" to list.drop((page - 1) * size).take(size).map { it - "text" }, "total" to list.size,
                "pages" to (list.size + size - 1) / size))
        }
        post("$API/website/textInfo", auth = false) {
            val list = synchronized(state.workshop) { state.workshop.texts.filter { it["textType"] == str("textType") } }
            val i = list.indexOfFirst {
                it["textId"].toString() == str("textId") || (it["textUrl"] as String).removeSuffix(".html") == str("textUrl")?.removeSuffix(".html")
            }
            if (i < 0) return@post fail(404, "内容不存在")
            ok(list[i] + mapOf("pre" to list.getOrNull(i - 1)?.minus("text"), "next" to list.getOrNull(i + 1)?.minus("text")))
        }
    }

    /**
     * The steps and parameters the naming makes from a recording's events; [frame] gives the stored key of a frame.
     * Frame keys are written "<bucket>/<key>", the form the app's OssThumbSigner reads as an object of the store.
     */
    private fun draft(events: JsonArray, extra: WorkshopState.Extra, appName: String?, frame: (Int) -> String?) {
        val params = mutableListOf<Map<String, Any?>>()
        var checkpoints = 0
        var lastFrame: String? = null
        if (appName != null) extra.steps += WorkshopState.step(0, "launch", "打开$appName", -1)
        events.forEachIndexed { i, e ->
            val o = e.asJsonObject
            val type = o.text("type") ?: return@forEachIndexed
            o.get("frame_idx")?.asInt?.let(frame)?.let { lastFrame = "$BUCKET/$it" }
            val idx = extra.steps.size
            when {
                type == "status_marker" && o.text("marker") == "user_checkpoint" -> extra.steps += WorkshopState.step(idx, "screenshot", "关键页 ${++checkpoints}", i).apply {
                    put("is_checkpoint", true); put("target_rule_id", "rule-${extra.recordingId}-$checkpoints")
                    put("anchor_roi", mapOf("x" to 0.3, "y" to 0.3, "w" to 0.4, "h" to 0.2))
                    put("anchor_thumb", lastFrame)
                }
                type == "text" -> {
                    val name = "text_${params.size + 1}"
                    val secret = o.get("content_pii_redacted")?.asBoolean == true
                    params += mapOf("name" to name, "type" to "string", "label" to "输入内容 ${params.size + 1}", "required" to true,
                        "is_pii" to secret, "default" to if (secret) null else o.text("text"))
                    extra.steps += WorkshopState.step(idx, type, "输入{{$name}}", i)
                }
                type == "key" -> extra.steps += WorkshopState.step(idx, type, "按键 ${o.text("keycode")}", i)
                type in ACTIONS -> {
                    val x = o.get("x_norm") ?: o.get("x1_norm")
                    val y = o.get("y_norm") ?: o.get("y1_norm")
                    extra.steps += WorkshopState.step(idx, type, ACTIONS.getValue(type) + if (x != null && y != null) " (${(x.asDouble * 100).toInt()}%, ${(y.asDouble * 100).toInt()}%)" else "", i)
                }
            }
        }
        extra.params = params
    }

    /** An entry of a recording zip; null when the zip can't be read or lacks it. */
    private fun entry(zip: ByteArray, name: String): ByteArray? = runCatching {
        ZipInputStream(ByteArrayInputStream(zip)).use { z ->
            generateSequence { z.nextEntry }.firstOrNull { it.name == name } ?: return null
            z.readBytes()
        }
    }.getOrNull()

    /** The naming finishes NAMING_MS after finalize; a recording without an action has nothing to name. */
    private fun advance(state: BackendState, rec: WorkshopState.Recording) {
        if (rec.naming != "in_progress" || System.currentTimeMillis() - rec.finalizedMs < WorkshopState.NAMING_MS) return
        val steps = state.ai.workflows.firstOrNull { it.id == rec.workflowId }?.let { state.workshop.extra(it).steps }.orEmpty()
        rec.naming = if (steps.any { it["type"] != "launch" }) "completed" else "failed"
    }

    /** True when the naming of [w]'s recording has completed: the draft's orchestration is done and it can be test-run. */
    fun orchestrated(state: BackendState, w: AiState.Workflow): Boolean = synchronized(state.ai) {
        synchronized(state.workshop) { state.workshop.recordings.values.firstOrNull { it.workflowId == w.id }?.also { advance(state, it) }?.naming == "completed" }
    }

    private fun Call.dropDraft(ws: WorkshopState, rec: WorkshopState.Recording) {
        val w = rec.workflowId?.let { state.ai.workflow(user, it) }?.takeIf { it.draft } ?: return
        state.ai.workflows.remove(w)
        ws.forget(w)
        rec.workflowId = null
    }

    private fun Call.recording(ws: WorkshopState): WorkshopState.Recording? =
        ws.recordings[path("id")?.toLongOrNull()]?.takeIf { it.userId == user.userId }

    /** Runs [op] on the workflow of the path: the user's own, or with [mine] false also one they may see. */
    private fun Call.workflowOp(mine: Boolean = true, op: (WorkshopState, AiState.Workflow, WorkshopState.Extra) -> MockResponse): MockResponse {
        return locked { ws ->
            val w = state.ai.workflows.firstOrNull { it.id == path("id")?.toLongOrNull() }
                ?.takeIf { it.ownerId == user.userId || (!mine && ws.extra(it).visibility in setOf("preset", "user_shared")) }
                ?: return http(404, "WORKFLOW_NOT_FOUND")
            op(ws, w, ws.extra(w))
        }
    }

    /** Both areas' state locked, the AI area's first (as everywhere in the stand-in). */
    private inline fun <T> Call.locked(block: (WorkshopState) -> T): T = synchronized(state.ai) { synchronized(state.workshop) { block(state.workshop) } }

    /** A change: the run steps follow the workshop's, the version moves on. */
    private fun Call.changed(w: AiState.Workflow, x: WorkshopState.Extra): MockResponse {
        w.steps = x.steps.map { it["name"] as String }
        x.version++
        return ok(mapOf("workflow_id" to w.id, "version" to x.version))
    }

    private fun Call.runs(w: AiState.Workflow) = state.ai.tasks.values.filter { it.workflow.id == w.id }

    private fun heat(ws: WorkshopState, w: AiState.Workflow) = ws.subscriptions.values.count { w.id in it }

    private fun Call.item(ws: WorkshopState, w: AiState.Workflow): Map<String, Any?> {
        val x = ws.extra(w)
        val lastRun = runs(w).mapNotNull { it.startedMs }.maxOrNull()
        return mapOf("workflow_id" to w.id, "name" to w.name, "description" to w.description, "created_at" to time(x.createdMs),
            "last_run_at" to lastRun?.let(::time), "run_count" to runs(w).size, "step_count" to x.steps.size,
            "status" to if (w.draft) "draft" else "ready", "recording_id" to x.recordingId, "visibility" to x.visibility,
            "gamePkg" to w.gamePkg, "cabinConfigId" to x.cabinConfigId, "cabinModel" to x.cabinModel, "heat" to heat(ws, w) + runs(w).size,
            "created_ms" to x.createdMs, "last_run_ms" to lastRun)
    }

    private fun subscription(ws: WorkshopState, w: AiState.Workflow, at: Long) = mapOf("id" to w.id, "preset_workflow_id" to w.id,
        "name" to w.name, "available" to true, "created_at" to time(at), "gamePkg" to w.gamePkg, "heat" to heat(ws, w))

    private fun time(ms: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(ms))

    /** An error with the same HTTP status and the error code as the message (the app reads both). */
    private fun Call.http(code: Int, msg: String): MockResponse = raw(mapOf("code" to msg, "msg" to msg)).setResponseCode(code)

    @Suppress("UNCHECKED_CAST")
    private fun maps(a: JsonArray?): List<Map<String, Any?>> = a?.map { Call.GSON.fromJson(it, Map::class.java) as Map<String, Any?> }.orEmpty()

    private fun JsonObject.text(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString
}
