/*
 * Maps an IntentResult to one ResolveAction, choosing first by reply type and then, for
 * unclassified replies, by whether the intent targets devices, which device or group hint it
 * carries, and which batch keywords appear in its text fields. Device targeting goes from resolve
 * through resolveUnknown to AiDeviceCache.match. When no hint is usable, it goes through
 * resolveWithoutHint and resolveFallbackToResolvedDevice instead, which use the current instance
 * from AiInstanceContext. Keyword checks rebuild a search string from the intent on each call, so
 * no state is kept between calls.
 */
package cn.elnonia.app.aiassistant

import com.galtator.bean.cvm.CloudVM

/**
 * AI 意图解析器。
 * 将 IntentResult 解析成确定的 ResolveAction。
 * 不触达 UI，不直接执行任何动作。
 */
object AiIntentResolver {

    /**
     * The when covers every ReplyType, so each reply type leads to exactly one branch; a null
     * primaryText becomes an empty string before it is passed on.
     */
    suspend fun resolve(intent: IntentResult): ResolveAction {
        val text = intent.primaryText.orEmpty()
        return when (intent.replyType) {
            IntentResult.ReplyType.NEED_CONFIRMATION -> resolveNeedConfirmation(intent, text)
            IntentResult.ReplyType.REPLY,
            IntentResult.ReplyType.TASK_RESULT -> ResolveAction.ShowReply(intent)
            IntentResult.ReplyType.ERROR -> ResolveAction.ShowError(intent)
            IntentResult.ReplyType.UNKNOWN -> resolveUnknown(intent, text)
        }
    }

    private suspend fun resolveNeedConfirmation(intent: IntentResult, text: String): ResolveAction {
        // A missing or non-string suggestion_kind becomes an empty string, which matches neither
        // branch below and goes straight to option parsing.
        val kind = intent.params?.get("suggestion_kind") as? String ?: ""
        if (kind == "instance") {
            // An instance suggestion uses the current device when one exists; otherwise the device
            // list is fetched, its result unused, and the user is asked to pick.
            resolveFallbackToResolvedDevice(intent, text, allowLightConfirm = true)?.let { return it }
            AiDeviceCache.getDevices()
            return ResolveAction.PickDevice(intent, text)
        }
        if (kind == "workflow") {
            val suggestions = intent.params?.get("suggestions") as? List<*>
            // Each suggestion must be a map with a numeric or numeric-string workflow_id and a
            // string name; an entry with workflow_id "12a" is dropped. If no entry survives,
            // control falls through to generic options.
            val workflows = suggestions?.mapNotNull { item ->
                val m = item as? Map<*, *> ?: return@mapNotNull null
                val id = (m["workflow_id"] as? Number)?.toLong()
                    ?: (m["workflow_id"] as? String)?.toLongOrNull()
                    ?: return@mapNotNull null
                val name = m["name"] as? String ?: return@mapNotNull null
                MatchedWorkflow(workflowId = id, name = name)
            }.orEmpty()
            if (workflows.isNotEmpty()) {
                return ResolveAction.MatchedWorkflows(
                    userInput = text,
                    candidates = workflows,
                    replyText = text,
                )
            }
        }
        // Because "suggestions" is also an option key, workflow entries dropped for a bad id but
        // carrying a name still come back here as options whose label and value are both that
        // name.
        val options = confirmationOptions(intent)
        // The confirm label prefers confirmText, then actionLabel, skipping blank values, and only
        // then a default; it is computed before the options check because both outcomes use it.
        val confirmLabel = intent.confirmText?.takeIf(String::isNotBlank)
            ?: intent.actionLabel?.takeIf(String::isNotBlank)
            ?: "确认"
        if (options.isNotEmpty()) {
            return ResolveAction.ClarifyWithOptions(intent, options, confirmLabel)
        }
        val cancelLabel = intent.cancelText?.takeIf(String::isNotBlank)
            ?: intent.cancelLabel?.takeIf(String::isNotBlank)
            ?: "取消"
        return ResolveAction.ConfirmLlmContinuation(intent, confirmLabel, cancelLabel)
    }

