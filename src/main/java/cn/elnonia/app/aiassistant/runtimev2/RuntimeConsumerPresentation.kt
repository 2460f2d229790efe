/*
 * Maps a RuntimeTaskRecord onto what a user-facing view shows: a message kind, a short state
 * label, a longer description and per-device step text. It also has helpers that test for stop
 * messages, flag long-unconfirmed runs, and parse free-text scheduling requests into a
 * RuntimeScheduleDraft. Each mapping is an ordered chain of checks over run code, run state,
 * admission, stop proof and the cancel flag, so the first matching branch wins and reordering
 * branches changes the output. No state is shared; every function reads only its arguments.
 */
package cn.elnonia.app.aiassistant.runtimev2

/**
 * The prepared codes are checked first, so a row stays PENDING even when it already carries reply
 * results. Reply results or ANSWER_READY come before clarify results, so a row with both "reply:"
 * and "clarify:" operations counts as an ANSWER.
 */
internal fun runtimeMessageKind(
    row: RuntimeTaskRecord,
): RuntimeMessageKind {
    if (row.run?.code in setOf(
            "ANSWER_PREPARED",
            "QUERY_PREPARED",
        )
    ) {
        return RuntimeMessageKind.PENDING
    }
    if (row.results.any {
            it.operationId.startsWith(
                "reply:",
            )
        } || row.run?.code == "ANSWER_READY"
    ) {
        return RuntimeMessageKind.ANSWER
    }
    if (row.results.any {
            it.operationId.startsWith(
                "clarify:",
            )
        } || row.run?.code == "CLARIFICATION_REQUIRED"
    ) {
        return RuntimeMessageKind.CLARIFICATION
    }
    if (row.run?.code == "QUERY_RESULT_READY") {
        return RuntimeMessageKind.ANSWER
    }
    // A null state matches both a row with no run and a run whose state is null; a cancel request
    // at this stage turns PENDING into OPERATION.
    if (row.run?.state in setOf(
            null,
            RuntimeState.ACCEPTED,
            RuntimeState.PLANNING,
            RuntimeState.ADMISSION_PENDING,
        )
    ) {
        if (row.cancelRequested) {
            return RuntimeMessageKind.OPERATION
        }
        return RuntimeMessageKind.PENDING
    }
    return RuntimeMessageKind.OPERATION
}

/**
 * Stop proof and CANCELLED are tested before FAILED, so a cancelled run never gets the failure
 * label. A SUCCEEDED run whose workshopTrialId starts with "program-run:" is caught before the
 * plain SUCCEEDED branch.
 */
internal fun runtimeConsumerState(row: RuntimeTaskRecord): String =
    when {
        row.stopProof == RuntimeStopProof.CONFIRMED || row.run?.state ==
            RuntimeState.CANCELLED -> ""
        row.cancelRequested && row.sessionId == null -> ""
        row.cancelRequested -> ""
        row.run?.admission == RuntimeAdmission.NOT_STARTED -> ""
        row.run?.admission == RuntimeAdmission.REJECTED ||
            row.run?.state == RuntimeState.FAILED -> "这次没能完成"
        row.run?.state == RuntimeState.UNKNOWN -> "结果还不确定"
        row.confirmation != null && row.run?.state == RuntimeState.QUEUED -> ""
        row.run?.state == RuntimeState.NEEDS_INPUT -> "需要你补充一下"
        row.run?.state == RuntimeState.SUCCEEDED &&
            row.run?.workshopTrialId?.startsWith("program-run:") ==
                true -> "操作已结束，结果待检查"
        row.run?.state == RuntimeState.SUCCEEDED -> ""
        row.run?.state == RuntimeState.VERIFYING -> "正在检查结果"
        else -> ""
    }

/**
 * A confirmed stop with an UNKNOWN state is tested first, so it gets its own text instead of the
 * generic UNKNOWN one. A pending cancel shows the waiting text only until runtimeSettled reports
 * the row as settled.
 */
