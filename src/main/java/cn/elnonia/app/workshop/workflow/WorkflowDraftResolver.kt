/*
 * Builds a WorkflowDraft from two sources: a JSON response that may nest the draft at several
 * levels, or the server's workflow detail combined with a previously recorded draft. merge picks
 * the step list from whichever sources are non-empty and reuses recorded step data wherever an
 * index matches. Header fields take the detail's positive values and otherwise fall back to the
 * recorded draft. gameId is the exception: the recorded value wins there.
 */
package cn.elnonia.app.workshop.workflow

import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.workshop.review.ParamSchema
import cn.elnonia.app.workshop.review.StepDraft
import cn.elnonia.app.workshop.review.WorkflowDraft
import com.google.gson.Gson
import com.google.gson.JsonObject

internal object WorkflowDraftResolver {

    fun parse(root: JsonObject, gson: Gson): WorkflowDraft? {
        val data = root.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
        // Lookup order is data.draft, then root.draft, then the data object itself, then root. For
        // example, {"data":{"steps":[]}} resolves to the data object.
        val draftElement = data?.get("draft")?.takeIf { it.isJsonObject }
            ?: root.get("draft")?.takeIf { it.isJsonObject }
            ?: data
            ?: root
        // If the chosen element does not fit WorkflowDraft, the result is null rather than an
        // exception.
        return runCatching { gson.fromJson(draftElement, WorkflowDraft::class.java) }.getOrNull()
    }

    fun merge(
        detail: AiChatClient.WorkflowDetail,
        recordedDraft: WorkflowDraft?,
        gson: Gson
    ): WorkflowDraft? {
        // Steps with a negative stepIdx are dropped before any matching.
        val logicalSteps = detail.steps.filter { it.stepIdx >= 0 }
        val luaSteps = WorkflowLuaParser.parse(detail.luaScript)
        // When both the Lua script and the logical list have steps, the logical list wins. With
        // neither, the recorded steps are kept as they are.
        val steps = when {
            luaSteps.isNotEmpty() && logicalSteps.isNotEmpty() ->
                mergeLogicalSteps(logicalSteps, recordedDraft)
            luaSteps.isNotEmpty() -> {
                // If recorded steps share an idx, associateBy keeps the last one.
                val stepsByIdx = recordedDraft?.steps?.associateBy { it.idx }
                luaSteps.map { lua ->
                    // Recorded steps keep their data but lose their server/position links
                    stepsByIdx?.get(lua.idx)
                        ?.copy(lua.idx, -1, -1, -1, lua.name, lua.type)
                        ?: StepDraft(
                            _idx = lua.idx,
                            name = lua.name,
                            type = lua.type
                        )
                }
            }
            logicalSteps.isNotEmpty() -> mergeLogicalSteps(logicalSteps, recordedDraft)
            else -> recordedDraft?.steps ?: emptyList()
        }
        // With no steps from any source, the recorded draft (possibly null) is returned untouched,
        // and the header merge is skipped.
        if (steps.isEmpty()) return recordedDraft

        // A blank or unparsable schema becomes an empty list, which makes paramsSchema fall back
        // to the recorded draft's schema.
        val detailedParams = detail.paramsSchema
            ?.takeIf { it.isNotBlank() }
            ?.let { runCatching { gson.fromJson(it, Array<ParamSchema>::class.java).toList() }.getOrNull() }
            .orEmpty()

        return WorkflowDraft(
            recordingId = detail.recordingId.takeIf { it > 0 } ?: recordedDraft?.recordingId ?: 0L,
            _workflowId = detail.id.takeIf { it > 0 } ?: recordedDraft?.workflowId,
            version = detail.version.takeIf { it > 0 } ?: recordedDraft?.version ?: 0,
            status = recordedDraft?.status ?: "",
            namingStatus = recordedDraft?.namingStatus ?: "",
            gameId = recordedDraft?.gameId ?: detail.gamePkg,
            steps = steps,
            paramsSchema = detailedParams.ifEmpty { recordedDraft?.paramsSchema.orEmpty() }
        )
    }

    private fun mergeLogicalSteps(
        logicalSteps: List<AiChatClient.WorkflowDetailStep>,
        recordedDraft: WorkflowDraft?
    ): List<StepDraft> {
        val recordedBySource = recordedDraft?.steps
            ?.filter { it.sourceIdx >= 0 }
            ?.associateBy { it.sourceIdx }
            .orEmpty()
        val recordedByServer = recordedDraft?.steps
            ?.mapNotNull { step -> step.serverStepIdx?.let { it to step } }
            ?.toMap()
            .orEmpty()
        return logicalSteps.map { step ->
            val recorded = recordedBySource[step.sourceIdx] ?: recordedByServer[step.stepIdx]
            val type = step.type?.takeIf { it.isNotBlank() } ?: "unknown"
            val name = step.name?.takeIf { it.isNotBlank() }
                ?: operationFallbackName(type)
            if (recorded != null) {
                // The matched step keeps its recorded data but takes the server stepIdx for its
                // first two positional fields. isCheckpoint is ORed, and targetRuleId prefers the
                // server value.
                recorded.copy(
                    step.stepIdx,
                    step.stepIdx,
                    -1,
                    -1,
                    name,
                    type,
                    sourceIdx = step.sourceIdx,
                    isCheckpoint = step.isCheckpoint || recorded.isCheckpoint,
                    targetRuleId = step.targetRuleId ?: recorded.targetRuleId
                )
            } else {
                StepDraft(
                    _idx = step.stepIdx,
                    _stepIdx = step.stepIdx,
                    name = name,
                    type = type,
                    sourceIdx = step.sourceIdx,
                    isCheckpoint = step.isCheckpoint,
                    targetRuleId = step.targetRuleId
                )
            }
        }
    }

    /**
     * The type is lowercased before matching, so "TAP" and "tap" get the same label. Unlisted
     * types, including the "unknown" default, get the generic label.
     */
    private fun operationFallbackName(type: String): String = when (type.lowercase()) {
        "launch", "launch_app" -> "启动应用"
        "key" -> "按键"
        "tap", "click" -> "点击"
        "long_press", "longpress" -> "长按"
        "swipe" -> "滑动"
        "text", "input_text" -> "文字输入"
        "wait" -> "等待"
        "loop" -> "循环段"
        "branch", "if" -> "条件段"
        else -> "操作步骤"
    }
}
