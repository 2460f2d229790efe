/*
 * Extension helpers that derive UI decisions from AssistantUiState and check whether a CloudVM is
 * usable, exposed to Java under a fixed class name.
 */
@file:JvmName("AiFloatServiceKt")

package cn.elnonia.app.aiassistant

import com.galtator.bean.cvm.CloudVM

internal val AssistantUiState.canCollapseByOutsideTap: Boolean
    get() = this !is AssistantUiState.Collapsed

private val AssistantUiState.isCompleteStream: Boolean
    get() = this is AssistantUiState.StreamingResult && isComplete

internal val AssistantUiState.renderKey: String
    get() = when (this) {
        // Produces a key that changes whenever rendered fields change, e.g. incomplete streaming
        // with tick 3 and 12 visible chars gives "streaming:false:3:12".
        AssistantUiState.Collapsed -> "collapsed"
        is AssistantUiState.Launcher -> "launcher"
        is AssistantUiState.Listening -> "listening"
        is AssistantUiState.Confirming -> "confirming"
        is AssistantUiState.Thinking -> "thinking:$phase"
        is AssistantUiState.StreamingResult -> "streaming:$isComplete:$segmentTick:${visibleContent.length}"
        is AssistantUiState.Result -> "result:$autoCollapse:$isActionResult"
        is AssistantUiState.Error -> "error"
        is AssistantUiState.DefaultDevicePicker -> "default-device:$loading:${options.size}:${AiDefaultDevice.currentDisplayName}:${error.orEmpty()}"
        is AssistantUiState.HistoryList -> "history:list:${sessions.size}"
        is AssistantUiState.HistoryDetail -> "history:detail:${session.id}:${session.updatedAt}"
    }

/**
 * An expiration of zero or less counts as no expiry. For example, an expiry of 0 with isCanUse
 * true returns true.
 */
internal fun CloudVM.isAiUsable(now: Long = System.currentTimeMillis()): Boolean =
    (authorizedExpirationTimeTamp <= 0L || authorizedExpirationTimeTamp > now) && isCanUse