    private suspend fun resolveUnknown(intent: IntentResult, text: String): ResolveAction {
        // Checks run in a fixed order (opening the workshop, plain conversation, empty hint, then
        // cache matching), and the first match wins.
        if (intent.intentEnum == IntentResult.Intent.OPEN_WORKSHOP) {
            return ResolveAction.OpenWorkshop(
                replyText = text.takeIf(String::isNotBlank) ?: "正在打开任务工坊...",
            )
        }
        if (!intent.isDeviceControlIntent) {
            // 纯对话：检查是否为确认/操作准入提示，避免用户收不到确认按钮
            if (isLlmConfirmationPrompt(text)) {
                // Unlike the confirmation path, only confirmText and cancelText are consulted
                // here, without the actionLabel or cancelLabel fallbacks.
                val confirmLabel = intent.confirmText?.takeIf(String::isNotBlank) ?: "确认"
                val cancelLabel = intent.cancelText?.takeIf(String::isNotBlank) ?: "取消"
                return ResolveAction.ConfirmLlmContinuation(intent, confirmLabel, cancelLabel)
            }
            return ResolveAction.ShowReply(intent)
        }
        if (intent.isHintEmpty) {
            return resolveWithoutHint(intent, text, refreshBeforePick = true)
        }
        // The device list is fetched before matching, so match runs only after that call
        // completes.
        AiDeviceCache.getDevices()
        return when (val match = AiDeviceCache.match(intent.deviceHint, intent.groupHint)) {
            AiDeviceCache.MatchResult.NoHint -> resolveWithoutHint(intent, text, refreshBeforePick = false)
            is AiDeviceCache.MatchResult.NotFound -> ResolveAction.HintNotFound(match.rawHint, text)
            is AiDeviceCache.MatchResult.MultipleDevices -> ResolveAction.PickFromCandidates(intent, match.devices, text)
            is AiDeviceCache.MatchResult.GroupMatch -> ResolveAction.ConfirmGroupExecute(intent, match.groupName, match.devices, text)
            is AiDeviceCache.MatchResult.ExactDevice -> ResolveAction.ConfirmExecute(intent, match.device, text)
        }
    }

    private suspend fun resolveWithoutHint(
        intent: IntentResult,
        text: String,
        refreshBeforePick: Boolean,
    ): ResolveAction {
        // A batch range takes precedence over the current device: for "批量" with a current device
        // and three usable devices, this returns RangeConfirm with all three.
        if (isExplicitBatchRange(intent)) {
            val all = resolveAllDevices()
            val current = AiInstanceContext.resolveCurrent()
            return rangeTail(intent, current, all, text)
        }
        resolveFallbackToResolvedDevice(intent, text, allowLightConfirm = true)?.let { return it }
        // 无可用当前设备时，先刷新设备缓存再让用户挑选
        if (refreshBeforePick) AiDeviceCache.getDevices()
        return ResolveAction.PickDevice(intent, text)
    }

    private fun rangeTail(
        intent: IntentResult,
        current: CloudVM?,
        allDevices: List<CloudVM>,
        text: String,
    ): ResolveAction =
        if (isExplicitBatchAll(intent) && allDevices.isNotEmpty()) {
            ResolveAction.ConfirmMultiExecute(intent, "全部云机", allDevices, text)
        } else {
            ResolveAction.RangeConfirm(intent, current, allDevices, text)
        }

    private suspend fun resolveAllDevices(): List<CloudVM> {
        // Devices are flattened across groups in group order, and any pad failing the usability
        // check is dropped.
        val groups = AiDeviceCache.getDevices()
        return groups.flatMap { group ->
            group.userPads.mapNotNull { item -> item.takeIf(::isAiUsableForAi) }
        }
    }

    private suspend fun resolveFallbackToResolvedDevice(
        intent: IntentResult,
        text: String,
        allowLightConfirm: Boolean = false,
    ): ResolveAction? {
        // Returns null only when there is no current device, which lets callers fall back to
        // asking the user to pick.
        val current = AiInstanceContext.resolveCurrent() ?: return null
        // If batch-all matches but the usable list is empty, the range check below is still true,
        // since every batch-all match also counts as a range; RangeConfirm is then returned with
        // an empty list.
        if (isExplicitBatchAll(intent)) {
            val all = resolveAllDevices()
            if (all.isNotEmpty()) return ResolveAction.ConfirmMultiExecute(intent, "全部云机", all, text)
        }
        if (!isExplicitBatchRange(intent)) {
            // Light confirmation applies only when the caller allows it, and both callers here
            // pass true.
            if (allowLightConfirm && isPotentiallyBatchAmbiguous(intent)) {
                return ResolveAction.LightConfirmCurrentDevice(intent, current, text)
            }
            return ResolveAction.ConfirmExecute(intent, current, text)
        }
        val all = resolveAllDevices()
        return ResolveAction.RangeConfirm(intent, current, all, text)
    }

    // ── 文本语义检测 ──

    private fun searchText(intent: IntentResult): String = buildString {
        // Fields are joined with single spaces so keyword checks also see parameter and slot
        // values, which joinToString turns into text with toString.
        append(intent.primaryText.orEmpty()).append(' ')
        append(intent.title.orEmpty()).append(' ')
        append(intent.summary.orEmpty()).append(' ')
        append(intent.intent.orEmpty()).append(' ')
        append(intent.params?.values?.toList().orEmpty().joinToString(" ")).append(' ')
        append(intent.slots?.values?.toList().orEmpty().joinToString(" "))
    }

