/*
 * Runs one AI chat turn for the signed-in user and keeps the state that links turns together.
 * `send` checks the token, stamps the turn with a client session id and fresh message and qa ids,
 * and checks that a cloud device is open or set as default. It then either returns intent-parse
 * workflow candidates or streams a chat through `streamChatOnce`, retrying once with a rebuilt
 * session when the server rejects the bound one. The session binding lives in `currentSession` and
 * is mirrored in MMKV under a per-user key, so a cleared in-memory binding can be reloaded. The
 * `lastTurn*` ids written by `send` are what `sendFeedback` and the automatic "continue" follow-up
 * report against, and `runMatchedWorkflow` dispatches a chosen workflow to the current device.
 */
package cn.elnonia.app.aiassistant

import android.util.Log
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import com.galtator.user.UserManager
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * AI 对话编排：会话建立与复用、意图解析、设备上下文拼接、流式对话与工作流下发。
 *
 * - 输出回调都跑在主线程，便于 UI 直接写。
 */
class AiChatController(
    internal val scope: CoroutineScope,
    private val bffBaseUrl: String = AiChatConfig.BFF_BASE_URL,
) {
    // 同一用户复用同一个 AI 会话；用户变化时清空旧绑定。
    private var currentSession: AiSessionBinding? = null

    // 空闲超过 30 分钟后切换新的 client session id。
    private var clientSessionId: String? = null
    /**
     * Time of the most recent call to `currentClientSessionId`; the 30-minute idle window is
     * measured from here, not from when the session id was created.
     */
    private var lastSendMs: Long = 0L

    /** 这一轮的 qa_id；下一次 send 时若仍未反馈，由 fireFollowupIfNeeded 补一条 feedback=continue。 */
    private var lastTurnQaId: String? = null

    /** 当前轮的 client session id，供 ON_CLICK_AI_FEEDBACK 事件埋点。 */
    private var lastTurnSessionId: String? = null

    /** 当前轮 client_msg_id（每次 send 新生成），供 ON_CLICK_AI_FEEDBACK 事件埋点。 */
    private var lastTurnMsgId: String? = null

    /** 已记录的反馈；按 qa_id 去重（每条回复只能反馈一次）。 */
    private val feedbackByQaId = mutableMapOf<String, String>()

    /**
     * Null before the first turn and until the user gives feedback on the current turn; the
     * automatic "continue" mark only ever lands on the previous qa_id.
     */
    fun feedbackForCurrentTurn(): String? = lastTurnQaId?.let { feedbackByQaId[it] }

    /**
     * 记录本轮回复的反馈并上报。
     * 同一 `qa_id` 第二次调用会被忽略。
     */
    fun sendFeedback(feedbackType: String, reason: String? = null) {
        // With no turn started there is nothing to attach feedback to, so the call does nothing.
        val qaId = lastTurnQaId ?: return
        if (feedbackByQaId.containsKey(qaId)) return
        // The feedback is recorded before the token check, so a later call for the same qa_id is
        // ignored even if the server call below was skipped.
        feedbackByQaId[qaId] = feedbackType
        val groupId = lastTurnSessionId
        // The analytics event is fired whether or not a token exists; only the server request
        // depends on the token.
        Reporter.fire(REvent.ON_CLICK_AI_FEEDBACK(qaId, groupId, lastTurnMsgId, feedbackType))
        val token = UserManager.getCurrentUserToken() ?: return
        val eventId = uuid32()
        // Fire-and-forget on IO: runCatching drops any failure, so there is no retry and no
        // callback to the caller.
        scope.launch(Dispatchers.IO) {
            runCatching { AiChatClient.sendFeedback(token, qaId, feedbackType, eventId, reason) }
        }
    }

    /**
     * Skips when there was no previous turn, when the ids match, or when the previous qa_id
     * already has explicit or automatic feedback, so each qa_id gets at most one "continue".
     */
    private fun fireFollowupIfNeeded(prevQaId: String?, newQaId: String?) {
        if (prevQaId == null || prevQaId == newQaId || feedbackByQaId.containsKey(prevQaId)) return
        // 用户进入下一轮 = 客户端近似推断：对前一条回复已读+没追问 -> 视为"继续聊"
        feedbackByQaId[prevQaId] = "continue"
        val token = UserManager.getCurrentUserToken() ?: return
        val eventId = uuid32()
        scope.launch(Dispatchers.IO) {
            runCatching { AiChatClient.sendFollowup(token, prevQaId, eventId, newQaId) }
        }
    }

    /**
     * A random UUID loses its four dashes, leaving 32 hex characters used for qa, message, session
     * and event ids.
     */
    private fun uuid32(): String = UUID.randomUUID().toString().replace("-", "")

    /** 用户可见错误文案里的手机号/邮箱脱敏。 */
    internal fun maskPii(text: String): String {
        var s = text
        // Any run of 11 digits that starts with 1 followed by 3–9 becomes 11 asterisks, even
        // inside a longer digit run; for example "call 13812345678" becomes "call ***********".
        s = Regex("""1[3-9]\d{9}""").replace(s, "***********")
        s = Regex("""[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\.[A-Za-z]{2,}""").replace(s, "***@***")
        return s
    }

    /**
     * Example: sends at t and t+29 min share one id, while a send at t+31 min after the last one
     * gets a new id. Each call also moves the idle anchor forward.
     */
    private fun currentClientSessionId(): String {
        val now = System.currentTimeMillis()
        if (clientSessionId == null || now - lastSendMs > 1_800_000L) {
            clientSessionId = uuid32()
        }
        lastSendMs = now
        // The id is either set above or kept from an earlier call, so it is non-null here.
        return clientSessionId!!
    }

    companion object {
        private const val TAG = "AiChatController"
        /**
         * The bare key is the shared slot also used for a blank user id; per-user keys add "_"
         * plus the user id, as built in `sessionBindingKey`.
         */
        private const val KEY_AI_SESSION_BINDING = "aiFloatChatSessionBinding"
        private const val LOG_TEXT_LIMIT = 1_600
        /**
         * Server error codes meaning the bound session can no longer be used; internal, so other
         * classes in this module can read them.
         */
        internal val SESSION_INVALID_CODES = setOf(
            "SESSION_ARCHIVED",
            "SESSION_NOT_FOUND",
            "SESSION_ACCESS_DENIED",
            "SESSION_EXPIRED",
        )
    }

    /**
     * Returns null when no session is bound; the user id is not copied into the snapshot.
     */
    fun currentBindingSnapshot(): AiSessionSnapshot? =
        currentSession?.let { AiSessionSnapshot(it.sessionId, it.equipmentId) }

    /**
     * A blank session id, blank equipment id or missing user id makes the call a silent no-op.
     * Otherwise it replaces both the in-memory binding and the stored record.
     */
    fun bindSession(sessionId: String, equipmentId: String) {
        val userId = UserManager.getCurrentUserInfo()?.userId.orEmpty()
        if (sessionId.isBlank() || equipmentId.isBlank() || userId.isBlank()) return
        val binding = AiSessionBinding(sessionId = sessionId, userId = userId, equipmentId = equipmentId)
        currentSession = binding
        persistSession(binding)
        Log.i(TAG, "恢复 AI 会话绑定: $sessionId (equipment=$equipmentId)")
    }

    fun currentSessionId(): String? = currentSession?.sessionId

    /**
     * Looks only at memory; a record persisted for this user does not count until `ensureSession`
     * loads it.
     */
    fun hasBoundSession(): Boolean = !currentSession?.sessionId.isNullOrBlank()

    /** 确保当前用户有可复用的 AI 会话；allowCreate 为 false 时不新建会话。 */
    private suspend fun ensureSession(token: String, allowCreate: Boolean): AiSessionBinding {
        // Lookup order is memory binding for this user, then the persisted record, then a new
        // session if creation is allowed.
        val userId = UserManager.getCurrentUserInfo()?.userId.orEmpty()
        currentSession?.let { bound ->
            if (bound.userId == userId) return bound
            Log.i(TAG, "AI 会话归属已变化，清空旧绑定: ${bound.userId} -> $userId")
            // Only the in-memory binding is dropped; the previous user's persisted record stays
            // under their own key.
            currentSession = null
        }
        loadPersistedSession(userId)?.let {
            currentSession = it
            Log.i(TAG, "复用已持久化 AI 会话: ${it.sessionId}")
            return it
        }
        // `error` throws IllegalStateException, which `send` catches and turns into an "AI 会话建立失败"
        // message.
        if (!allowCreate) {
            error("当前会话没有可继续的 AI session，未自动新建会话")
        }

        val vm = AiInstanceContext.resolveCurrent()
            ?: error("当前没有可用云机，请先在悬浮球设置里选默认云机或在主页打开一台云机")
        val padCode = vm.padCode?.takeIf { it.isNotBlank() }
            ?: error("当前云机缺少 padCode，无法发起 AI 会话")

        // A new server session is created for the resolved device; its id and the device's
        // equipment id become the binding that is saved to memory and storage.
        val sessionId = AiChatClient.createSession(bffBaseUrl, token, vm.equipmentId.toString(), padCode)
        val binding = AiSessionBinding(sessionId = sessionId, userId = userId, equipmentId = vm.equipmentId.toString())
        currentSession = binding
        persistSession(binding)
        Log.i(TAG, "建立 AI 会话: $sessionId (equipment=${vm.equipmentId})")
        return binding
    }

    /**
     * Clears memory and the current user's stored key, so the next `ensureSession` can only
     * succeed by creating a session.
     */
    fun resetSession() {
        currentSession = null
        clearPersistedSession()
    }

    /**
     * 只清空内存会话绑定，保留持久化记录。
     */
    fun clearInMemorySession() {
        // The next `ensureSession` for the same user reloads the persisted binding instead of
        // creating a new one.
        currentSession = null
    }

    /**
     * @param onSessionBound 会话标识已确定（持久化会话复用或新建成功）时回调，回调时尚未发 chat。
     */
    fun send(
        userInput: String,
        allowSessionCreate: Boolean,
        useLocalWorkflowRouting: Boolean = true,
        isVoice: Boolean = false,
        onSessionBound: ((AiSessionSnapshot) -> Unit)? = null,
        onProgress: ((AiChatProgressStage) -> Unit)? = null,
        onResolved: (IntentResult, ResolveAction) -> Unit,
        onError: (String) -> Unit,
    ): Job = scope.launch {
            // Each early exit in this coroutine reports through onError on the main thread and
            // then returns from the launch.
            val token = UserManager.getCurrentUserToken()
            if (token.isNullOrBlank()) {
                withContext(Dispatchers.Main) {
                    onError("当前没有有效 token，无法调用 AI 对话")
                }
                return@launch
            }

            // 每次发送：client_session_id（空闲 30 分钟切分）+ 新 client_msg_id + 新 qa_id。
            val clientSessionId = currentClientSessionId()
            val clientMsgId = uuid32()
            val qaId = uuid32()

            // 新一轮开始：上一轮未反馈的 qa_id 记为 continue，并刷新反馈上下文。
            fireFollowupIfNeeded(lastTurnQaId, qaId)
            lastTurnQaId = qaId
            lastTurnSessionId = clientSessionId
            lastTurnMsgId = clientMsgId

            // 解析当前云机；失败时按无云机处理。
            val vm = runCatching { AiInstanceContext.resolveCurrent() }
                .onFailure { Log.w(TAG, "解析当前云机失败: ${it.message}") }
                .getOrNull()

            val openEquipmentId = AiInstanceContext.getCurrentOpenEquipmentId()
            val defaultEquipmentId = AiInstanceContext.getDefaultEquipmentId()
            // Zero stands for "no device" for both ids. The message depends on whether any cached
            // device entry has at least one pad.
            if (openEquipmentId == 0 && defaultEquipmentId == 0) {
                val hasDevices = AiDeviceCache.getDevices().any { it.userPads.isNotEmpty() }
                withContext(Dispatchers.Main) {
                    onError(
                        if (hasDevices) "请先在悬浮球设置里选默认云机或在主页打开一台云机"
                        else "当前账号下没有可用云机"
                    )
                }
                return@launch
            }

            // ── 本地工作流路由：intent-parse 命中工作流时直接回调候选 ──
            if (useLocalWorkflowRouting) {
                // Cancellation is rethrown so cancelling the returned Job stops the turn; any
                // other failure gives null and falls through to streaming.
                val parseResult = try {
                    AiChatClient.parseIntent(
                        bizBaseUrl = AiChatConfig.BIZ_BASE_URL,
                        token = token,
                        userInput = userInput,
                        instanceId = vm?.equipmentId?.toString(),
                        sessionId = clientSessionId,
                        msgId = clientMsgId,
                        qaId = qaId,
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (t: Throwable) {
                    Log.w(TAG, "parseIntent 失败，降级走 SSE 流: ${t.message}")
                    null
                }

                if (parseResult != null) {
                    // A null or empty match list counts as no match. Otherwise candidates are
                    // sorted by the comparator and handed over on the main thread, and the turn
                    // ends without opening a chat.
                    parseResult.matched
                        ?.sortedWith(SendSortedByDescendingComparator())
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { candidates ->
                            val replyToUser = parseResult.replyToUser.orEmpty()
                            Log.i(TAG, "命中 ${candidates.size} 个工作流候选，top=${candidates.first().workflowId}")
                            withContext(Dispatchers.Main) {
                                sendMatchedWorkflows(onResolved, replyToUser, userInput, candidates)
                            }
                            return@launch
                        }
                    Log.i(TAG, "intent-parse 未命中工作流，转对话 WS 继续")
                }
            }

            // ── 未命中时：拼 device_context 后走流式对话 ────
            val deviceContext = try {
                // Pads from every cached device are searched by equipment id; an id of 0 normally
                // matches nothing, so the builder gets null for that pad.
                val infos = AiDeviceCache.getDevices()
                val allPads = infos.flatMap { it.userPads }
                val currentOpenPad = allPads.firstOrNull { it.equipmentId == openEquipmentId }
                val setAsDefaultPad = allPads.firstOrNull { it.equipmentId == defaultEquipmentId }
                DeviceContextBuilder.wrapUserMessage(userInput, infos, currentOpenPad, setAsDefaultPad)
            } catch (e: Throwable) {
                Log.w(TAG, "拼 device_context 失败，原话直传：${e.message}")
                userInput
            }

            // 目标设备 id：优先当前云机，其次 AiInstanceContext 的当前设备（0 视为无）。
            val equipmentIdStr: String? = vm?.equipmentId?.toString()
                ?: AiInstanceContext.getCurrentEquipmentId().takeIf { it != 0 }?.toString()

            // 会话失效时重置会话并重建一次后重试；第二次仍失败才向用户报错。
            var lastErrorText: String? = null
            // Trace: attempt 1 with allowSessionCreate=false reuses a stored session, the stream
            // reports it invalid, `resetSession` clears it, and attempt 2 forces allowCreate=true
            // to create one. If attempt 2 fails too, its reason is shown.
            for (attempt in 1..2) {
                val binding = try {
                    ensureSession(token, allowCreate = allowSessionCreate || attempt > 1)
                } catch (e: CancellationException) {
                    throw e
                } catch (t: Throwable) {
                    Log.w(TAG, "建立 AI 会话失败: ${t.message}")
                    withContext(Dispatchers.Main) {
                        onError("AI 会话建立失败: ${maskPii(t.message ?: t::class.java.simpleName)}")
                    }
                    return@launch
                }
                // Called once per attempt, so a retry can report two different session ids to the
                // caller.
                onSessionBound?.let { cb ->
                    withContext(Dispatchers.Main) { cb(AiSessionSnapshot(binding.sessionId, binding.equipmentId)) }
                }

                val outcome = streamChatOnce(
                    token,
                    binding,
                    equipmentIdStr,
                    deviceContext,
                    userInput,
                    clientSessionId,
                    clientMsgId,
                    qaId,
                    isVoice,
                    onProgress,
                    onResolved,
                )
                if (outcome.resolved) {
                    return@launch
                }
                // Only the first attempt may retry; a non-session failure, or any failure on
                // attempt 2, ends the loop with its reason.
                if (outcome.sessionInvalid && attempt == 1) {
                    Log.i(TAG, "AI 会话已失效（${outcome.reason}），自动重建会话并重试")
                    resetSession()
                    continue
                }
                lastErrorText = outcome.reason
                break
            }

            withContext(Dispatchers.Main) {
                // A null or blank reason, such as a stream that ended without a resolvable reply,
                // yields the generic message.
                val raw = lastErrorText.orEmpty()
                val msg = when {
                    raw.isNotBlank() -> "AI 对话出错: ${maskPii(raw)}"
                    else -> "AI 对话出错"
                }
                onError(msg)
            }
    }

    /** 打开一次流式对话并收集到结束，返回本轮结果。 */
    private suspend fun streamChatOnce(
        token: String,
        binding: AiSessionBinding,
        targetEquipmentId: String?,
        effectiveUserInput: String,
        rawUserInput: String,
        clientSessionId: String,
        msgId: String,
        qaId: String,
        isVoice: Boolean,
        onProgress: ((AiChatProgressStage) -> Unit)?,
        onResolved: (IntentResult, ResolveAction) -> Unit,
    ): ChatStreamOutcome {
        // The Ref holders let the collector, a separate object, write its results back here for
        // the outcome below.
        val rawBuf = StringBuilder()
        val failedReason = Ref.ObjectRef<String?>()
        val resolved = Ref.BooleanRef()
        val sessionInvalidByCode = Ref.BooleanRef()
        try {
            // The text sent is the device-context-wrapped input, while the collector also gets the
            // raw input and this controller.
            AiChatClient.openChat(
                bffBaseUrl = bffBaseUrl,
                token = token,
                sessionId = binding.sessionId,
                equipmentId = targetEquipmentId ?: binding.equipmentId,
                userInput = effectiveUserInput,
                qaId = qaId,
            ).collect(
                AiChatStreamCollector(
                    rawBuf, clientSessionId, msgId, targetEquipmentId, binding, onProgress, failedReason,
                    resolved, qaId, isVoice, this, sessionInvalidByCode, onResolved, token, rawUserInput,
                ),
            )
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            Log.w(TAG, "AI 会话异常: ${t.message}")
            // The exception message is kept as the failure reason so `isSessionInvalidError` can
            // inspect it.
            failedReason.element = t.message ?: t::class.java.simpleName
        }
        // resolved stays false when the stream ends without a resolvable reply; reason may then be
        // null, and send shows the generic error. An exception message can also flag the session
        // as invalid.
        return ChatStreamOutcome(
            resolved = resolved.element,
            reason = failedReason.element,
            sessionInvalid = sessionInvalidByCode.element || isSessionInvalidError(failedReason.element),
        )
    }

    /**
     * 按 raw 回复字符串走"解析器 → 出口 → 派发"这条管线。能解析时在主线程回调 onResolved 并返回 true；
     * 协议解析失败（空/脏/非对象）返回 false。
     */
    internal suspend fun resolveProtocolRaw(
        raw: String,
        onResolved: (IntentResult, ResolveAction) -> Unit,
    ): Boolean {
        // Empty, malformed or non-object replies are flagged as protocol failures and return false
        // without any callback.
        val intent = AiIntentParser.parse(raw)
        if (intent.isProtocolParseFailure) return false
        val action = AiIntentResolver.resolve(intent)
        // The callback runs on the main thread, and the caller resumes only after it has finished.
        withContext(Dispatchers.Main) {
            onResolved(intent, action)
        }
        return true
    }

    private data class ChatStreamOutcome(
        val resolved: Boolean,
        val reason: String?,
        val sessionInvalid: Boolean,
    )

    /**
     * True for an empty builder as well as one holding only whitespace.
     */
    internal fun isBlank(sb: StringBuilder): Boolean = sb.all { it.isWhitespace() }

    /**
     * 按 workflowId 在当前云机上下发任务。
     *
     * @param params 透传给任务的参数。
     */
    fun runMatchedWorkflow(
        workflowId: Long,
        params: Map<String, Any?> = emptyMap(),
        onSuccess: (RunTaskResult) -> Unit,
        onError: (String) -> Unit,
    ): Job = scope.launch {
            // Unlike `send`, this needs no AI session; it only needs a token and a resolvable
            // device.
            val token = UserManager.getCurrentUserToken()
            if (token.isNullOrBlank()) {
                withContext(Dispatchers.Main) {
                    onError("当前没有有效 token，无法执行 AI 工作流")
                }
                return@launch
            }

            val vm = AiInstanceContext.resolveCurrent()
            if (vm == null) {
                withContext(Dispatchers.Main) {
                    onError("当前没有可用云机，请先在悬浮球设置里选默认云机或在主页打开一台云机")
                }
                return@launch
            }
            // 优先用 padCode，缺失时退回 equipmentId。
            val targetId = vm.padCode?.takeIf { it.isNotBlank() } ?: vm.equipmentId.toString()

            val result = try {
                // The task targets a single device, the one resolved above.
                AiChatClient.runTask(
                    AiChatConfig.BIZ_BASE_URL,
                    token,
                    workflowId,
                    listOf(targetId),
                    params,
                    0,
                )
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                Log.w(TAG, "runTask 失败: ${t.message}")
                withContext(Dispatchers.Main) {
                    onError("执行任务失败: ${t.message ?: t::class.java.simpleName}")
                }
                return@launch
            }

            Log.i(TAG, "任务已下发: batch=${result.batchId} taskIds=${result.taskIds}")
            withContext(Dispatchers.Main) {
                onSuccess(result)
            }
    }

    /**
     * A blank user id writes to the bare shared key.
     */
    private fun persistSession(binding: AiSessionBinding) {
        val obj = JSONObject().apply {
            put("sessionId", binding.sessionId)
            put("userId", binding.userId)
            put("equipmentId", binding.equipmentId)
        }
        VMOSMMKV.default_().encode(sessionBindingKey(binding.userId), obj.toString())
    }

    private fun loadPersistedSession(userId: String): AiSessionBinding? {
        val key = sessionBindingKey(userId)
        // 按用户 key 没有记录时，迁移旧的通用 key 中属于该用户的绑定。
        val raw = VMOSMMKV.default_().decodeString(key).orEmpty().ifBlank {
            val legacy = VMOSMMKV.default_().decodeString(KEY_AI_SESSION_BINDING).orEmpty()
            // Unparseable legacy text yields a null user id, which never equals a string id, so
            // nothing is migrated.
            val legacyUserId = runCatching { JSONObject(legacy) }.getOrNull()?.optString("userId")
            if (legacyUserId == userId) {
                VMOSMMKV.default_().encode(key, legacy)
                legacy
            } else ""
        }
        if (raw.isBlank()) return null
        val obj = runCatching { JSONObject(raw) }.getOrNull() ?: return null
        // A missing field reads as an empty string, so only a non-blank session id and a matching
        // user id are checked; the equipment id may be blank.
        return AiSessionBinding(
            sessionId = obj.optString("sessionId"),
            userId = obj.optString("userId"),
            equipmentId = obj.optString("equipmentId"),
        ).takeIf { it.sessionId.isNotBlank() && it.userId == userId }
    }

    /**
     * Only the current user's key is removed; the shared legacy key survives unless the user id is
     * blank.
     */
    private fun clearPersistedSession() {
        val userId = UserManager.getCurrentUserInfo()?.userId.orEmpty()
        VMOSMMKV.default_().removeValueForKey(sessionBindingKey(userId))
    }

    private fun sessionBindingKey(userId: String): String =
        if (userId.isBlank()) KEY_AI_SESSION_BINDING else "${KEY_AI_SESSION_BINDING}_$userId"

    /**
     * Case-insensitive substring check against the known phrases, so "HTTP 404: Session Not Found"
     * matches "session not found". Null or blank text is never a session error.
     */
    private fun isSessionInvalidError(message: String?): Boolean {
        val text = message?.lowercase().orEmpty()
        if (text.isBlank()) return false
        return listOf(
            "session_not_found",
            "invalid_session",
            "session expired",
            "session not found",
            "session access denied",
            "session error",
            "会话不存在",
            "会话已失效",
            "会话已归档",
        ).any { text.contains(it) }
    }

    /**
     * A text test without JSON parsing: after trimming, the text must start with "{" and contain
     * one of these quoted keys anywhere. For example {"type":"x"} passes but [{"type":"x"}] does
     * not.
     */
    internal fun looksLikeAiProtocolJson(text: String): Boolean {
        val s = text.trim()
        if (!s.startsWith("{")) return false
        return s.contains("\"schema_version\"") ||
            s.contains("\"reply_to_user\"") ||
            s.contains("\"replyToUser\"") ||
            s.contains("\"type\"")
    }
}
