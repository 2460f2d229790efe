/*
 * Models the outcomes of resolving a user request into an assistant action. Each subclass carries
 * the data a caller needs to show an error or reply, offer choices, or ask for confirmation over
 * devices, groups or workflows. Because the class is sealed, a `when` over it can be exhaustive,
 * so adding a subclass forces each such expression to handle it.
 */
package cn.elnonia.app.aiassistant

import com.galtator.bean.cvm.CloudVM

sealed class ResolveAction {
    data class ShowError(val intent: IntentResult) : ResolveAction()

    data class ShowReply(val intent: IntentResult) : ResolveAction()

    data class OpenWorkshop(val replyText: String) : ResolveAction()

    /**
     * Keeps the user's raw hint unchanged beside the reply text, so both can be shown.
     */
    data class HintNotFound(val rawHint: String, val replyText: String) : ResolveAction()

    data class PickFromCandidates(
        val intent: IntentResult,
        val candidates: List<CloudVM>,
        val replyText: String,
    ) : ResolveAction()

    data class PickDevice(val intent: IntentResult, val replyText: String) : ResolveAction()

    /**
     * The confirm label is "确认" unless the caller passes another.
     */
    data class ClarifyWithOptions(
        val intent: IntentResult,
        val options: List<ClarificationOption>,
        val confirmText: String = "确认",
    ) : ResolveAction()

    /**
     * currentDevice may be null, so no current device is required for this outcome.
     */
    data class RangeConfirm(
        val intent: IntentResult,
        val currentDevice: CloudVM?,
        val devices: List<CloudVM>,
        val replyText: String,
    ) : ResolveAction()

    /** 执行类：当前设备需确认后再执行 */
    data class LightConfirmCurrentDevice(
        val intent: IntentResult,
        val device: CloudVM,
        val replyText: String,
    ) : ResolveAction()

    /** 执行类：多台已确定，需确认后再执行 */
    data class ConfirmMultiExecute(
        val intent: IntentResult,
        val scopeLabel: String,
        val devices: List<CloudVM>,
        val replyText: String,
    ) : ResolveAction()

    data class ConfirmExecute(
        val intent: IntentResult,
        val device: CloudVM,
        val replyText: String,
    ) : ResolveAction()

    /** 群控执行：需确认分组与目标机列表 */
    data class ConfirmGroupExecute(
        val intent: IntentResult,
        val groupName: String,
        val devices: List<CloudVM>,
        val replyText: String,
    ) : ResolveAction()

    /** AI 续话：等待用户确认或取消 */
    data class ConfirmLlmContinuation(
        val intent: IntentResult,
        val confirmText: String = "确认",
        val cancelText: String = "取消",
    ) : ResolveAction()

    /**
     * Carries the original user input when no workflow matched.
     */
    data class NoMatchedWorkflow(
        val userInput: String,
        val replyText: String,
    ) : ResolveAction()

    /**
     * Carries the matched workflows, in the order the caller gives them, for the user to choose
     * from.
     */
    data class MatchedWorkflows(
        val userInput: String,
        val candidates: List<MatchedWorkflow>,
        val replyText: String,
    ) : ResolveAction()
}
