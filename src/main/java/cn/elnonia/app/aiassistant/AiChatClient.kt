/*
 * Wraps the app's backend API in one object: suspend functions move each call onto the IO
 * dispatcher and pass it to a matching request helper, and several of those helpers, such as
 * fetchWorkflowsOnce, build an OkHttp request and hand it to executeBizCall, executeCreateForId or
 * executeQueueOp. Those three functions unpack the shared envelope of code, msg or message, and
 * data, turning HTTP or business failures into BizApiException. Every call shares one Gson
 * instance and one connection pool, reached through three lazily built clients that differ only in
 * their timeouts. Chat runs as a Flow whose outgoing frame comes from buildChatSendPayload and
 * whose incoming frames become ChatEvent values in parseFrame. The nested data classes list
 * alternate JSON names so camelCase and snake_case responses map onto the same fields.
 */
package cn.elnonia.app.aiassistant

import android.util.Log

import cn.elnonia.app.customerservice.CustomerServiceEntry
import cn.elnonia.app.workshop.review.AddStepResult
import cn.elnonia.app.workshop.review.AnchorValidateResult
import cn.elnonia.app.workshop.review.BizApiException
import cn.elnonia.app.workshop.review.ParamSchema
import cn.elnonia.app.workshop.review.PatchStepResult
import cn.elnonia.app.workshop.review.SaveWorkflowResult
import cn.elnonia.app.workshop.workflow.WorkflowListResult
import cn.elnonia.app.workshop.workflow.WorkflowSubscriptionItem

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * A singleton, so the Gson instance, the lazily built clients and their shared connection pool
 * exist once per process and are shared by every caller.
 */
object AiChatClient {

    /**
     * One Gson instance serves all parsing and serialising here; Gson instances are thread-safe,
     * so concurrent IO-dispatcher calls can share it.
     */
    internal val gson = Gson()
    /**
     * Parsed once and kept for request bodies that carry UTF-8 JSON.
     */
    internal val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    private const val TAG = "AiChatClient"
    private const val DEFAULT_MODEL = "openclaw/clawcloud-assistant"
    /**
     * Caps how many characters of a chat frame logChatFrame writes to the log, so a 5000-character
     * tool result logs only its first 1600.
     */
    private const val LOG_FRAME_LIMIT = 1600
    private const val LOG_TEXT_LIMIT = 800

    /**
     * Base client. A read timeout of 0 disables the per-read limit, so a long-lived stream that is
     * quiet between frames is not cut off, and the 20 s ping interval is what detects a dead peer
     * instead. lazy builds it on first use, from whichever thread gets there first.
     */
    internal val httpClient by lazy {
        OkHttpClient.Builder()
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(15, TimeUnit.SECONDS)
            .pingInterval(20, TimeUnit.SECONDS)
            .build()
    }

