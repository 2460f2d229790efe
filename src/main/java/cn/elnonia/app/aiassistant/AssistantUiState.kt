/*
 * Models each state of the assistant panel as one sealed type, so a `when` over it must cover
 * every case; each data class carries that state's data, with defaults supplying text and empty
 * lists.
 */
package cn.elnonia.app.aiassistant

import com.galtator.bean.cvm.CloudVM

sealed class AssistantUiState {
    /**
     * One shared instance, because the collapsed state carries no data.
     */
    object Collapsed : AssistantUiState()
    /**
     * Built without arguments, it starts with empty input and the two companion suggestions.
     */
    data class Launcher(
        val inputText: String = "",
        val suggestions: List<String> = defaultSuggestions,
    ) : AssistantUiState()
    data class Listening(val partialText: String = "") : AssistantUiState()
    data class Thinking(
        val command: String = "",
        val statusText: String = "正在处理…",
        val phase: ThinkingPhase = ThinkingPhase.UNDERSTANDING,
        val detailText: String? = null,
        val progressLines: List<String> = emptyList(),
    ) : AssistantUiState()
    /**
     * The defaults describe a stream not yet begun: nothing visible and isComplete false.
     */
    data class StreamingResult(
        val command: String = "",
        val title: String = "正在生成",
        val visibleContent: String = "",
        val segmentTick: Int = 0,
        val isComplete: Boolean = false,
    ) : AssistantUiState()
    data class DefaultDevicePicker(
        val loading: Boolean = false,
        val options: List<Pair<CloudVM, String>> = emptyList(),
        val error: String? = null,
    ) : AssistantUiState()
    /**
     * message has no default, so every Error must supply one.
     */
    data class Error(
        val command: String = "",
        val message: String,
        val detailLines: List<String> = emptyList(),
    ) : AssistantUiState()
    data class Result(
        val command: String = "",
        val title: String = "整理好了",
        val content: String = "",
        val isActionResult: Boolean = false,
        val autoCollapse: Boolean = false,
    ) : AssistantUiState()
    data class HistoryList(val sessions: List<ChatHistorySession>) : AssistantUiState()
    data class HistoryDetail(val session: ChatHistorySession) : AssistantUiState()
    /**
     * Only options has a default, so every other field must be given.
     */
    data class Confirming(
        val title: String,
        val summary: String,
        val lines: List<String>,
        val options: List<ClarificationOption> = emptyList(),
        val confirmLabel: String,
        val cancelLabel: String,
    ) : AssistantUiState()

    companion object {
        val defaultSuggestions = listOf(
            "帮我把所有云机都安装上王者荣耀和QQ",
            "打开咸鱼之王开始挂机",
        )
    }
}