internal fun runtimeConsumerDescription(
    row: RuntimeTaskRecord,
): String =
    when {
        row.stopProof == RuntimeStopProof.CONFIRMED &&
            row.run?.state == RuntimeState.UNKNOWN ->
            "已停止继续操作，之前的结果还没有确认。"
        row.cancelRequested && !runtimeSettled(row) ->
            "正在等待云机确认停止，你仍可手动操作。"
        row.run?.state == RuntimeState.UNKNOWN ->
            "暂时没确认是否完成，可以打开云机看看。"
        row.run?.admission == RuntimeAdmission.REJECTED ->
            "这次操作没有被接受，可以检查目标和要求。"
        row.run?.state == RuntimeState.FAILED ->
            when (row.run?.code) {
                "PLANNING_REJECTED" ->
                    "暂时没能理解或执行这个要求，可以换种说法。"
                "CONFIRMATION_EXPIRED" ->
                    "这次确认已过期，没有继续执行。"
                else ->
                    "这次没有完成。可以检查已有结果，避免重复操作。"
            }
        row.run?.state == RuntimeState.NEEDS_INPUT -> {
            // Takes the summary of the last result, falling back to a fixed prompt when results is
            // empty or that summary is null.
            val result = row.results.lastOrNull()
            result?.summary ?: "请补充云机或操作要求，再告诉我。"
        }
        row.run?.state == RuntimeState.SUCCEEDED && (
            row.run?.workshopTrialId?.startsWith("program-run:") == true
            ) -> "运行已结束，请在快捷操作中检查各台云机的完整结果。"
        row.run?.state == RuntimeState.SUCCEEDED -> {
            val result = row.results.lastOrNull()
            result?.summary ?: "已收到这次操作的完成结果。"
        }
        // This branch comes after SUCCEEDED, so a succeeded run with stop proof still shows its
        // result summary.
        row.run?.state == RuntimeState.CANCELLED ||
            row.stopProof == RuntimeStopProof.CONFIRMED -> "已停止继续操作。"
        row.phase == RuntimePhase.PREPARE_UNCONFIRMED ->
            "暂时连不上服务，还没有发送操作。"
        // Reached only when no earlier stop, cancel or phase branch matched, so a run-less record
        // reads as still being sent.
        row.run == null ->
            "正在发送你的要求…"
        row.run?.state == RuntimeState.PLANNING ->
            "我看看怎么做。"
        row.run?.state == RuntimeState.VERIFYING ->
            "正在核对云机的执行回报。"
        else -> "有新的进展会显示在这里。"
    }

/**
 * A device's SUCCEEDED is shown as step-level only until the whole run has SUCCEEDED as well.
 */
internal fun runtimeStepDescription(
    device: RuntimeDeviceSummary,
    row: RuntimeTaskRecord,
): String =
    when {
        device.state == RuntimeState.SUCCEEDED &&
            row.run?.state == RuntimeState.SUCCEEDED -> ""
        device.state == RuntimeState.SUCCEEDED ->
            "已收到步骤回报，整体结果尚未确认"
        device.state == RuntimeState.CANCELLED -> "已收到停止回报"
        device.state == RuntimeState.FAILED -> "有步骤未完成"
        device.state == RuntimeState.CANCEL_REQUESTED -> ""
        device.state == RuntimeState.NEEDS_INPUT -> "需要补充信息"
        device.state == RuntimeState.UNKNOWN -> "步骤结果还不确定"
        else -> ""
    }

internal fun runtimeIsStopMessage(
    message: String,
): Boolean = message.trim().trimEnd(*charArrayOf()) in setOf(
    "",
    "",
    "",
    "",
    "",
    "",
)

/**
 * Age is measured from run.updatedMs, or from createdMs when there is no run. For example, updated
 * at 0 and now 1,800,001 gives 1,800,001 > 1,800,000, so the row is old.
 */
internal fun runtimeIsOldUnconfirmed(
    row: RuntimeTaskRecord,
    nowMs: Long,
): Boolean = !runtimeSettled(row) && row.run?.state == RuntimeState.UNKNOWN &&
    nowMs - (row.run?.updatedMs ?: row.createdMs) > 30 * 60_000L