    /**
     * newBuilder keeps httpClient's pool and dispatcher but caps both the whole call and each read
     * at CANCEL_CALL_TIMEOUT_SECONDS (5 s). That constant is declared further down, which is fine
     * because a const val is inlined at compile time.
     */
    internal val cancelHttpClient by lazy {
        httpClient.newBuilder()
            .callTimeout(CANCEL_CALL_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(CANCEL_CALL_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()
    }

    /** Shares httpClient's pool, but a stalled read ends after the same span as a write. */
    internal val bizHttpClient by lazy {
        // Every other setting, including the 15 s connect timeout and the 20 s ping, carries over
        // from httpClient. This is the default client for executeBizCall and the only client used
        // by executeCreateForId and executeQueueOp.
        httpClient.newBuilder()
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Returns the session id as a String. agentId has a default that callers may override with
     * another value or with null.
     */
    suspend fun createSession(
        bffBaseUrl: String,
        token: String,
        deviceId: String?,
        deviceNodeId: String?,
        agentId: String? = "clawcloud-assistant",
    ): String = withContext(Dispatchers.IO) {
        createSessionRequest(bffBaseUrl, token, deviceId, deviceNodeId, agentId)
    }

    suspend fun parseIntent(
        bizBaseUrl: String,
        token: String,
        userInput: String,
        instanceId: String?,
        sessionId: String?,
        msgId: String?,
        qaId: String,
    ): IntentParseResult = withContext(Dispatchers.IO) {
        // qaId is non-null in this public signature, while parseIntentRequest also accepts null.
        parseIntentRequest(bizBaseUrl, token, userInput, instanceId, sessionId, msgId, qaId)
    }

    /** 持久化 AI 问答。 */
    suspend fun saveAiQa(
        bizBaseUrl: String,
        token: String,
        qaId: String,
        sessionId: String?,
        msgId: String?,
        questionRaw: String,
        questionMasked: String?,
        isVoice: Boolean,
        clientType: String,
        appVersion: String?,
        channel: String?,
        deviceId: String?,
        cloudPhoneId: Int?,
        entryPage: String?,
        entryPos: String?,
    ): Result<Int> = withContext(Dispatchers.IO) {
        // Arguments pass through by position. Many neighbours are nullable Strings, so reordering
        // parameters on either side would still compile and silently move values into the wrong
        // fields.
        saveAiQaRequest(
            bizBaseUrl, token, qaId, sessionId, msgId,
            questionRaw, questionMasked, isVoice, clientType,
            appVersion, channel,
            deviceId, cloudPhoneId, entryPage, entryPos,
        )
    }

    /**
     * Only qaId and feedbackType are required; eventId, feedbackReason and followupQaId default to
     * null.
     */
    suspend fun saveAiFeedback(
        bizBaseUrl: String,
        token: String,
        qaId: String,
        feedbackType: String,
        eventId: String? = null,
        feedbackReason: String? = null,
        followupQaId: String? = null,
    ): Result<Int> = withContext(Dispatchers.IO) {
        // The order here differs from this function's own parameter list: eventId goes before
        // qaId. Keep it matched to saveAiFeedbackRequest.
        saveAiFeedbackRequest(
            bizBaseUrl, token, eventId, qaId,
            feedbackType, feedbackReason, followupQaId,
        )
    }

    /** 立即运行工作流。 */
    suspend fun runTask(
        bizBaseUrl: String,
        token: String,
        workflowId: Long,
        instanceIds: List<String>,
        params: Map<String, Any?> = emptyMap(),
        triggerType: Int = TRIGGER_MANUAL,
    ): RunTaskResult = withContext(Dispatchers.IO) {
        // Unless the caller passes another TRIGGER_* constant, the run is tagged TRIGGER_MANUAL,
        // and with no params an empty map is forwarded.
        runTaskRequest(bizBaseUrl, token, workflowId, instanceIds, params, triggerType)
    }

    /** 修改 step 名称。 */
    suspend fun patchStepName(
        bizBaseUrl: String,
        token: String,
        workflowId: Long,
        stepIdx: Int,
        newName: String,
    ): PatchStepResult = withContext(Dispatchers.IO) {
        // The helper takes workflowId and stepIdx before token, which is not the public order; all
        // three are passed by position.
        patchStepNameRequest(bizBaseUrl, workflowId, stepIdx, token, newName)
    }

    /**
     * 插入 step，支持两种姿势：
     * - 顺序：传 insertedAtIdx，wrapIdxRange 为 null
     * - 包裹：传 wrapIdxRange(start..end)，把这段 step 包进新 step
     */
    suspend fun addStep(
        bizBaseUrl: String,
        token: String,
        workflowId: Long,
        stepType: String,
        insertedAtIdx: Int,
        wrapIdxRange: Pair<Int, Int>?,
        loopParamName: String? = null,
        loopCount: Int? = null,
    ): AddStepResult = withContext(Dispatchers.IO) {
        // insertedAtIdx is forwarded even when wrapIdxRange is set, and the loop fields stay null
        // unless the caller supplies them.
        addStepRequest(bizBaseUrl, workflowId, token, stepType, insertedAtIdx, wrapIdxRange, loopParamName, loopCount)
    }

    /** 删除 step。 */
    suspend fun deleteStep(
        bizBaseUrl: String,
        token: String,
        workflowId: Long,
        stepIdx: Int,
    ): PatchStepResult = withContext(Dispatchers.IO) {
        // Both step deletion and the workflow-level edits below share the PatchStepResult return
        // type.
        deleteStepRequest(bizBaseUrl, workflowId, stepIdx, token)
    }

    /**
     * 批量调整 step 顺序。
     * @param stepOrder 新顺序，形如 [3, 1, 2] 表示原 step_idx=3 移到最前
     */
    suspend fun reorderSteps(
        bizBaseUrl: String,
        token: String,
        workflowId: Long,
        stepOrder: List<Int>,
    ): PatchStepResult = withContext(Dispatchers.IO) {
        // stepOrder is forwarded unchanged; nothing here checks that it holds each existing index
        // exactly once.
        reorderStepsRequest(bizBaseUrl, workflowId, token, stepOrder)
    }

    /** 保存草稿为正式 workflow。 */
    suspend fun saveWorkflow(
        bizBaseUrl: String,
        token: String,
        workflowId: Long,
        successCriteria: List<Map<String, Any?>>,
    ): SaveWorkflowResult = withContext(Dispatchers.IO) {
        // successCriteria is a list of loose maps, serialised as given.
        saveWorkflowRequest(bizBaseUrl, workflowId, token, successCriteria)
    }

    /** 保存类型化参数契约。 */
    suspend fun patchWorkflowParams(
        bizBaseUrl: String,
        token: String,
        workflowId: Long,
        paramsSchema: List<ParamSchema>,
    ): PatchStepResult = withContext(Dispatchers.IO) {
        // Each ParamSchema entry is sent as the workflow's typed parameter contract.
        patchWorkflowParamsRequest(bizBaseUrl, workflowId, token, paramsSchema)
    }

    /** 工作流改名。 */
    suspend fun renameWorkflow(
        bizBaseUrl: String,
        token: String,
        workflowId: Long,
        name: String,
    ): PatchStepResult = withContext(Dispatchers.IO) {
        renameWorkflowRequest(bizBaseUrl, workflowId, token, name)
    }

    /**
     * 编辑工作流名称 / 描述：只传 [name] 只改名；只传 [description] 只改描述；都传就一并改。
     */
    suspend fun patchWorkflowMeta(
        bizBaseUrl: String,
        token: String,
        workflowId: Long,
        name: String? = null,
        description: String? = null,
    ): PatchStepResult = withContext(Dispatchers.IO) {
        // Both name and description default to null, so a call with neither still goes through to
        // the helper.
        patchWorkflowMetaRequest(bizBaseUrl, workflowId, token, name, description)
    }

    /** 发布工作流。 */
    suspend fun publishWorkflow(
        bizBaseUrl: String,
        token: String,
        workflowId: Long,
    ): PatchStepResult = withContext(Dispatchers.IO) {
        publishWorkflowRequest(bizBaseUrl, workflowId, token)
    }

    /** 取消发布（回草稿）。 */
    suspend fun unpublishWorkflow(
        bizBaseUrl: String,
        token: String,
        workflowId: Long,
    ): PatchStepResult = withContext(Dispatchers.IO) {
        // Paired with publishWorkflow; both take only the workflow id and return PatchStepResult.
        unpublishWorkflowRequest(bizBaseUrl, workflowId, token)
    }

    /** 校验锚点。 */
    suspend fun validateAnchor(
        bizBaseUrl: String,
        token: String,
        workflowId: Long,
        gameId: String,
        targetRuleId: String,
        roi: Map<String, Any?>,
        pageScreenshotBase64: String? = null,
    ): AnchorValidateResult = withContext(Dispatchers.IO) {
        // roi is a loose map; the screenshot is optional Base64 text and defaults to null.
        validateAnchorRequest(
            bizBaseUrl, workflowId, token, gameId, targetRuleId, roi, pageScreenshotBase64,
        )
    }

    /** 批量落库 anchors。 */
    suspend fun saveAnchors(
        bizBaseUrl: String,
        token: String,
        workflowId: Long,
        anchors: List<Map<String, Any?>>,
    ): SaveWorkflowResult = withContext(Dispatchers.IO) {
        // Returns SaveWorkflowResult, the same type as saveWorkflow.
        saveAnchorsRequest(bizBaseUrl, workflowId, token, anchors)
    }

    /**
     * 执行 Biz 请求：HTTP 失败或业务 code 非 0/200 时抛 [BizApiException]，
     * 否则把 data（没有则整个响应体）反序列化为 [dataType]。
     */
    internal fun <T> executeBizCall(
        request: okhttp3.Request,
        dataType: Class<T>,
        client: OkHttpClient = bizHttpClient,
    ): T {
        // use closes the response on every path, including the throws below. The body can be read
        // only once, so it is read into bodyStr first and every later branch works from that
        // string.
        client.newCall(request).execute().use { resp ->
            val bodyStr = resp.body?.string().orEmpty()
            // runCatching turns a non-JSON body, such as an HTML error page, into null instead of
            // an exception. An empty body also gives null, because Gson returns null for empty
            // input.
            val json = runCatching { gson.fromJson(bodyStr, JsonObject::class.java) }.getOrNull()

            // Non-2xx status: the error is built from whatever the body offers, even if it was not
            // JSON.
            if (!resp.isSuccessful) {
                // The business code is read as text and becomes "UNKNOWN" when it is missing or
                // null.
                val errCode = json?.get("code")?.takeIf { !it.isJsonNull }?.asString ?: "UNKNOWN"
                // The message comes from msg, then message, then the first 200 characters of the
                // raw body. For example, HTTP 500 with {"code":"E1","message":"busy"} throws
                // BizApiException(500, "E1", "busy").
                val errMsg = json?.get("msg")?.takeIf { !it.isJsonNull }?.asString
                    ?: json?.get("message")?.takeIf { !it.isJsonNull }?.asString
                    ?: bodyStr.take(200)
                Log.w(TAG, "biz request failed: ${request.method} ${request.url.encodedPath} HTTP ${resp.code}, code=$errCode, msg=$errMsg")
                throw BizApiException(resp.code, errCode, errMsg)
            }

            // A 2xx response whose body is not a JSON object fails with HTTP code -1, since no
            // real status applies to the problem.
            json ?: throw BizApiException(-1, "UNKNOWN", "响应体不是 JSON: ${bodyStr.take(200)}")

            // Comparing as text accepts both 0 and "0" (and 200 or "200") as success.
            val code = json.get("code")?.takeIf { !it.isJsonNull }?.asString
            // A missing code counts as success. A 2xx response with code 40001 throws
            // BizApiException(200, "40001", msg), so callers must not treat an HTTP 200 as a
            // guarantee of success.
            if (code != null && code != "0" && code != "200") {
                throw BizApiException(
                    resp.code,
                    code,
                    json.get("msg")?.takeIf { !it.isJsonNull }?.asString
                        ?: json.get("message")?.takeIf { !it.isJsonNull }?.asString
                        ?: code,
                )
            }

            // The data object is unwrapped when present; otherwise, including when data is an
            // array or a primitive, the whole envelope is mapped. {"code":0,"data":{"total":3}}
            // maps {"total":3} onto dataType.
            val dataObj = json.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: json
            // If Gson yields null, the call fails with -1 rather than returning null to a non-null
            // T.
            return gson.fromJson(dataObj, dataType)
                ?: throw BizApiException(-1, "UNKNOWN", "data 反序列化失败: ${bodyStr.take(200)}")
        }
    }

    /** 拉单 task 进度事件。 */
    suspend fun fetchTaskProgress(
        bizBaseUrl: String,
        token: String,
        taskId: Long,
        cursor: String?,
    ): TaskProgressFetchResult = withContext(Dispatchers.IO) {
        // cursor is null on the first fetch; later calls pass the cursor from the previous
        // TaskProgressFetchResult.
        fetchTaskProgressRequest(bizBaseUrl, taskId, token, cursor)
    }

    /** 兼容数组 / Biz 包装两种形态的事件解析。 */
    internal fun parseProgressBody(body: String): TaskProgressFetchResult {
        // Leading whitespace is skipped only to detect the shape; the original body is what gets
        // parsed.
        val trimmed = body.trimStart()
        // 数组形态
        if (trimmed.startsWith("[")) {
            // Malformed JSON is not caught in this function and reaches the caller as a Gson
            // exception.
            val arr = gson.fromJson(body, JsonArray::class.java)
                ?: return TaskProgressFetchResult.EMPTY
            val events = parseEventArray(arr)
            // A bare array carries no cursor, so the last event's timestampMs becomes one. For
            // events stamped 1000 and 2000, the cursor is "2000"; with no events, it is null.
            return TaskProgressFetchResult(events, events.lastOrNull()?.timestampMs?.toString())
        }
        // Biz 包装形态
        val root = gson.fromJson(body, JsonObject::class.java)
            ?: return TaskProgressFetchResult.EMPTY
        // data is unwrapped when it is an object; otherwise events and cursor are looked up on the
        // root.
        val dataObj = root.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: root
        val eventsArr = dataObj.get("events")?.takeIf { it.isJsonArray }?.asJsonArray
        // A numeric cursor is returned as its text, so 1700 becomes "1700".
        val cursor = dataObj.get("cursor")?.takeIf { !it.isJsonNull }?.asString
        // When the response supplies events, the server's cursor is used even if it is null.
        if (eventsArr != null) {
            val events = parseEventArray(eventsArr)
            return TaskProgressFetchResult(events, cursor)
        }
        // 兼容数组形态在 data 里
        val arrAlt = root.get("data")?.takeIf { it.isJsonArray }?.asJsonArray
        if (arrAlt != null) {
            val events = parseEventArray(arrAlt)
            return TaskProgressFetchResult(events, events.lastOrNull()?.timestampMs?.toString())
        }
        // An object with neither events nor an array data yields EMPTY rather than an error.
        return TaskProgressFetchResult.EMPTY
    }

    /**
     * The anonymous TypeToken subclass keeps the List element type at runtime, so Gson builds
     * TaskProgressRawEvent objects instead of maps.
     */
    private fun parseEventArray(arr: JsonArray): List<TaskProgressRawEvent> {
        return gson.fromJson<List<TaskProgressRawEvent>>(
            arr,
            object : TypeToken<List<TaskProgressRawEvent>>() {}.type,
        ) ?: emptyList()
    }

    // ---- 录制草稿 ----

    /** 拉录制草稿状态，返回原始 JSON。 */
    suspend fun fetchDraftStatus(
        bizBaseUrl: String,
        token: String,
        recordingId: Long,
    ): JsonObject = withContext(Dispatchers.IO) {
        // The raw object is returned without envelope checks here; callers read fields themselves.
        fetchDraftStatusRequest(bizBaseUrl, recordingId, token)
    }

    /** 单独重试录制命名。 */
    suspend fun retryRecordingNaming(
        bizBaseUrl: String,
        token: String,
        recordingId: Long,
    ): Boolean = withContext(Dispatchers.IO) {
        // Gives back only a Boolean, so callers get no error detail from this path.
        retryRecordingNamingRequest(bizBaseUrl, recordingId, token)
    }

    /** 取消录制编排，响应原样 JSON 交给 caller。 */
    suspend fun cancelRecordingOrchestration(
        bizBaseUrl: String,
        token: String,
        recordingId: Long,
    ): JsonObject = withContext(Dispatchers.IO) {
        cancelRecordingOrchestrationRequest(bizBaseUrl, recordingId, token)
    }

    /** 丢弃录制草稿，响应原样 JSON 交给 caller。 */
    suspend fun discardRecordingDraft(
        bizBaseUrl: String,
        token: String,
        recordingId: Long,
    ): JsonObject = withContext(Dispatchers.IO) {
        // Like cancelRecordingOrchestration, this hands back the raw JSON object.
        discardRecordingDraftRequest(bizBaseUrl, recordingId, token)
    }

    /** 拉用户已存工作流列表。 */
    suspend fun fetchWorkflows(
        bizBaseUrl: String,
        token: String,
        page: Int,
        size: Int = 20,
        sort: String? = "last_run_at",
        keyword: String? = "",
        visibility: String? = null,
    ): WorkflowListResult = withContext(Dispatchers.IO) {
        // Defaults: 20 per page, sorted by last_run_at, and an empty keyword. The empty keyword is
        // blank, so fetchWorkflowsOnce leaves it out of the URL.
        fetchWorkflowsRequest(bizBaseUrl, token, page, size, sort, keyword, visibility)
    }

    /**
     * Not suspending: the request blocks the calling thread, so call it from a background thread,
     * as fetchWorkflows does via the IO dispatcher.
     */
    internal fun fetchWorkflowsOnce(
        bizBaseUrl: String,
        token: String,
        page: Int,
        size: Int,
        sort: String?,
        keyword: String?,
        visibility: String?,
    ): WorkflowListResult {
        // Trailing slashes are trimmed before the path segments are appended; toHttpUrl throws
        // IllegalArgumentException for a base URL it cannot parse.
        val urlBuilder = bizBaseUrl.trimEnd('/').toHttpUrl().newBuilder()
            .addPathSegments("clawcloud/api/workflows")
            .addQueryParameter("page", page.toString())
            .addQueryParameter("size", size.toString())
            .addQueryParameter("limit", size.toString())
            .addQueryParameter("offset", ((page - 1).coerceAtLeast(0) * size).toString())
            .addQueryParameter("sort", sort)
        // Blank or null visibility and keyword are omitted rather than sent empty.
        if (!visibility.isNullOrBlank()) urlBuilder.addQueryParameter("visibility", visibility)
        if (!keyword.isNullOrBlank()) urlBuilder.addQueryParameter("keyword", keyword)
        val url = urlBuilder.build()
        val request = Request.Builder()
            .url(url)
            .get()
            .addHeader("token", token)
            .build()
        // Runs on the default bizHttpClient, with the envelope rules of executeBizCall.
        return executeBizCall<WorkflowListResult>(request, WorkflowListResult::class.java)
    }

    /** 查询客服入口。 */
    suspend fun fetchCustomerServiceEntry(
        bizBaseUrl: String,
        token: String? = null,
    ): CustomerServiceEntry = withContext(Dispatchers.IO) {
        // token may be null, so the helper has to handle a call with no user token.
        fetchCustomerServiceEntryRequest(bizBaseUrl, token)
    }

    /** 订阅预设工作流。 */
    suspend fun subscribePresetWorkflow(
        bizBaseUrl: String,
        token: String,
        presetId: Long,
    ): WorkflowSubscriptionItem = withContext(Dispatchers.IO) {
        subscribePresetWorkflowRequest(bizBaseUrl, presetId, token)
    }

    /** 退订已订阅预设工作流。 */
    suspend fun unsubscribePresetWorkflow(
        bizBaseUrl: String,
        token: String,
        presetId: Long,
    ): Unit = withContext(Dispatchers.IO) {
        // The Unit-returning calls here give callers no value back, so a failure can only reach
        // them as a thrown exception.
        unsubscribePresetWorkflowRequest(bizBaseUrl, presetId, token)
    }

    /** 拉取当前用户已订阅预设列表。 */
    suspend fun listWorkflowSubscriptions(
        bizBaseUrl: String,
        token: String,
    ): List<WorkflowSubscriptionItem> = withContext(Dispatchers.IO) {
        listWorkflowSubscriptionsRequest(bizBaseUrl, token)
    }

    /**
     * 拉单条 workflow 详情，返回 [WorkflowDetail]，包含 paramsSchema JSON 原文 + 步骤列表。
     */
    suspend fun fetchWorkflowDetail(
        bizBaseUrl: String,
        token: String,
        workflowId: Long,
    ): WorkflowDetail = withContext(Dispatchers.IO) {
        // paramsSchema comes back as raw JSON text inside WorkflowDetail, not as parsed objects.
        fetchWorkflowDetailRequest(bizBaseUrl, workflowId, token)
    }

    /** 删除 workflow。 */
    suspend fun deleteWorkflow(
        bizBaseUrl: String,
        token: String,
        workflowId: Long,
    ): Unit = withContext(Dispatchers.IO) {
        deleteWorkflowRequest(bizBaseUrl, workflowId, token)
    }

    /** 取消任务。 */
    suspend fun cancelTask(
        bizBaseUrl: String,
        token: String,
        taskId: Long,
    ): Unit = withContext(Dispatchers.IO) {
        cancelTaskRequest(bizBaseUrl, taskId, token)
    }

    /** 重试失败任务。 */
    suspend fun retryTask(
        bizBaseUrl: String,
        token: String,
        taskId: Long,
    ): Unit = withContext(Dispatchers.IO) {
        retryTaskRequest(bizBaseUrl, taskId, token)
    }

    /**
     * Suspends on the IO dispatcher and completes with Unit once closeDispatchUnknownTaskRequest
     * returns; anything it throws propagates to the caller.
     */
    suspend fun closeDispatchUnknownTask(
        bizBaseUrl: String,
        token: String,
        taskId: Long,
    ): Unit = withContext(Dispatchers.IO) {
        closeDispatchUnknownTaskRequest(bizBaseUrl, taskId, token)
    }

    /** 拉任务列表。 */
    suspend fun listTasks(
        bizBaseUrl: String,
        token: String,
        limit: Int = 50,
        offset: Int = 0,
        status: String? = null,
    ): List<MonitorTask> = withContext(Dispatchers.IO) {
        // status is passed first, ahead of the base URL; keep this order aligned with
        // listTasksRequest.
        listTasksRequest(status, bizBaseUrl, limit, offset, token)
    }

    /** 拉队列列表。 */
    suspend fun listQueues(
        bizBaseUrl: String,
        token: String,
        limit: Int = 20,
    ): List<MonitorTask> = withContext(Dispatchers.IO) {
        // Returns MonitorTask rows, the same type as listTasks; on those rows queueId > 0 marks
        // queue cards.
        listQueuesRequest(bizBaseUrl, limit, token)
    }

    /** 云机状态（busy / remainingSeconds / activeQueueId）。 */
    data class PadStatus(
        @SerializedName("padCode") val padCode: String = "",
        @SerializedName("remainingSeconds") val remainingSeconds: Long? = null,
        @SerializedName("isBusy") val isBusy: Boolean = false,
        @SerializedName("activeQueueId") val activeQueueId: Long? = null,
    )

    /** 批量云机状态返回体。 */
    internal data class PadsStatusResult(
        @SerializedName("items") val items: List<PadStatus> = emptyList(),
    )

    /**
     * Used by cancelHttpClient for both its call and read timeouts.
     */
    private const val CANCEL_CALL_TIMEOUT_SECONDS = 5L

    /**
     * Returns one PadStatus per item that the backend reports. Every PadStatus field has a
     * default, so an item missing keys still maps.
     */
    suspend fun fetchPadsStatus(
        bizBaseUrl: String,
        token: String,
        padCodes: List<String>,
    ): List<PadStatus> = withContext(Dispatchers.IO) {
        // padCodes is passed first here, not in the public parameter order.
        fetchPadsStatusRequest(padCodes, bizBaseUrl, token)
    }

    /** 队列级操作。 */
    suspend fun queueAction(
        bizBaseUrl: String,
        token: String,
        queueId: Long,
        action: String,
    ): Unit = withContext(Dispatchers.IO) {
        // action is free text, passed through without checks against a fixed set.
        queueActionRequest(bizBaseUrl, queueId, action, token)
    }

    /** 修改队列计划执行时间。 */
    suspend fun rescheduleQueue(
        bizBaseUrl: String,
        token: String,
        queueId: Long,
        scheduledAtIso: String,
    ): Unit = withContext(Dispatchers.IO) {
        // queueId and scheduledAtIso lead the argument list here, with the base URL and token
        // last.
        rescheduleQueueRequest(queueId, scheduledAtIso, bizBaseUrl, token)
    }

    /** 创建任务队列。 */
    suspend fun createQueue(
        bizBaseUrl: String,
        token: String,
        name: String?,
        queueType: String,
        workflowIds: List<Long>,
        instanceIds: List<String>,
        scheduledAtIso: String? = null,
        onStepFailure: String? = "stop",
    ): Long = withContext(Dispatchers.IO) {
        // Returns the new queue's id. Failure defaults to "stop" and the schedule time to null;
        // the arguments go out in the helper's order, with the base URL and token last.
        createQueueRequest(
            name,
            queueType,
            workflowIds,
            instanceIds,
            scheduledAtIso,
            onStepFailure,
            bizBaseUrl,
            token,
        )
    }

    /** 创建定时执行。 */
    suspend fun createSchedule(
        bizBaseUrl: String,
        token: String,
        name: String?,
        workflowId: Long,
        instanceIds: List<String>,
        frequency: String,
        fireTime: String? = null,
        onceAt: String? = null,
        conflictStrategy: String? = "skip",
    ): Long = withContext(Dispatchers.IO) {
        // conflictStrategy is moved ahead of fireTime and onceAt. All three are nullable Strings,
        // so a positional mix-up would still compile.
        createScheduleRequest(
            name,
            workflowId,
            instanceIds,
            frequency,
            conflictStrategy,
            fireTime,
            onceAt,
            bizBaseUrl,
            token,
        )
    }

    /** 保存为队列模板（不下发）。 */
    suspend fun createQueueTemplate(
        bizBaseUrl: String,
        token: String,
        name: String?,
        workflowIds: List<Long>,
        onStepFailure: String? = "stop",
    ): Long = withContext(Dispatchers.IO) {
        // Returns the template's id; as in createQueue, the base URL and token go last.
        createQueueTemplateRequest(name, workflowIds, onStepFailure, bizBaseUrl, token)
    }

    /** 拉当前用户队列模板列表。 */
    suspend fun listQueueTemplates(
        bizBaseUrl: String,
        token: String,
        limit: Int = 50,
    ): List<QueueTemplate> = withContext(Dispatchers.IO) {
        // limit defaults to 50.
        listQueueTemplatesRequest(bizBaseUrl, limit, token)
    }

    /** 更新队列模板。 */
    suspend fun updateQueueTemplate(
        bizBaseUrl: String,
        token: String,
        templateId: Long,
        name: String? = null,
        workflowIds: List<Long>? = null,
        onStepFailure: String? = null,
    ): Unit = withContext(Dispatchers.IO) {
        // All edited fields default to null, so callers can pass only the ones they change.
        updateQueueTemplateRequest(bizBaseUrl, templateId, token, name, workflowIds, onStepFailure)
    }

    /** 删除队列模板。 */
    suspend fun deleteQueueTemplate(
        bizBaseUrl: String,
        token: String,
        templateId: Long,
    ): Unit = withContext(Dispatchers.IO) {
        deleteQueueTemplateRequest(bizBaseUrl, templateId, token)
    }

    /** 批量下发模板到一组实例。 */
    suspend fun runQueueTemplate(
        bizBaseUrl: String,
        token: String,
        templateId: Long,
        instanceIds: List<String>,
        scheduledAtIso: String? = null,
        nameOverride: String? = null,
    ): Long = withContext(Dispatchers.IO) {
        // scheduledAtIso and nameOverride trail the base URL and token in this helper's order.
        runQueueTemplateRequest(
            templateId,
            instanceIds,
            bizBaseUrl,
            token,
            scheduledAtIso,
            nameOverride,
        )
    }

    /**
     * 执行创建类请求，返回 data（或顶层）中 [idKey] 对应的 id，取不到时为 0。
     * HTTP 失败或业务 code 非 0/200 时抛 [BizApiException]。
     */
    internal fun executeCreateForId(request: Request, idKey: String): Long {
        // Same envelope handling as executeBizCall, but the code is read as a number rather than
        // compared as text, and the result is just an id.
        bizHttpClient.newCall(request).execute().use { resp ->
            val bodyStr = resp.body?.string().orEmpty()
            val json = runCatching { gson.fromJson(bodyStr, JsonObject::class.java) }.getOrNull()
            val code = json?.get("code")?.takeIf { !it.isJsonNull }?.asInt
            // A 2xx response with no parsable JSON is not an error here; it falls through and
            // returns 0.
            if (!resp.isSuccessful || (code != null && code != 200 && code != 0)) {
                val errMsg = json?.get("msg")?.takeIf { !it.isJsonNull }?.asString
                    ?: json?.get("message")?.takeIf { !it.isJsonNull }?.asString
                    ?: bodyStr.take(200)
                // The extracted message fills both the code and message slots of the exception.
                throw BizApiException(resp.code, errMsg, errMsg)
            }
            // The id is looked up in the data object first, then at the top level. With idKey
            // "queueId", {"code":0,"data":{"queueId":12}} gives 12, {"queueId":7} gives 7, and
            // neither gives 0.
            val dataObj = json?.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
            return dataObj?.get(idKey)?.takeIf { !it.isJsonNull }?.asLong
                ?: json?.get(idKey)?.takeIf { !it.isJsonNull }?.asLong
                ?: 0L
        }
    }

    /** 执行无返回值的队列操作，HTTP 失败或业务 code 非 0/200 时抛 [BizApiException]。 */
    internal fun executeQueueOp(request: Request) {
        // Checks status and code exactly as executeCreateForId does, then discards the body on
        // success.
        bizHttpClient.newCall(request).execute().use { resp ->
            val bodyStr = resp.body?.string().orEmpty()
            val json = runCatching { gson.fromJson(bodyStr, JsonObject::class.java) }.getOrNull()
            val code = json?.get("code")?.takeIf { !it.isJsonNull }?.asInt
            if (!resp.isSuccessful || (code != null && code != 200 && code != 0)) {
                val errMsg = json?.get("msg")?.takeIf { !it.isJsonNull }?.asString
                    ?: json?.get("message")?.takeIf { !it.isJsonNull }?.asString
                    ?: bodyStr.take(200)
                // The code is turned into text when present; otherwise "UNKNOWN".
                throw BizApiException(resp.code, code?.toString() ?: "UNKNOWN", errMsg)
            }
        }
    }

    /**
     * Each helper builds a one-shot call object and immediately invokes it through its operator
     * invoke; the object is not kept.
     */
    private suspend fun parseIntentRequest(
        bizBaseUrl: String, token: String, userInput: String, instanceId: String?, sessionId: String?, msgId: String?, qaId: String?,
    ) = ParseIntentCall(bizBaseUrl, token, userInput, instanceId, sessionId, msgId, qaId)()

    /**
     * This helper and the rest below forward their parameters in the call class's own order, which
     * differs from the public functions.
     */
    private suspend fun patchStepNameRequest(bizBaseUrl: String, workflowId: Long, stepIdx: Int, token: String, newName: String) =
        PatchStepNameCall(bizBaseUrl, workflowId, stepIdx, token, newName)()

    private suspend fun reorderStepsRequest(bizBaseUrl: String, workflowId: Long, token: String, stepOrder: List<Int>) =
        ReorderStepsCall(bizBaseUrl, workflowId, token, stepOrder)()

    private suspend fun patchWorkflowParamsRequest(bizBaseUrl: String, workflowId: Long, token: String, paramsSchema: List<ParamSchema>) =
        PatchWorkflowParamsCall(bizBaseUrl, workflowId, token, paramsSchema)()

    private suspend fun renameWorkflowRequest(bizBaseUrl: String, workflowId: Long, token: String, name: String) =
        RenameWorkflowCall(bizBaseUrl, workflowId, token, name)()

    private suspend fun patchWorkflowMetaRequest(bizBaseUrl: String, workflowId: Long, token: String, name: String?, description: String?) =
        PatchWorkflowMetaCall(bizBaseUrl, workflowId, token, name, description)()

    private suspend fun publishWorkflowRequest(bizBaseUrl: String, workflowId: Long, token: String) =
        PublishWorkflowCall(bizBaseUrl, workflowId, token)()

    private suspend fun queueActionRequest(bizBaseUrl: String, queueId: Long, action: String, token: String) =
        QueueActionCall(bizBaseUrl, queueId, action, token)()

    // ----------------------------------------------------------------
    // WebSocket 整轮流
    // ----------------------------------------------------------------

    /**
     * 打开 AI 流式 Chat WebSocket，返回事件流。
     *
     * [qaId]：本次问答 qa_id，透传给服务端关联问答记录。null = 不携带。
     */
    fun openChat(
        bffBaseUrl: String,
        token: String,
        sessionId: String,
        equipmentId: String?,
        userInput: String,
        messageId: String = generateMessageId(),
        qaId: String? = null,
    ): Flow<ChatEvent> = callbackFlow {
        // callbackFlow hands openChatSession a producer scope for emitting ChatEvent values, and
        // flowOn(Dispatchers.IO) runs that producer on the IO dispatcher. A default argument is
        // evaluated on each call, so every openChat without a messageId gets a fresh id.
        openChatSession(token, sessionId, messageId, userInput, equipmentId, qaId, bffBaseUrl)
    }.flowOn(Dispatchers.IO)

    /**
     * Builds the text of the single chat.send frame; the token is embedded in the frame's params.
     */
    internal fun buildChatSendPayload(
        token: String,
        sessionId: String,
        messageId: String,
        userInput: String,
        equipmentId: String?,
        qaId: String? = null,
    ): String {
        // Each value is set with addProperty, so Gson escapes it when the object is serialised.
        val params = JsonObject().apply {
            addProperty("token", token)
            addProperty("sessionId", sessionId)
            addProperty("messageId", messageId)
            addProperty("text", userInput)
            // A blank or null equipmentId is omitted entirely rather than sent empty.
            if (!equipmentId.isNullOrBlank()) addProperty("equipmentId", equipmentId)
            // qaId is written under both spellings. With qaId "q1", the frame becomes
            // {"type":"chat.send","params":{…,"qaId":"q1","qa_id":"q1"},"qa_id":"q1"}.
            if (!qaId.isNullOrBlank()) {
                addProperty("qaId", qaId)
                addProperty("qa_id", qaId)
            }
        }
        return JsonObject().apply {
            addProperty("type", "chat.send")
            add("params", params)
            // 顶层同样携带 qa_id。
            if (!qaId.isNullOrBlank()) addProperty("qa_id", qaId)
        }.toString()
    }

    /**
     * "msg-" followed by a random UUID: 40 characters in total, with no coordination needed
     * between clients.
     */
    private fun generateMessageId(): String = "msg-" + UUID.randomUUID().toString()

    /**
     * 解析 WebSocket 收到的 JSON 帧。
     *
     * 未识别或解析失败的 frame 返回 null（不抛错，让 caller 忽略）。
     */
    internal fun parseFrame(data: String): ChatEvent? = try {
        // For empty input Gson returns null, so the obj.get below throws and the catch turns it
        // into null.
        val obj = gson.fromJson(data, JsonObject::class.java)
        // A missing or null type falls to the else branch and yields null.
        when (obj.get("type")?.takeIf { !it.isJsonNull }?.asString) {
            "response.delta" -> {
                // This return leaves parseFrame itself: a delta frame without text is dropped
                // instead of emitting an empty Delta.
                val delta = obj.get("delta")?.takeIf { !it.isJsonNull }?.asString ?: return null
                ChatEvent.Delta(delta)
            }
            "response.completed" -> ChatEvent.Completed(extractResponseText(obj))
            // toolResult 帧的 result 可能是 object 或纯 string；
            // 必须用 jsonElementToLogString 容错，不能 asString 硬取（object 会抛异常触发 catch）。
            "response.toolResult" -> {
                // result is turned into text whether it is a string, a number or an object.
                val resultStr = obj.get("result")?.takeIf { !it.isJsonNull }?.let { jsonElementToLogString(it) }
                // success stays null when absent, so consumers see three states: true, false and
                // unknown.
                val success = obj.get("success")?.takeIf { !it.isJsonNull }?.asBoolean
                ChatEvent.ToolResult(result = resultStr ?: "", success = success)
            }
            "response.tool" -> ChatEvent.Tool(
                obj.get("name")?.takeIf { !it.isJsonNull }?.asString ?: "tool",
            )
            "interrupt.ack" -> ChatEvent.Interrupted
            // result / error / message 复用 jsonElementToLogString，避免服务端返回 object 时抛错。
            "response.failed", "error" -> {
                // The message comes from error, then message, then a fixed fallback. An object
                // such as {"reason":"x"} is kept as its JSON text.
                val errorMsg = obj.get("error")?.takeIf { !it.isJsonNull }?.let { jsonElementToLogString(it) }
                    ?: obj.get("message")?.takeIf { !it.isJsonNull }?.let { jsonElementToLogString(it) }
                    ?: "未知错误"
                // An explicit code wins. Otherwise the code becomes SESSION_ARCHIVED only when
                // that text appears in the message, as in
                // {"type":"error","error":{"detail":"SESSION_ARCHIVED"}}; in every other case it
                // is null.
                ChatEvent.Failed(
                    errorMsg,
                    obj.get("code")?.takeIf { !it.isJsonNull }?.asString ?: "SESSION_ARCHIVED".takeIf {
                        // 兜底：错误信息含 SESSION_ARCHIVED 字串也认为是 archived
                        errorMsg.contains("SESSION_ARCHIVED")
                    },
                )
            }
            else -> null
        }
    } catch (t: Throwable) {
        // The full frame is logged here, not truncated as logChatFrame does.
        Log.w(TAG, "解析 WS frame 失败: data=$data, ${t.message}")
        null
    }

    /**
     * Logging only: streaming deltas are skipped to keep the log small, and the listed frame types
     * are logged at info level, cut to LOG_FRAME_LIMIT characters.
     */
    internal fun logChatFrame(text: String) {
        try {
            val obj = gson.fromJson(text, JsonObject::class.java)
            // orEmpty maps a missing type to "", which matches no branch, so that frame is not
            // logged.
            when (obj.get("type")?.takeIf { !it.isJsonNull }?.asString.orEmpty()) {
                "response.toolResult",
                "response.failed",
                "error",
                "response.completed",
                "response.tool",
                -> Log.i(TAG, "AI WS frame: ${text.take(LOG_FRAME_LIMIT)}")
            }
        } catch (_: Throwable) {
            // An empty string also ends here, because Gson returns null and obj.get throws.
            Log.w(TAG, "AI WS frame 非 JSON: ${text.take(LOG_FRAME_LIMIT)}")
        }
    }

    /**
     * A primitive gives its bare value, so "ok" has no quotes and 3 becomes "3"; objects and
     * arrays keep their JSON text.
     */
    private fun jsonElementToLogString(element: JsonElement): String =
        if (element.isJsonPrimitive) element.asString else element.toString()

    /**
     * Returns the first non-null value in key order, checking the top level first and then a
     * nested data object. {"text":"hi","content":"x"} gives "hi".
     */
    private fun extractResponseText(obj: JsonObject): String? {
        val keys = listOf("delta", "text", "result", "message", "content", "output")
        for (key in keys) {
            val value = obj.get(key)?.takeIf { !it.isJsonNull }
            if (value != null) return jsonElementToLogString(value)
        }
        // If no top-level key matches and data is absent or not an object, the completed event
        // carries null text.
        val data = obj.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
        for (key in keys) {
            val value = data.get(key)?.takeIf { !it.isJsonNull }
            if (value != null) return jsonElementToLogString(value)
        }
        return null
    }

    /**
     * runTask defaults to TRIGGER_MANUAL; these constants are sent as the numeric trigger type.
     */
    const val TRIGGER_MANUAL = 0
    const val TRIGGER_SCHEDULE = 1
    const val TRIGGER_SELF_HEAL = 2
    const val TRIGGER_API = 3
    const val TRIGGER_USER_RESUME = 4

    /**
     * Every parameter has a default, so Kotlin generates a no-arg constructor, Gson uses it, and a
     * key missing from the JSON keeps its default. progress therefore stays -1 when absent,
     * distinct from a reported 0. Each field also accepts the listed alternate names.
     */
    data class MonitorTask(
        @SerializedName(alternate = ["task_id", "id"], value = "taskId")
        val taskId: Long = 0,
        @SerializedName(alternate = ["taskName", "task_name", "workflowName", "workflow_name"], value = "name")
        val name: String? = null,
        @SerializedName(alternate = ["taskSource", "task_source"], value = "source")
        val source: String? = null,
        @SerializedName(alternate = ["workflow_id"], value = "workflowId")
        val workflowId: Long = 0,
        @SerializedName(alternate = ["instance_id", "padCode", "pad_code"], value = "instanceId")
        val instanceId: String? = null,
        @SerializedName(alternate = ["equipment_id", "deviceId", "device_id"], value = "equipmentId")
        val equipmentId: Long = 0,
        @SerializedName(alternate = ["instance_name", "padName", "pad_name"], value = "instanceName")
        val instanceName: String? = null,
        @SerializedName(alternate = ["instance_count"], value = "instanceCount")
        val instanceCount: Int = 1,
        @SerializedName(alternate = ["taskStatus", "task_status"], value = "status")
        val status: String? = null,
        @SerializedName("archived")
        val archived: Boolean = false,
        @SerializedName(alternate = ["execution_time"], value = "executionTime")
        val executionTime: String? = null,
        @SerializedName(alternate = ["start_time", "startedAt", "started_at", "createdAt", "created_at", "createTime", "create_time"], value = "startTime")
        val startTime: String? = null,
        @SerializedName(alternate = ["end_time", "endedAt", "ended_at", "finishTime", "finish_time"], value = "endTime")
        val endTime: String? = null,
        @SerializedName(alternate = ["current_step"], value = "currentStep")
        val currentStep: Int = 0,
        @SerializedName(alternate = ["total_step"], value = "totalStep")
        val totalStep: Int = 0,
        @SerializedName(alternate = ["error_summary"], value = "errorSummary")
        val errorSummary: String? = null,
        @SerializedName("retryable")
        val retryable: Boolean = false,
        @SerializedName(alternate = ["queue_label"], value = "queueLabel")
        val queueLabel: String? = null,
        @SerializedName(alternate = ["template_count"], value = "templateCount")
        val templateCount: Int = 0,
        @SerializedName(alternate = ["step_chain"], value = "stepChain")
        val stepChain: String? = null,
        @SerializedName(alternate = ["progressPct", "progress_pct"], value = "progress")
        val progress: Int = -1,
        @SerializedName(alternate = ["instanceList", "instance_list", "pods"], value = "instances")
        val instances: List<InstanceStatus>? = null,
        /** 各步骤状态。 */
        @SerializedName(alternate = ["workflow_steps", "templateSteps", "template_steps"], value = "workflowSteps")
        val workflowSteps: List<WorkflowStepStatus>? = null,
        /** > 0 表示队列卡片。 */
        @SerializedName(alternate = ["queue_id"], value = "queueId")
        val queueId: Long = 0,
        /** 队列级计划执行时间（ISO 字符串）。 */
        @SerializedName(alternate = ["scheduled_at"], value = "scheduledAt")
        val scheduledAt: String? = null,
        /** 游戏包名。 */
        @SerializedName(alternate = ["game_pkg"], value = "gamePkg")
        val gamePkg: String? = null,
        /** 舱室图标 URL。 */
        @SerializedName(alternate = ["cabin_icon_url"], value = "cabinIconUrl")
        val cabinIconUrl: String? = null,
    ) {
        // Queue cards and task cards share this row type; only a positive queueId makes a queue
        // card.
        val isQueueCard: Boolean get() = queueId > 0
        // A stable key for lists: the queue id for queue cards, otherwise the task id. queueId 5
        // with taskId 9 gives 5; queueId 0 with taskId 9 gives 9.
        val cardKey: Long get() = if (queueId > 0) queueId else taskId
    }

    /**
     * Per-instance row inside a MonitorTask. Here progress defaults to 0, not -1 as on the parent.
     */
    data class InstanceStatus(
        @SerializedName(alternate = ["instance_id", "padCode", "pad_code"], value = "instanceId")
        val instanceId: String? = null,
        @SerializedName(alternate = ["equipment_id", "deviceId", "device_id"], value = "equipmentId")
        val equipmentId: Long = 0,
        @SerializedName(alternate = ["instance_name", "padName", "pad_name"], value = "instanceName")
        val instanceName: String? = null,
        @SerializedName(alternate = ["sub_title"], value = "subtitle")
        val subtitle: String? = null,
        @SerializedName(alternate = ["taskStatus", "task_status"], value = "status")
        val status: String? = null,
        @SerializedName(alternate = ["progressPct", "progress_pct"], value = "progress")
        val progress: Int = 0,
        @SerializedName(alternate = ["status_text", "detail"], value = "statusText")
        val statusText: String? = null,
    )

    /**
     * When the backend leaves a field out, the template reads as sequential, stopping on step
     * failure, and private.
     */
    data class QueueTemplate(
        @SerializedName(alternate = ["templateId", "template_id"], value = "id")
        val id: Long = 0,
        @SerializedName("name")
        val name: String = "",
        @SerializedName(alternate = ["queue_type"], value = "queueType")
        val queueType: String = "sequential",
        @SerializedName(alternate = ["workflow_ids"], value = "workflowIds")
        val workflowIds: List<Long> = emptyList(),
        @SerializedName(alternate = ["on_step_failure"], value = "onStepFailure")
        val onStepFailure: String = "stop",
        /** 模板可见性。 */
        @SerializedName("visibility")
        val visibility: String = "private",
    )

    /**
     * The list may arrive as items, list or records; if none is present, it is an empty list.
     */
    internal data class QueueTemplateListResult(
        @SerializedName(alternate = ["list", "records"], value = "items")
        val items: List<QueueTemplate> = emptyList(),
    )

    /**
     * workflowName also accepts a plain name key, so a step row can carry the workflow's display
     * name under either key.
     */
    data class WorkflowStepStatus(
        @SerializedName(alternate = ["step_idx"], value = "stepIdx")
        val stepIdx: Int = 0,
        @SerializedName(alternate = ["workflow_id"], value = "workflowId")
        val workflowId: Long = 0,
        @SerializedName(alternate = ["workflow_name", "name"], value = "workflowName")
        val workflowName: String? = null,
        @SerializedName(alternate = ["taskStatus", "task_status"], value = "status")
        val status: String? = null,
        @SerializedName(alternate = ["progressPct", "progress_pct"], value = "progress")
        val progress: Int = 0,
        @SerializedName(alternate = ["status_text", "detail"], value = "statusText")
        val statusText: String? = null,
    )

    // ------------------------------------------------------------------
    // WorkflowDetail：单条工作流详情 DTO
    // ------------------------------------------------------------------

    /**
     * 单条 workflow 详情。recordingId 兼容 camelCase / snake_case 两种字段，取较大者。
     */
    data class WorkflowDetail(
        @SerializedName("id") val id: Long = 0,
        @SerializedName("recordingId") val _recordingIdCamel: Long = 0,
        @SerializedName("recording_id") val _recordingId: Long = 0,
        @SerializedName("name") val name: String? = null,
        @SerializedName(alternate = ["lua_script"], value = "luaScript") val luaScript: String = "",
        @SerializedName(alternate = ["params_schema"], value = "paramsSchema") val paramsSchema: String? = null,
        @SerializedName("version") val version: Int = 0,
        @SerializedName("description") val description: String? = null,
        @SerializedName(alternate = ["game_pkg"], value = "gamePkg") val gamePkg: String? = null,
        @SerializedName("visibility") val visibility: String? = null,
        @SerializedName("status") val status: Int? = null,
        @SerializedName(alternate = ["total_runs"], value = "totalRuns") val totalRuns: Int = 0,
        @SerializedName("heat") val heat: Int = 0,
        @SerializedName(alternate = ["estimated_minutes"], value = "estimatedMinutes") val estimatedMinutes: Int? = null,
        @SerializedName(alternate = ["cabin_model"], value = "cabinModel") val cabinModel: String? = null,
        @SerializedName(alternate = ["cabin_icon_url"], value = "cabinIconUrl") val cabinIconUrl: String? = null,
        @SerializedName(alternate = ["cover_image_url"], value = "coverImageUrl") val coverImageUrl: String? = null,
        @SerializedName("steps") val steps: List<WorkflowDetailStep> = emptyList(),
    ) {
        // Both spellings map to separate fields, defaulting to 0. Taking the larger means
        // whichever key is present wins: camel 0 and snake 42 gives 42, and neither present gives
        // 0.
        val recordingId: Long get() = maxOf(_recordingIdCamel, _recordingId)
    }

    /**
     * Unlike the other DTOs, snake_case is the primary name here and camelCase the alternate. The
     * indexes default to -1, so a missing index is not mistaken for step 0.
     */
    data class WorkflowDetailStep(
        @SerializedName(alternate = ["stepIdx"], value = "step_idx") val stepIdx: Int = -1,
        @SerializedName(alternate = ["sourceIdx"], value = "source_idx") val sourceIdx: Int = -1,
        @SerializedName("name") val name: String? = null,
        @SerializedName("type") val type: String? = null,
        @SerializedName(alternate = ["targetRuleId"], value = "target_rule_id") val targetRuleId: String? = null,
        @SerializedName(alternate = ["isCheckpoint"], value = "is_checkpoint") val isCheckpoint: Boolean = false,
    )

}
