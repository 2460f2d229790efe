/*
 * Implements the runtime-v2 HTTP client behind the session, run, scheduling, diagnostics, usage,
 * feedback and workshop interfaces, all against one validated HTTPS origin. Each public method
 * builds a path and an optional JSON body and passes them to the private request, which checks the
 * login, picks an OkHttp client and an optional concurrency semaphore from its flags, and resumes
 * the coroutine with parsed JSON or an exception. Each method then hands the JSON to a
 * RuntimeXxxJson parser and uses protocol checks to confirm that the reply matches what was asked,
 * such as ids, ordering and state. The login captured at construction is compared on every
 * request, so a changed login makes further calls fail with 401. After close, pending calls are
 * cancelled and the clients' executors are shut down.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.text.Charsets
import kotlin.text.Regex
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dispatcher
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink

class RuntimeV2Client(
    baseUrl: String,
    private val login: () -> RuntimeLogin,
    allowHttp: Boolean = false,
) : RuntimeTaskApi, RuntimeSessionApi,
    RuntimeSchedulingApi, RuntimeDiagnosticsApi,
    RuntimeModelUsageApi, RuntimeFeedbackApi,
    RuntimeWorkflowExecutionApi, RuntimePublishedWorkflowApi,
    RuntimeWorkshopProgressApi, RuntimeWorkshopProgramsApi, AutoCloseable {
    /**
     * An unparseable base URL throws RuntimeProtocolException before any other field is
     * initialised.
     */
    private val origin = baseUrl.toHttpUrlOrNull() ?: throw RuntimeProtocolException()

    init {
        protocol((origin.scheme == "https" || (allowHttp && origin.scheme == "http")) &&
            origin.username.isEmpty() && origin.password.isEmpty() && origin.encodedPath == "/" &&
            origin.query == null && origin.fragment == null)
    }

    /**
     * Declared after init, so the login supplier is called once, only after the origin has passed
     * its checks; authenticated compares every later login against this snapshot.
     */
    private val originalLogin = login()

    /**
     * Shared default client with redirects and connection retries turned off, so a request is sent
     * at most once and a 302 reaches the response handler instead of being followed. Its call
     * timeout is 20 s, and the other clients derive from it.
     */
    private val http = OkHttpClient.Builder()
        .dispatcher(Dispatcher().apply { maxRequests = 8; maxRequestsPerHost = 4 })
        .followRedirects(false).followSslRedirects(false).retryOnConnectionFailure(false)
        .connectTimeout(3, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS).callTimeout(20, TimeUnit.SECONDS).build()
    /**
     * newBuilder keeps the connection pool but gets its own dispatcher, so media downloads queue
     * separately from ordinary calls.
     */
    private val mediaHttp = http.newBuilder()
        .dispatcher(Dispatcher().apply { maxRequests = 2; maxRequestsPerHost = 2 }).build()
    /**
     * Non-blocking cap used by request through tryAcquire: a third concurrent media call fails at
     * once with RuntimeUnconfirmed instead of waiting.
     */
    private val mediaSlots = Semaphore(2)
    /**
     * Stop and cancel calls get a wide dispatcher and a 5 s limit, so they are not stuck behind
     * ordinary traffic and fail fast.
     */
    private val stopHttp = http.newBuilder()
        .dispatcher(Dispatcher().apply { maxRequests = 32; maxRequestsPerHost = 32 })
        .readTimeout(5, TimeUnit.SECONDS).callTimeout(5, TimeUnit.SECONDS).build()
    private val usageHttp = http.newBuilder()
        .dispatcher(Dispatcher().apply { maxRequests = 4; maxRequestsPerHost = 4 }).build()
    /**
     * Shared by every workshop-flagged request except stopping ones, including the long matching
     * calls.
     */
    private val workshopSlots = Semaphore(4)
    private val workshopHttp = http.newBuilder()
        .dispatcher(Dispatcher().apply { maxRequests = 4; maxRequestsPerHost = 4 }).build()
    /**
     * Built from workshopHttp, so it shares that dispatcher and its limit of 4; only the read and
     * call timeouts are raised to 83 s.
     */
    private val matchingHttp = workshopHttp.newBuilder()
        .readTimeout(83, TimeUnit.SECONDS).callTimeout(83, TimeUnit.SECONDS).build()
    private val feedbackSlots = Semaphore(4)
    /**
     * Feedback calls allow 30 s and use their own dispatcher together with feedbackSlots.
     */
    private val feedbackHttp = http.newBuilder()
        .dispatcher(Dispatcher().apply { maxRequests = 4; maxRequestsPerHost = 4 })
        .readTimeout(30, TimeUnit.SECONDS).callTimeout(30, TimeUnit.SECONDS).build()

    /**
     * The six cancelAll calls also cover matchingHttp, which shares workshopHttp's dispatcher. One
     * evictAll is enough because all derived clients share http's connection pool.
     */
    override fun close() {
        http.dispatcher.cancelAll(); mediaHttp.dispatcher.cancelAll()
        stopHttp.dispatcher.cancelAll(); usageHttp.dispatcher.cancelAll()
        feedbackHttp.dispatcher.cancelAll()
        workshopHttp.dispatcher.cancelAll()
        http.dispatcher.executorService.shutdown()
        mediaHttp.dispatcher.executorService.shutdown()
        stopHttp.dispatcher.executorService.shutdown()
        usageHttp.dispatcher.executorService.shutdown()
        feedbackHttp.dispatcher.executorService.shutdown()
        workshopHttp.dispatcher.executorService.shutdown()
        http.connectionPool.evictAll()
    }

    /**
     * Fails with 401 when the supplier now returns a login different from the construction
     * snapshot, or one whose token is blank. The userId is passed to equipmentId before the
     * current login is returned.
     */
    internal fun authenticated(): RuntimeLogin {
        val current = login()
        if (current != originalLogin || current.token.isBlank()) throw RuntimeRequestRejected(401)
        equipmentId(current.userId)
        return current
    }
    /**
     * The id is run through runtimeId and then form-URL-encoded so that it can sit inside a path
     * segment.
     */
    private fun encode(id: String) = URLEncoder.encode(runtimeId(id), "UTF-8")
    /**
     * Run collection path for a session; the schedule, workshop and scroll paths below are derived
     * from it by trimming the trailing "/runs".
     */
    private fun base(session: String) =
        "/api/cloud-phone/runtime-v2/sessions/${encode(session)}/runs"

    /**
     * The flags choose the semaphore, the client and the accepted status codes. The result is the
     * parsed JSON body, or an exception: RuntimeRequestRejected for a non-success status,
     * RuntimeProtocolException for 302 or an oversized body, and RuntimeUnconfirmed for transport
     * failure or a full semaphore.
     */
    private suspend fun request(
        method: String,
        path: String,
        body: JsonObject? = null,
        stopping: Boolean = false,
        usage: Boolean = false,
        feedback: Boolean = false,
        workshop: Boolean = false,
        matching: Boolean = false,
        exact200: Boolean = false,
        media: Boolean = false,
    ): JsonElement {
        // Login is checked before each call, and the token and userId sent in the headers come
        // from this same snapshot.
        val current = authenticated()
        val bytes = body?.toString()?.toByteArray(Charsets.UTF_8) ?: ByteArray(0)
        // Request bodies are limited to 64 KiB of UTF-8; a GET sends no bytes and passes
        // trivially.
        protocol(bytes.size <= 64 * 1024)
        // Accept-Encoding identity keeps the body uncompressed, so the 64 KiB check on the
        // response measures the raw payload.
        val request = Request.Builder().url("${origin.toString().trimEnd('/')}$path")
            .header("token", current.token).header("userId", current.userId)
            .header("Accept-Encoding", "identity")
            .apply { if (workshop) header("X-Workshop-Recording-Id-Format", "decimal-string") }
            .apply {
                // A custom one-shot body with an exact length is used so that the prepared bytes
                // are written once as they stand; any method other than POST becomes a GET.
                if (method == "POST") post(object : RequestBody() {
                    override fun contentType() = "application/json; charset=utf-8".toMediaType()
                    override fun contentLength() = bytes.size.toLong()
                    override fun isOneShot() = true
                    override fun writeTo(sink: BufferedSink) { sink.write(bytes) }
                }) else get()
            }.build()
        // Stopping calls never take a slot, even when they are also workshop calls. Otherwise the
        // order media, feedback, workshop decides which semaphore applies.
        val slots = when {
            stopping -> null
            media -> mediaSlots
            feedback -> feedbackSlots
            workshop -> workshopSlots
            else -> null
        }
        // tryAcquire does not wait: with all slots taken the call is refused before anything is
        // sent.
        if (slots?.tryAcquire() == false) throw RuntimeUnconfirmed()
        return suspendCancellableCoroutine { continuation ->
            val released = AtomicBoolean(false)
            // The precedence here differs from the slot choice: matching comes before workshop, so
            // workflowMatch uses the 83 s client while still holding a workshop slot.
            val client = when {
                stopping -> stopHttp; media -> mediaHttp; matching -> matchingHttp
                workshop -> workshopHttp
                feedback -> feedbackHttp; usage -> usageHttp; else -> http
            }
            val call = client.newCall(request)
            // Cancelling the coroutine cancels the OkHttp call, so the callback then reports a
            // failure and the slot is released there.
            continuation.invokeOnCancellation { call.cancel() }
            try {
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // The slot is given back through the AtomicBoolean guard, so whichever of
                        // the three release sites runs first releases it exactly once.
                        releaseExtra(slots, released)
                        if (continuation.isActive) continuation.resumeWithException(RuntimeUnconfirmed())
                    }
                    override fun onResponse(call: Call, response: Response) {
                        releaseExtra(slots, released)
                        try {
                            response.use {
                                val code = it.code
                                // Workshop, media, exact200 and usage calls accept only 200; all
                                // others accept any 2xx. workflowRun sets only workshop and is
                                // therefore held to 200 as well.
                                val successful = if (workshop) code == 200
                                    else if (media || exact200) code == 200
                                    else if (usage) code == 200
                                    else code in 200..299
                                // With redirects disabled, a 302 is treated as a protocol error
                                // rather than a plain rejection.
                                if (code == 302) throw RuntimeProtocolException()
                                if (!successful)
                                    throw RuntimeRequestRejected(code)
                                // The whole body is read before the size check, and a missing body
                                // is parsed as an empty string.
                                val raw = it.body?.bytes() ?: ByteArray(0)
                                protocol(raw.size <= 64 * 1024)
                                // isActive guards every resume so that a call already cancelled is
                                // not resumed a second time.
                                if (continuation.isActive) {
                                    continuation.resume(JsonParser.parseString(raw.toString(Charsets.UTF_8)))
                                }
                            }
                        } catch (cause: Throwable) {
                            // Parse errors, size violations and rejections thrown inside the use
                            // block all reach the caller through this path.
                            if (continuation.isActive) continuation.resumeWithException(cause)
                        }
                    }
                })
            } catch (_: RuntimeException) {
                // If enqueue itself throws, for example after the dispatcher has been shut down in
                // close, the slot is freed and the caller sees RuntimeUnconfirmed.
                releaseExtra(slots, released)
                if (continuation.isActive) continuation.resumeWithException(RuntimeUnconfirmed())
            }
        }
    }

    companion object {
        /**
         * Releases the semaphore only on the first call for a given flag; a null semaphore or a
         * second call does nothing.
         */
        internal fun releaseExtra(slots: Semaphore?, released: AtomicBoolean) {
            if (slots != null && released.compareAndSet(false, true)) slots.release()
        }
    }

    /**
     * Returns null only for a 404; any other rejection propagates.
     */
    override suspend fun currentSession(): String? = try {
        val view = RuntimeJson.obj(request("GET", "/api/cloud-phone/sessions/current?engine=runtime_v2"))
        protocol(RuntimeJson.string(RuntimeJson.field(view, "engine")) == "runtime_v2")
        // The status is upper-cased before the check, so "active" and "ACTIVE" are both accepted.
        protocol(RuntimeJson.string(RuntimeJson.field(view, "status")).uppercase() in
            setOf("ACTIVE", "IDLE", "CLOSED", "ARCHIVED"))
        runtimeId(RuntimeJson.string(RuntimeJson.field(view, "sessionId")))
    } catch (error: RuntimeRequestRejected) {
        if (error.status == 404) null else throw error
    }

    override suspend fun historySession(id: String): RuntimeHistorySession {
        // exact200 makes a 404 or other non-200 status a RuntimeRequestRejected instead of a null
        // result.
        val element = request("GET", "/api/cloud-phone/sessions/${encode(id)}", exact200 = true)
        return RuntimeHistoryJson.detail(element, id)
    }

    /**
     * Sequence: read the session, require it to be ACTIVE and the current session, run beforePost,
     * check the login again, then POST the action.
     */
    override suspend fun sessionChange(
        input: RuntimeSessionChange,
        beforePost: suspend () -> Unit,
    ): RuntimeHistorySession {
        val before = historySession(input.session)
        protocol(before.status == "ACTIVE")
        protocol(currentSession() == input.session)
        // beforePost runs before the re-check below, so a login that changes during the hook stops
        // the POST with 401.
        beforePost()
        authenticated()
        // Only rename sends a body, holding the new title; other actions post no bytes.
        val body = if (input.action == "rename") JsonObject().apply {
            addProperty("title", input.title)
        } else null
        val view = RuntimeJson.obj(request("POST", "/api/cloud-phone/sessions/${encode(input.session)}/${input.action}",
            body, exact200 = true))
        val newId = runtimeId(RuntimeJson.string(RuntimeJson.field(view, "sessionId")))
        val detail = RuntimeHistoryJson.detail(view, newId)
        // Reset must yield a different session id that is ACTIVE; close must keep the id and
        // report ARCHIVED; any other action, such as rename, must keep the id and show the
        // requested title. For example, a reset of "s1" answered with "s1" fails the check.
        val committed = if (input.action == "reset") newId != input.session && detail.status == "ACTIVE"
            else newId == input.session &&
                if (input.action == "close") detail.status == "ARCHIVED" else detail.title == input.title
        protocol(committed)
        return detail
    }

    /**
     * Lists at most 50 archived sessions and fetches each one's detail in batches of four at a
     * time, so 50 ids take 13 batches.
     */
    suspend fun historySessions(): List<RuntimeHistorySession> {
        val view = RuntimeJson.obj(request("GET", "/api/cloud-phone/sessions?status=archived&limit=50",
            exact200 = true))
        val items = RuntimeJson.field(view, "items")
        protocol(items.isJsonArray && items.asJsonArray.size() <= 50)
        // candidate may drop an item by returning null, and repeated ids are fetched only once.
        return items.asJsonArray.mapNotNull(RuntimeHistoryJson::candidate)
            .distinct().chunked(4).flatMap { batch ->
                coroutineScope {
                    // A failure in any fetch of a batch fails the whole coroutineScope and thus
                    // the whole list.
                    batch.map { id -> async { historySession(id) } }.awaitAll()
                }
            }.also { authenticated() }
    }

    /**
     * The reference must not have expired before the call, and after the call the login is checked
     * again before the body is returned.
     */
    suspend fun taskMedia(
        session: String,
        run: String,
        expected: RuntimeTaskMediaRef,
    ): RuntimeTaskMediaBody {
        // expiresMs is compared with the wall clock before the call, so an already expired
        // reference sends no request.
        protocol(expected.expiresMs > System.currentTimeMillis())
        val payload = JsonObject().apply { addProperty("media_id", expected.mediaId) }
        val element = request("POST", "${base(session)}/${encode(run)}/media/get",
            payload, exact200 = true, media = true)
        // The parser receives the time at arrival, so it can judge expiry again after the
        // download.
        return RuntimeTaskMediaJson.body(element, expected, System.currentTimeMillis())
            .also { authenticated() }
    }

    /**
     * equipment and padCode are ignored; each device maps to the account's single session.
     */
    override suspend fun ensureSession(equipment: String, padCode: String): String =
        ensureAccountSession()
    override suspend fun ensureAccountSession(): String {
        // An existing current session is returned without creating one.
        currentSession()?.let { return it }
        return try {
            // confirmReset=false asks the server to create a session without resetting an existing
            // one.
            val view = RuntimeJson.obj(request("POST", "/api/cloud-phone/sessions?confirmReset=false",
                JsonObject().apply { addProperty("engine", "runtime_v2") }))
            protocol(RuntimeJson.string(RuntimeJson.field(view, "engine")) == "runtime_v2")
            runtimeId(RuntimeJson.string(RuntimeJson.field(view, "sessionId")))
        } catch (error: RuntimeRequestRejected) {
            // A 409 means another session appeared in the meantime; it is re-read and returned,
            // and the 409 is rethrown only when there is still none.
            if (error.status == 409) currentSession() ?: throw error else throw error
        }
    }

    /**
     * For a session "s" this gives "/api/cloud-phone/runtime-v2/sessions/s/schedules".
     */
    private fun scheduleBase(session: String) = base(session).removeSuffix("/runs") + "/schedules"

    /**
     * With stopping, the body goes to "/cancel-submission" through the stop client with no slot,
     * and the returned schedule must belong to the requested session.
     */
    override suspend fun scheduleCreate(
        session: String,
        body: JsonObject,
        stopping: Boolean,
    ): RuntimeSchedule =
        RuntimeSchedulingJson.view(
            request("POST", "${scheduleBase(session)}${if (stopping) "/cancel-submission" else ""}",
                body, stopping = stopping, exact200 = true),
        ).also { protocol(it.session == session) }

    override suspend fun scheduleInstance(
        session: String,
        schedule: String,
        task: String,
    ): RuntimeScheduleInstanceRun =
        RuntimeSchedulingJson.instance(
            request("POST", "${scheduleBase(session)}/instance", JsonObject().apply {
                addProperty("schedule_id", runtimeId(schedule))
                addProperty("task_id", runtimeId(task))
            }, exact200 = true), schedule, task)

    override suspend fun scheduleList(session: String, after: String?): RuntimeSchedulePage =
        RuntimeSchedulingJson.page(
            request("POST", "${scheduleBase(session)}/list", JsonObject().apply {
                // A first page sends an explicit JSON null for "after", not a missing key.
                if (after == null) add("after", com.google.gson.JsonNull.INSTANCE) else addProperty(
                    "after",
                    runtimeId(after),
                )
                addProperty("limit", 20)
            }, exact200 = true))

    override suspend fun scheduleControl(
        session: String,
        id: String,
        action: String,
    ): RuntimeSchedule? {
        // Only these five actions are allowed, so the action string can be put into the path
        // directly.
        protocol(action in setOf("status", "pause", "resume", "stop-current", "archive"))
        val element = request(
            "POST",
            "${scheduleBase(session)}/$action",
            RuntimeSchedulingJson.reference(id),
            stopping = action == "stop-current",
            exact200 = true,
        )
        // stop-current goes through the stop client and returns null rather than a schedule view.
        if (action == "stop-current") {
            val stop = RuntimeJson.obj(element)
            // The stop reply must have exactly these three keys, name the same schedule, report
            // future triggers as unchanged and list at most 100 instances.
            protocol(
                stop.keySet() == setOf("schedule_id", "future_triggers_unchanged", "instances") &&
                    RuntimeJson.string(RuntimeJson.field(stop, "schedule_id")) == id &&
                    RuntimeJson.bool(RuntimeJson.field(stop, "future_triggers_unchanged")) &&
                    RuntimeJson.field(stop, "instances").let { it.isJsonArray && it.asJsonArray.size() <= 100 },
            )
            return null
        }
        // Every other action must return a view of the same schedule id.
        return RuntimeSchedulingJson.view(element).also { protocol(it.id == id) }
    }

    override suspend fun diagnose(session: String, equipment: List<String>): RuntimeDiagnosticPage {
        // Between 1 and 32 distinct equipment ids are required, and each one goes through
        // equipmentId before sending.
        protocol(equipment.size in 1..32 && equipment.distinct().size == equipment.size)
        equipment.forEach(::equipmentId)
        val body = JsonObject().apply {
            add("equipment_ids", JsonArray().apply { equipment.forEach { add(it) } })
        }
        val page = RuntimeDiagnosticsJson.parse(
            request("POST", "${base(session)}/device-diagnostics", body),
        )
        // Results must come back in the same order as the request, one item per id; ["a","b"]
        // answered as ["b","a"] fails.
        protocol(page.items.map(RuntimeDiagnosticItem::equipment) == equipment)
        return page
    }

    /**
     * For session "s" this gives ".../sessions/s/workshop".
     */
    private fun workshopBase(session: String) = base(session).removeSuffix("/runs") + "/workshop"
    private fun programBase(session: String) = "${workshopBase(session)}/programs/"
    /**
     * Replaces the trailing "programs/" with "scroll-lite/", giving ".../workshop/scroll-lite/".
     */
    private fun scrollBase(session: String) =
        programBase(session).removeSuffix("programs/") + "scroll-lite/"

    suspend fun scrollPrepare(
        session: String,
        input: RuntimeScrollLitePrepare,
    ): RuntimeScrollLitePrepared {
        val prepared = RuntimeScrollLiteJson.prepared(
            request("POST", "${scrollBase(session)}prepare", input.json(),
                workshop = true, exact200 = true),
        )
        // The prepared reply is correlated against the input through
        // RuntimeScrollLiteJson.correlate before it is returned.
        RuntimeScrollLiteJson.correlate(prepared, input)
        return prepared
    }

    suspend fun scrollGet(
        session: String,
        source: RuntimeProgramStart,
    ): RuntimeScrollLitePrepared {
        val prepared = RuntimeScrollLiteJson.prepared(
            request("POST", "${scrollBase(session)}get", JsonObject().apply {
                addProperty("run_id", source.runId)
                add("equipment_ids", JsonArray().apply { source.equipmentIds.forEach { add(it) } })
            }, workshop = true, exact200 = true),
        )
        // The returned start must serialise to exactly the same JSON as the source that was asked
        // for.
        protocol(prepared.start.json() == source.json())
        return prepared
    }

    /**
     * Resumes a scroll-lite run with page_confirmed set. The new start must keep the program,
     * manifest and equipment, carry a new run id and use the given deadline.
     */
    suspend fun scrollResume(
        session: String,
        source: RuntimeProgramStart,
        id: String,
        deadline: Long,
    ): RuntimeScrollLitePrepared {
        val prepared = RuntimeScrollLiteJson.prepared(
            request("POST", "${scrollBase(session)}resume", JsonObject().apply {
                add("source", source.json())
                addProperty("request_id", runtimeId(id))
                addProperty("deadline_ms", deadline)
                addProperty("page_confirmed", true)
            }, workshop = true, exact200 = true),
        )
        protocol(
            prepared.start.programId == source.programId &&
                prepared.start.manifest == source.manifest &&
                prepared.start.equipmentIds == source.equipmentIds &&
                prepared.start.runId != source.runId &&
                prepared.start.deadlineMs == deadline,
        )
        return prepared
    }

    override suspend fun programSources(
        session: String,
        cursor: String?,
    ): RuntimeProgramSources =
        RuntimeWorkshopProgramsJson.sources(
            request("POST", "${workshopBase(session)}/sources/list", JsonObject().apply {
                addProperty("limit", 20)
                // The cursor is sent as an object holding the recording id, or as JSON null for
                // the first page.
                add("cursor", cursor?.let { JsonObject().apply { addProperty("recording_id", it) } }
                    ?: com.google.gson.JsonNull.INSTANCE)
            }, workshop = true, exact200 = true),
        )

    override suspend fun programSource(
        session: String,
        recording: String,
    ): RuntimeProgramSource =
        RuntimeWorkshopProgramsJson.source(
            request("POST", "${programBase(session)}source", JsonObject().apply {
                addProperty("recording_id", recording)
            }, workshop = true, exact200 = true),
            recording,
        )

    /**
     * The created program must refer to the same recording and source hash that were sent.
     */
    override suspend fun programCreate(
        session: String,
        recording: String,
        hash: String,
        requestId: String,
    ): RuntimeProgram =
        RuntimeWorkshopProgramsJson.program(
            request("POST", "${programBase(session)}create", JsonObject().apply {
                addProperty("recording_id", recording)
                addProperty("request_id", runtimeId(requestId))
                addProperty("source_sha256", hash)
            }, workshop = true, exact200 = true),
        ).also { protocol(it.recording == recording && it.sourceHash == hash) }

    /**
     * The fetched program must have the requested id.
     */
    override suspend fun programGet(session: String, id: String): RuntimeProgram =
        RuntimeWorkshopProgramsJson.program(
            request("POST", "${programBase(session)}get", JsonObject().apply {
                addProperty("program_id", runtimeId(id))
            }, workshop = true, exact200 = true),
        ).also { protocol(it.id == id) }

    /**
     * Checks the targets and parameters locally before posting, then lets
     * RuntimeWorkshopProgramsJson.prepared check the reply against the program, targets and
     * deadline.
     */
    override suspend fun programPrepare(
        session: String,
        program: RuntimeProgram,
        requestId: String,
        targets: List<String>,
        parameters: Map<String, String>,
        deadline: Long,
        release: String?,
    ): RuntimeProgramStart {
        // Parameter names must match the program's set exactly, and 1 to 32 distinct targets are
        // required.
        protocol(
            parameters.keys == program.parameters.keys &&
                targets.size in 1..32 && targets.distinct().size == targets.size,
        )
        targets.forEach(::equipmentId)
        parameters.forEach { (key, value) ->
            protocol(key.matches(Regex("[A-Za-z_][A-Za-z0-9_]{0,63}")) && value.length <= 4_096 && '\u0000' !in value)
            // Walks the value in UTF-16 units to require well-formed surrogate pairs. Keys must
            // start with a letter or underscore and be at most 64 characters, and values may hold
            // at most 4096 units with no NUL.
            var index = 0
            while (index < value.length) {
                val char = value[index++]
                if (char.isHighSurrogate()) {
                    protocol(index < value.length && value[index++].isLowSurrogate())
                } else {
                    // A low surrogate reached here has no preceding high surrogate, so it is
                    // refused.
                    protocol(!char.isLowSurrogate())
                }
            }
        }
        val body = JsonObject().apply {
            addProperty("program_id", program.id)
            addProperty("request_id", runtimeId(requestId))
            add("equipment_ids", JsonArray().apply { targets.forEach { add(it) } })
            add("parameters", JsonObject().apply {
                parameters.forEach { (key, value) -> addProperty(key, value) }
            })
            addProperty("deadline_ms", deadline)
            // A missing release is sent as an explicit JSON null.
            if (release == null) add("release_id", com.google.gson.JsonNull.INSTANCE)
            else addProperty("release_id", runtimeId(release))
        }
        return RuntimeWorkshopProgramsJson.prepared(
            request("POST", "${programBase(session)}prepare", body, workshop = true, exact200 = true),
            program, targets, deadline,
        )
    }

    /**
     * With stopping, the start is posted to "cancel" through the stop client. Either way, the
     * run's workshop trial id must equal the start's run id and it must not be a continuation.
     */
    override suspend fun programRun(
        session: String,
        input: RuntimeProgramStart,
        stopping: Boolean,
    ): RuntimeRun =
        RuntimeJson.run(
            request("POST", "${programBase(session)}${if (stopping) "cancel" else "start"}",
                input.json(), stopping = stopping, workshop = true, exact200 = true),
        ).also {
            protocol(it.workshopTrialId == input.runId && it.sourceRunId == null)
        }

    /**
     * The progress reply is parsed against the same start and the expected segment count.
     */
    override suspend fun programProgress(
        session: String,
        input: RuntimeProgramStart,
        segments: Int,
    ): List<RuntimeProgramDevice> =
        RuntimeWorkshopProgramsJson.progress(
            request("POST", "${programBase(session)}progress", input.json(),
                workshop = true, exact200 = true),
            input,
            segments,
        )

    /**
     * Posts the previous start with page_confirmed set and parses the reply against the same
     * program, equipment and deadline.
     */
    override suspend fun programResume(
        session: String,
        program: RuntimeProgram,
        source: RuntimeProgramStart,
        requestId: String,
        deadline: Long,
    ): RuntimeProgramStart {
        val next = RuntimeWorkshopProgramsJson.prepared(
            request("POST", "${programBase(session)}resume", JsonObject().apply {
                add("source", source.json())
                addProperty("request_id", runtimeId(requestId))
                addProperty("deadline_ms", deadline)
                addProperty("page_confirmed", true)
            }, workshop = true, exact200 = true),
            program,
            source.equipmentIds,
            deadline,
        )
        // A resume must yield a new run id, never the source's.
        protocol(next.runId != source.runId)
        return next
    }

    /**
     * Publishes the run; the release string is taken from the reply after it is checked against
     * the input start.
     */
    override suspend fun programPublish(
        session: String,
        input: RuntimeProgramStart,
        requestId: String,
    ): String =
        RuntimeWorkshopProgramsJson.release(
            request("POST", "${programBase(session)}publish", JsonObject().apply {
                addProperty("run_id", input.runId)
                addProperty("request_id", runtimeId(requestId))
            }, workshop = true, exact200 = true),
            input,
        )

    /**
     * The run id is passed through runtimeId before encode, which applies runtimeId again.
     */
    override suspend fun workflowControl(
        session: String,
        run: String,
        trial: String,
    ): RuntimeWorkflowControl? =
        RuntimeJson.obj(
            request("GET", "${base(session)}/${encode(runtimeId(run))}/workflow-control",
                workshop = true, exact200 = true),
        ).let { outer ->
            protocol(outer.keySet() == setOf("workshop"))
            // The reply must hold only the "workshop" key; null there means the run has no
            // workflow control.
            val workshop = RuntimeJson.field(outer, "workshop")
            // A control that is present must belong to the trial the caller expects.
            if (workshop.isJsonNull) null else RuntimeWorkshopJson.control(workshop)
                .also { protocol(it.start.trialId == trial) }
        }

    override suspend fun workflowProgress(
        session: String,
        source: RuntimeWorkflowControl,
        equipment: String,
    ): RuntimeWorkshopProgress {
        // Progress may be asked only for equipment that is part of the trial's start.
        protocol(equipment in source.start.equipmentIds)
        val body = JsonObject().apply {
            add("start", source.start.json())
            addProperty("equipment_id", equipment)
        }
        return RuntimeWorkshopProgressJson.progress(
            request("POST", "${workshopBase(session)}/drafts/${encode(source.draftId)}/trials/progress",
                body, workshop = true, exact200 = true),
            source, equipment,
        )
    }

    /**
     * Posts a continuation for the source draft's trials; the suffix parser checks the reply
     * against the input.
     */
    override suspend fun workflowSuffix(
        session: String,
        input: RuntimeWorkshopSuffix,
    ): RuntimeWorkflowControl =
        RuntimeWorkshopProgressJson.suffix(
            request("POST", "${workshopBase(session)}/drafts/${encode(input.source.draftId)}/trials/continuations",
                input.json(), workshop = true, exact200 = true),
            input,
        )

    /**
     * Asks for the lineage of a prepared continuation and requires it to be identical, as JSON, to
     * what was prepared.
     */
    override suspend fun workflowSuffixLineage(
        session: String,
        input: RuntimeWorkshopSuffix,
        prepared: RuntimeWorkflowControl,
    ): RuntimeWorkflowControl {
        val lineage = RuntimeWorkshopProgressJson.suffix(
            request("POST", "${workshopBase(session)}/drafts/${encode(prepared.draftId)}/trials/lineage",
                prepared.start.json(), workshop = true, exact200 = true),
            input,
        )
        protocol(lineage.json() == prepared.json())
        return lineage
    }

    /**
     * Uses the 83 s matching client while holding a workshop slot. The reply must echo the request
     * id and must have been checked before the deadline.
     */
    override suspend fun workflowMatch(
        session: String,
        input: RuntimeWorkflowMatchInput,
    ): RuntimeWorkflowMatches =
        RuntimePublishedWorkflowJson.matches(
            request("POST", "${workshopBase(session)}/releases/match", input.json(),
                workshop = true, matching = true, exact200 = true),
        ).also { protocol(it.requestId == input.requestId && it.checkedMs < input.deadlineMs) }

    /**
     * The fetched release must equal the requested one in full.
     */
    override suspend fun workflowRelease(
        session: String,
        release: RuntimeWorkflowRelease,
    ): RuntimeWorkflowRelease =
        RuntimePublishedWorkflowJson.release(
            request("POST", "${workshopBase(session)}/drafts/${encode(release.draftId)}/releases/get",
                release.key(), workshop = true, exact200 = true),
        ).also { protocol(it == release) }

    /**
     * The draft is read at the release's revision through a GET query parameter.
     */
    override suspend fun workflowDefinition(
        session: String,
        release: RuntimeWorkflowRelease,
    ): RuntimeWorkflowDefinition =
        RuntimePublishedWorkflowJson.definition(
            request("GET", "${workshopBase(session)}/drafts/${encode(release.draftId)}" +
                "?revision=${release.revision}", workshop = true, exact200 = true),
            release,
        )

    /**
     * Posts a prepare request for a published release's draft; the reply is parsed against the
     * same input.
     */
    override suspend fun workflowPrepare(
        session: String,
        input: RuntimeWorkflowPrepare,
    ): RuntimeWorkflowControl =
        RuntimePublishedWorkflowJson.prepared(
            request("POST", "${workshopBase(session)}/drafts/${encode(input.release.draftId)}/releases/prepare",
                input.json(), workshop = true, exact200 = true),
            input,
        )

    /**
     * exact200 is not set here, but the workshop flag alone already limits success to 200. With
     * stopping, the call is a cancel on the stop client with no slot.
     */
    override suspend fun workflowRun(
        session: String,
        control: RuntimeWorkflowControl,
        stopping: Boolean,
    ): RuntimeRun =
        RuntimeJson.run(
            request(
                "POST",
                "${base(session).removeSuffix("/runs")}/workshop/drafts/${encode(control.draftId)}/trials/${if (stopping) "cancel" else "run"}",
                control.start.json(),
                stopping = stopping,
                workshop = true,
            ),
        ).also {
            protocol(it.workshopTrialId == control.start.trialId && it.sourceRunId == null)
        }

    /**
     * Feedback calls take a feedback slot, use the 30 s client and accept any 2xx.
     */
    override suspend fun getFeedback(session: String, run: String): RuntimeFeedbackState =
        RuntimeFeedbackJson.state(request("GET", "${base(session)}/${encode(run)}/feedback", feedback = true))

    /**
     * The receipt is correlated with the task and the request that was sent.
     */
    override suspend fun setFeedback(session: String, run: String, task: String, feedbackRequest: RuntimeFeedbackRequest): RuntimeFeedbackReceipt =
        RuntimeFeedbackJson.receipt(
            request("POST", "${base(session)}/${encode(run)}/feedback", feedbackRequest.json(), feedback = true),
        ).also { it.correlate(task, feedbackRequest) }

    /**
     * Usage calls accept only 200, and the page is correlated with the query.
     */
    override suspend fun modelUsage(session: String, query: RuntimeUsageRequest): RuntimeUsagePage =
        RuntimeModelUsageJson.parse(
            request("POST", "${base(session)}/model-usage", query.json(), usage = true),
        ).also { it.correlate(query) }

    /**
     * A plain submission must yield a run that is neither a continuation nor a workshop trial.
     */
    override suspend fun submit(session: String, input: RuntimeSubmission): RuntimeRun =
        RuntimeJson.run(request("POST", base(session), input.json())).also {
            protocol(it.sourceRunId == null && it.workshopTrialId == null)
        }

    /**
     * Sent through the stop client with no slot, so it can go out even while the other dispatchers
     * are busy.
     */
    override suspend fun cancelSubmission(session: String, input: RuntimeSubmission): RuntimeRun =
        RuntimeJson.run(
            request("POST", "${base(session)}/cancel-submission", input.json(), stopping = true),
        ).also { protocol(it.sourceRunId == null && it.workshopTrialId == null) }

    /**
     * Posts no body; the cancelled run must be the one that was named.
     */
    override suspend fun cancel(session: String, run: String): RuntimeRun =
        RuntimeJson.run(
            request("POST", "${base(session)}/${encode(run)}/cancel", stopping = true),
        ).also { protocol(it.runId == run) }

    /**
     * Each status-returning call requires the reply to describe the run that was asked for.
     */
    override suspend fun status(session: String, run: String): RuntimeStatus =
        RuntimeJson.status(request("GET", "${base(session)}/${encode(run)}")).also {
            protocol(it.run.runId == run)
        }

    override suspend fun confirm(session: String, run: String, input: RuntimeConfirmationRequest): RuntimeStatus =
        RuntimeJson.status(
            request("POST", "${base(session)}/${encode(run)}/confirm", input.json()),
        ).also { protocol(it.run.runId == run) }

    override suspend fun recheck(session: String, run: String): RuntimeStatus =
        RuntimeJson.status(
            request("POST", "${base(session)}/${encode(run)}/recheck"),
        ).also { protocol(it.run.runId == run) }

    /**
     * Reads up to 100 events after a sequence cursor and checks that they continue it exactly.
     */
    override suspend fun events(
        session: String,
        run: String,
        task: String?,
        after: Long,
    ): RuntimeEvents {
        // A negative cursor is refused before sending.
        protocol(after >= 0)
        val view = RuntimeJson.events(
            request("GET", "${base(session)}/${encode(run)}/events?after_sequence=$after&limit=100"),
        )
        // The view must be for this run and, when a task is given, for that task; a view that is
        // not confirmed must carry no events.
        protocol(view.runId == run && (task == null || view.taskId == task) &&
            (view.confirmed || view.events.isEmpty()))
        // Sequences must continue the requested cursor without gaps.
        var expected = after
        // For after=5 with three events the sequences must be 6, 7 and 8, each for the view's
        // task; the Long.MAX_VALUE check stops ++expected from overflowing.
        view.events.forEach {
            protocol(expected < Long.MAX_VALUE && it.taskId == view.taskId && it.sequence == ++expected)
        }
        // nextSequence must equal the last sequence, or equal after itself when no events came
        // back.
        protocol(view.nextSequence == expected)
        return view
    }

    /**
     * The continuation must point back to the source run and carry a new id; stopping cancels it
     * through the stop client.
     */
    override suspend fun continueTask(
        session: String,
        source: String,
        input: RuntimeContinuation,
        stopping: Boolean,
    ): RuntimeRun =
        RuntimeJson.run(request(
            "POST",
            "${base(session)}/${encode(source)}/continue${if (stopping) "/cancel" else ""}",
            input.json(),
            stopping = stopping,
        )).also { protocol(it.sourceRunId == source && it.runId != source) }

    /**
     * Pages through runs newest first, 20 at a time, from an optional cursor of creation time and
     * run id.
     */
    override suspend fun history(
        session: String,
        beforeCreated: Long?,
        beforeRun: String?,
    ): List<RuntimeRun> {
        // The cursor fields must be given together or both left out, and a given time must be
        // positive.
        protocol((beforeCreated == null) == (beforeRun == null))
        beforeCreated?.let { protocol(it > 0) }
        val query =
            if (beforeCreated == null) "?limit=20"
            else "?before_created_ms=$beforeCreated&before_run_id=${encode(beforeRun!!)}&limit=20"
        val array = request("GET", base(session) + query)
        // A page has at most 20 runs, with no repeated run ids.
        protocol(array.isJsonArray && array.asJsonArray.size() <= 20)
        val runs = array.asJsonArray.map(RuntimeJson::run)
        protocol(runs.map(RuntimeRun::runId).distinct().size == runs.size)
        // Starts the boundary at the cursor, or with none on the first page, so that ordering is
        // checked across pages as well.
        var boundary: Pair<Long, String>? = beforeCreated?.let { it to beforeRun!! }
        runs.forEach { item ->
            boundary?.let {
                val (boundaryCreated, boundaryRun) = it
                // Each run must sort strictly below the previous one by (createdMs, runId),
                // comparing runId as a string. With the boundary (1000, "r5"), (1000, "r3") passes
                // and (1000, "r7") fails.
                protocol(
                    item.createdMs < boundaryCreated ||
                        (item.createdMs == boundaryCreated &&
                            item.runId < boundaryRun),
                )
            }
            // Each accepted run becomes the boundary for the next.
            boundary = item.createdMs to item.runId
        }
        return runs
    }
}