    private fun isExplicitBatchAll(intent: IntentResult): Boolean {
        val text = searchText(intent)
        return listOf("所有云机", "全部云机", "全部设备", "所有设备", "全量", "全部").any { text.contains(it) }
    }

    private fun isExplicitBatchRange(intent: IntentResult): Boolean {
        val text = searchText(intent)
        // Any batch-all keyword also counts as a range, so isExplicitBatchRange is true whenever
        // isExplicitBatchAll is.
        if (isExplicitBatchAll(intent)) return true
        return listOf("批量", "分组", "测试组", "这几台", "多台", "一批").any { text.contains(it) }
    }

    /**
     * 检测是否疑似批量操作但用户可能指的是单个设备。
     * 排除明确的单数词汇（"当前云机""这台云机""当前这台"等）和明确的批量词汇。
     */
    private fun isPotentiallyBatchAmbiguous(intent: IntentResult): Boolean {
        // Singular words are checked first, so text containing both "当前云机" and "几个" is not treated
        // as ambiguous.
        val text = searchText(intent)
        // 明确的单个云机词汇 → 不走轻提示
        val singular = listOf("当前云机", "这台云机", "当前这台", "我现在这台", "默认云机")
        if (singular.any { text.contains(it) }) return false
        // 明确的批量词汇 → 不走轻提示
        if (isExplicitBatchRange(intent)) return false
        // 模糊批量词汇
        val ambiguous = listOf("一批", "几个", "这些", "若干", "一组")
        return ambiguous.any { text.contains(it) }
    }

    /**
     * 检测纯对话回复是否为 LLM 确认/操作准入提示。
     * 此时需要给用户一个确认按钮。
     */
    private fun isLlmConfirmationPrompt(text: String): Boolean {
        // Asterisks are removed first so emphasis like "**请确认**" still matches. A prompt needs
        // both a confirmation phrase and an action word, so "请确认" alone returns false.
        if (text.isBlank()) return false
        val normalized = text.replace("*", "")
        val hasConfirmationLanguage = listOf(
            "你确定要", "确认的话", "请确认", "需要确认", "让我先确认", "确认后",
        ).any { normalized.contains(it) }
        if (!hasConfirmationLanguage) return false
        // 需要同时包含操作上下文才给用户确认按钮
        val hasActionContext = listOf(
            "云机", "云手机", "设备", "安装", "卸载", "批量", "执行", "授权",
        ).any { normalized.contains(it) }
        return hasActionContext
    }

    // ── 鉴权 ──

    private fun isAiUsableForAi(device: CloudVM, nowMs: Long = System.currentTimeMillis()): Boolean {
        // An expiration of zero or below means no expiry; with nowMs 1000, an expiration of 1000
        // counts as expired and 1001 does not. The device must also report isCanUse.
        val authorizedExpired = device.authorizedExpirationTimeTamp > 0L && device.authorizedExpirationTimeTamp <= nowMs
        return !authorizedExpired && device.isCanUse
    }

    // ── 选项解析 ──

    private fun confirmationOptions(intent: IntentResult): List<ClarificationOption> {
        // Params are read before slots, and keys in the listed order. Options are deduplicated by
        // value, keeping the first, and capped at four, so six distinct strings yield only the
        // first four.
        val maps = listOf(intent.params, intent.slots)
        val keys = listOf("options", "choices", "suggestions", "items")
        return maps.asSequence()
            .flatMap { map -> keys.asSequence().mapNotNull { key -> map?.get(key) } }
            .mapNotNull { value -> value as? List<*> }
            .flatMap { values -> values.asSequence().mapNotNull(::toClarificationOption) }
            .distinctBy { it.value }
            .take(4)
            .toList()
    }

    /**
     * Only non-blank strings and maps with a label-like key become options; a map without a usable
     * value falls back to its label as the value.
     */
    private fun toClarificationOption(value: Any?): ClarificationOption? {
        when (value) {
            is String -> {
                val text = value.takeIf(String::isNotBlank) ?: return null
                return ClarificationOption(label = text, value = text)
            }
            is Map<*, *> -> {
                val label = firstText(value, "label", "title", "name", "text", "display", "display_text") ?: return null
                val optionValue = firstText(value, "value", "command", "input", "text", "id") ?: label
                return ClarificationOption(label = label, value = optionValue)
            }
            else -> return null
        }
    }

    /**
     * Keys are tried in order, and a missing, blank or non-text value moves on to the next key, so
     * {"label": " ", "title": 5} yields "5".
     */
    private fun firstText(map: Map<*, *>, vararg keys: String): String? {
        for (key in keys) {
            val value = map[key] ?: continue
            val text = when (value) {
                is String -> value
                is Number -> value.toString()
                else -> null
            }
            if (!text.isNullOrBlank()) return text
        }
        return null
    }
}
