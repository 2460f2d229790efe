/*
 * Builds one task card view from a task record and a runtime snapshot, and hands clicks back to
 * the caller through the supplied callbacks. The run state picks one accent and surface colour for
 * the card. Sections are then stacked top to bottom: header, goal, targets, description, results,
 * a pending confirmation, a resend panel for requests that may not have been delivered, and a
 * bottom button row. Compact mode drops the header row, targets and results, and moves the state
 * label below the goal. Button enablement reads `allowNew`, `snapshot.busy` keys prefixed with the
 * record id, and `snapshot.storageProblem`.
 */
package cn.elnonia.app.aiassistant.runtimev2

import android.graphics.Typeface
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import cn.elnonia.app.R
import java.util.Date

internal fun RuntimeAssistantView.taskCard(
    record: RuntimeTaskRecord,
    snapshot: RuntimeTaskSnapshot,
    allowNew: Boolean,
    stop: () -> Unit,
    confirm: () -> Unit,
    resume: () -> Unit,
    details: () -> Unit,
    product: (String) -> Unit,
    media: (LinearLayout, String, String, RuntimeTaskMediaRef) -> Unit,
    showGoal: Boolean = true,
    compact: Boolean = false
): LinearLayout {
    // Adds the child at full width and wrapped height, with a top margin in dp that defaults to 8.
    fun addSectionCard(parent: LinearLayout, child: View, marginDp: Int = 8) {
        parent.addView(child, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(marginDp) })
    }

    val card = column().apply {
        setPadding(dp(14), dp(10), dp(14), dp(6))
        background = shape(color(R.color.runtime_card), 20, color(R.color.runtime_border))
    }
    // A null trial id still counts as complete, because `!= true` treats a null `startsWith`
    // result as not a program run.
    val visuallyComplete = record.run?.state == RuntimeState.SUCCEEDED &&
        record.run?.workshopTrialId?.startsWith("program-run:") != true
    // The success colour is checked first in both `when` blocks below, so a succeeded run never
    // shows the warning colour.
    val warning = record.run?.state in setOf(RuntimeState.UNKNOWN, RuntimeState.FAILED) ||
        (record.cancelRequested && !runtimeSettled(record))
    val accent = color(
        when {
            visuallyComplete -> R.color.runtime_success
            warning -> R.color.runtime_warning
            else -> R.color.runtime_accent
        }
    )
    val tint = color(
        when {
            visuallyComplete -> R.color.runtime_success_surface
            warning -> R.color.runtime_warning_surface
            else -> R.color.runtime_soft
        }
    )
    val state = runtimeConsumerState(record)
    // The creation time is formatted with the device's time format, and its label takes the rest
    // of the row width, end-aligned.
    if (!compact) card.addView(row().apply {
        addView(label(state, 12f, accent).apply {
            background = shape(tint, 8)
            setPadding(dp(8), dp(4), dp(8), dp(4))
        })
        addView(label(DateFormat.getTimeFormat(context).format(Date(record.createdMs)), 12f, muted).apply {
            gravity = Gravity.END
        }, LinearLayout.LayoutParams(0, -2, 1f))
    })
    // The goal text falls back from the display message to the run message, then to a fixed title.
    if (showGoal) addSectionCard(card, label(record.displayMessage ?: record.run?.message ?: "AI 任务", if (compact) 14f else 16f).apply {
        this.maxLines = if (compact) 2 else 3
        ellipsize = TextUtils.TruncateAt.END
        setTypeface(null, Typeface.BOLD)
    }, if (compact) 0 else 12)
    if (compact) addSectionCard(card, label(state, 12f, accent), 4)
    if (!compact && record.targetNames.isNotEmpty()) {
        addSectionCard(card, label(record.targetNames.joinToString("、"), 12f, muted))
    }
    addSectionCard(card, label(runtimeConsumerDescription(record), if (compact) 13f else 14f, muted).apply {
        if (compact) {
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
        }
    }, if (compact) 4 else 8)
    // In each result, the summary is skipped when it matches the description so the same text does
    // not show twice.
    if (!compact) record.results.forEach { result ->
        if (result.summary != runtimeConsumerDescription(record)) {
            addSectionCard(card, label(result.summary, 14f))
        }
        result.productAction?.takeUnless { record.readOnlyHistory }?.let { action ->
            val title = if (action == "proxy_import") "选择代理导入文件" else "保存代理导出文件"
            addSectionCard(card, button(title) { product(action) })
        }
        result.rows.take(3).forEach { item ->
            addSectionCard(card, label(item.title + if (item.detail.isBlank()) "" else "\n" + item.detail, 13f, muted))
        }
        // For example, 5 rows show 3 labels plus this note, which reports 2 more items.
        if (result.rows.size > 3) addSectionCard(card, label("还有 ${result.rows.size - 3} 项，点下方查看详情", 12f, muted))
        val sessionId = record.sessionId
        val runId = record.run?.runId
        // Media is only attached when both the session id and the run id are known.
        if (sessionId != null && runId != null) result.media.forEach { ref ->
            media(card, sessionId, runId, ref)
        }
    }
    // Shown only while the run is queued, not read-only and not cancelled.
    record.confirmation.takeIf { it != null && !record.readOnlyHistory && record.run?.state == RuntimeState.QUEUED && !record.cancelRequested }?.let { pending ->
        addSectionCard(card, label(pending.summary))
        pending.targets.forEach { target -> addSectionCard(card, label(target.title + " · " + target.detail, 13f, muted)) }
        addSectionCard(card, button("确认这次操作", primary = true, action = confirm).apply {
            // The button is disabled while this record's confirm key is busy.
            isEnabled = allowNew && "${record.id}:confirm" !in snapshot.busy
        })
    }
    // A request that may not have reached the service yet: let the user check and resend it.
    if (!record.readOnlyHistory && record.run == null && !record.cancelRequested &&
        record.phase in setOf(RuntimePhase.READY, RuntimePhase.PREPARE_UNCONFIRMED, RuntimePhase.SUBMITTING)
    ) {
        // Works in two steps: the first click replaces the panel with an explanation and a resend
        // button.
        val recovery = column()
        recovery.addView(button("检查发送情况", action = {
            recovery.removeAllViews()
            recovery.addView(label("继续发送刚才的要求；如果服务已经收到，会沿用同一次操作。", 13f, muted))
            recovery.addView(button("继续发送", action = resume).apply {
                // Unlike the check button, resend ignores busy keys.
                isEnabled = allowNew && !snapshot.storageProblem
            })
        }).apply {
            // Disabled while any busy key belongs to this record.
            isEnabled = allowNew && !snapshot.storageProblem && snapshot.busy.none { it.startsWith("${record.id}:") }
        })
        addSectionCard(card, recovery)
    }
    card.addView(row().apply {
        // Stop appears only until the run settles, and its label changes to a retry once
        // cancellation was requested.
        if (!runtimeSettled(record)) addView(stopButton(if (record.cancelRequested) "重试停止" else "停止") { stop() }, LinearLayout.LayoutParams(0, -2, 1f).apply { marginEnd = dp(8) })
        addView(button(if (runtimeSettled(record) || record.run?.state == RuntimeState.UNKNOWN) "查看结果" else "查看进展", action = details).apply {
            background = ripple(color(R.color.runtime_card), 12)
        }, LinearLayout.LayoutParams(0, -2, 1f))
    }, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(if (compact) 4 else 12) })
    return card
}