internal fun runtimeScheduleDraft(
    message: String,
): RuntimeScheduleDraft? {
    // The prefix group repeats, so a stack of leading polite or target words is removed entirely;
    // the match is then tried on the remainder.
    val trimmed = message.trim().replace(
        Regex("^(请|帮我|麻烦|给我|让云机|让所有云机|所有云机)+"),
        "",
    )
    // Without a leading recurrence or minute-delay marker the function returns null, meaning the
    // message is not a scheduling request. Group 1 is the marker and group 2 is the rest.
    val rawRecurrence = Regex(
        "^(每天|每周|每月|明天|后天|定时|[0-9]{1,4}分钟后)(.*)$",
    ).matchEntire(trimmed) ?: return null
    val recurrenceText = rawRecurrence.groupValues[1]
    val dayOffset = when (recurrenceText) {
        "" -> 1
        "" -> 2
        else -> null
    }
    val recurrence = when (recurrenceText) {
        "" -> "daily"
        "" -> "weekly"
        "" -> "monthly"
        else -> "once"
    }
    if (recurrenceText.endsWith("")) {
        val command = rawRecurrence.groupValues[2].trim()
        val amount = recurrenceText
            .removeSuffix("")
            .toInt().coerceAtLeast(1)
        return RuntimeScheduleDraft(
            goal = command,
            kind = "delay",
            time = null,
            delayMinutes = amount,
        )
    }
    val commandAndClock = rawRecurrence.groupValues[2].trim()
    // Group 1 is an optional period word and group 2 the hour in digits or numerals. The minute
    // comes from ":MM" (group 3) or after 点 (group 4), and group 5 holds the command.
    val clock = Regex(
        "^(早上|上午|中午|下午|晚上)?([0-9]{1,2}|[零一二三四五六七八九十两]{1,3})" +
            "(?::([0-9]{2})|点(?:([0-9]{1,2}|半)分?)?)(.*)$",
    ).matchEntire(commandAndClock)
    if (clock != null) {
        val hour = parseScheduleNumber(clock.groupValues[2])
        // Colon minutes win over the 点 form; if neither is present the minute is 0.
        val minuteText = clock.groupValues[3].ifBlank {
            clock.groupValues[4]
        }.ifBlank { "0" }
        val minute = if (minuteText == "") {
            30
        } else {
            parseScheduleNumber(minuteText)
        }
        // Only hours 1..11 are shifted by 12, so 12 and 0 keep their value.
        val adjustedHour = if (
            clock.groupValues[1] in setOf("", "") && hour in 1..11
        ) {
            hour + 12
        } else {
            hour
        }
        // parseScheduleNumber returns -1 for unreadable text, which fails these range checks. That
        // case, or a missing command, falls through to the fallback.
        if (adjustedHour in 0..23 && minute in 0..59 &&
            clock.groupValues[5].isNotBlank()
        ) {
            val remainder = clock.groupValues[5].trim()
            return RuntimeScheduleDraft(
                goal = remainder,
                kind = recurrence,
                time = "".format(
                    adjustedHour,
                    minute,
                ),
                dayOffset,
            )
        }
    }
    // The fallback uses the original untrimmed message as goal, with no time and no day offset.
    return RuntimeScheduleDraft(message, recurrence, null)
}

/**
 * Arabic digits parse directly. Otherwise, in the tens form the leading numeral (default 1) gives
 * the tens and the trailing numeral (default 0) gives the ones, a single numeral maps directly,
 * and anything else yields -1.
 */
private fun parseScheduleNumber(text: String): Int =
    text.toIntOrNull() ?: run {
        val digits = mapOf(
            '零' to 0,
            '一' to 1,
            '二' to 2,
            '两' to 2,
            '三' to 3,
            '四' to 4,
            '五' to 5,
            '六' to 6,
            '七' to 7,
            '八' to 8,
            '九' to 9,
        )
        when {
            text == "" -> 10
            text.contains('十') -> {
                val parts = text.split(*charArrayOf())
                val tens = parts[0].firstOrNull()?.let { digits[it] } ?: 1
                tens * 10 +
                    (parts[1].firstOrNull()?.let { digits[it] } ?: 0)
            }
            text.singleOrNull()?.let { digits[it] } != null -> {
                digits[text.singleOrNull()] ?: -1
            }
            else -> -1
        }
    }
