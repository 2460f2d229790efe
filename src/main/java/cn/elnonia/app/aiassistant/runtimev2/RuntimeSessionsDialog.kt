/*
 * Shows a dialog for renaming, closing or resetting the current runtime session, or re-reading it,
 * all through owner.sessions. show() builds the views and must run first, because the lateinit
 * views are only assigned there. Every request goes through operation(), which allows one
 * coroutine at a time and locks editing when a result is unknown. apply() copies the returned
 * state into current and pending. render() derives which buttons are enabled from those fields
 * together with busy and uncertain.
 */
package cn.elnonia.app.aiassistant.runtimev2

import android.app.Activity
import android.app.AlertDialog
import android.text.InputFilter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class RuntimeSessionsDialog(
    private val activity: Activity,
    private val owner: RuntimeTaskOwner,
    private val changed: () -> Unit,
) {
    /**
     * While true, operation() ignores new requests, so only one read or change runs at a time.
     */
    private var busy = false
    private var uncertain = false
    private var dialog: AlertDialog? = null
    private lateinit var status: TextView
    private lateinit var title: EditText
    private lateinit var save: Button
    private lateinit var close: Button
    private lateinit var reset: Button
    private lateinit var read: Button
    /**
     * While non-null, render() keeps editing disabled until a read returns a state with no pending
     * change.
     */
    private var pending: RuntimeSessionChange? = null
    private var current: RuntimeHistorySession? = null
    /**
     * Main.immediate lets coroutine bodies update views directly. SupervisorJob stops one failed
     * child from cancelling the other launches.
     */
    private val work = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Truncates to whole pixels; for example, 8 at density 2.75 gives 22.
     */
    private fun dp(value: Int) = (value * activity.resources.displayMetrics.density).toInt()

    private fun text(value: String) = TextView(activity).apply {
        text = value
        textSize = 14f
        setPadding(0, dp(8), 0, dp(8))
    }

    private fun button(value: String, action: () -> Unit) = RuntimeAssistantStyle(activity).button(value) { action() }.apply {
        layoutParams = LinearLayout.LayoutParams(-1, -2).apply { topMargin = RuntimeAssistantStyle(activity).dp(8) }
    }

    /**
     * Reaching this means a state arrived from the server, so uncertain is cleared. The title
     * field is overwritten, which drops any unsaved typing.
     */
    private fun apply(value: RuntimeSessionControlState) {
        current = value.current
        pending = value.pending
        uncertain = false
        title.setText(value.current?.title.orEmpty())
        status.text = when {
            value.pending != null -> "上次的修改还没确认，点“刷新”检查结果。"
            value.recovered -> "对话已更新，之前的操作记录仍然保留。"
            value.current == null -> "还没有开始对话，发一条消息就可以。"
            else -> "当前：${value.current?.title ?: "未命名对话"}"
        }
        if (value.recovered) changed()
    }

    private fun render() {
        // Refresh is left out of the uncertain and pending checks so that it can clear them.
        val active = !busy && !uncertain && pending == null && current != null && owner.current() && RuntimeTaskOwner.newTasksEnabled()
        title.isEnabled = active
        save.isEnabled = active
        close.isEnabled = active
        reset.isEnabled = active
        read.isEnabled = !busy && owner.current()
    }

    private fun operation(action: suspend () -> Unit) {
        if (busy || !owner.current()) return
        busy = true
        render()
        work.launch {
            try {
                action()
            } catch (e: CancellationException) {
                // Rethrown so that cancellation from dismiss() is not reported as an unknown
                // result.
                throw e
            } catch (_: Exception) {
                // The outcome is unknown, so edits stay locked until a refresh succeeds.
                if (owner.current()) {
                    status.text = "暂时没确认修改结果，稍后可以刷新。需要停止操作时，请回到对应的操作卡。"
                    uncertain = true
                }
            } finally {
                busy = false
                // If the owner is no longer current, the dialog closes instead of re-rendering.
                if (!owner.current()) dismiss() else render()
            }
        }
    }

    fun show(): AlertDialog {
        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), 0, dp(20), dp(16))
        }
        root.addView(text("开始新对话不会停止云机上的操作。需要停止时，请在对应操作旁点“停止”。"))
        status = text("正在读取对话…")
        status.accessibilityLiveRegion = android.view.View.ACCESSIBILITY_LIVE_REGION_POLITE
        root.addView(status)
        root.addView(text("对话名称"))
        title = EditText(activity).apply {
            // Turns off the framework's saving and restoring of this field's text, so it only
            // shows what apply() set.
            isSaveEnabled = false
            isSingleLine = true
            filters = arrayOf(InputFilter.LengthFilter(200))
            contentDescription = "对话名称"
            importantForAutofill = android.view.View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }
        root.addView(title)
        save = button("保存名称") {
            val session = current ?: return@button
            val name = title.text.toString().trim()
            // The name is trimmed, and a blank name shows an inline error without sending a
            // request.
            if (name.isBlank()) title.error = "请填写对话名称" else change(RuntimeSessionChange(session.id, "rename", name))
        }
        root.addView(save)
        close = button("结束这段对话") { confirm("close") }
        root.addView(close)
        reset = button("新对话") { confirm("reset") }
        root.addView(reset)
        read = button("刷新") { operation { apply(owner.sessions.read()) } }
        root.addView(read)
        RuntimeAssistantStyle(activity).prepare(root)
        dialog = RuntimeAssistantStyle(activity).dialog().setTitle("当前对话").setView(ScrollView(activity).apply { addView(root) }).setNegativeButton("返回", null).create()
        // Closing through the "返回" button also cancels outstanding work.
        dialog!!.setOnDismissListener { work.cancel() }
        dialog!!.show()
        // FLAG_SECURE blocks screenshots and keeps the window content out of non-secure displays.
        dialog!!.window?.addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE)
        // The first read starts only after the views exist, because apply() writes to them.
        operation { apply(owner.sessions.read()) }
        return dialog!!
    }

    private fun confirm(action: String) {
        val session = current ?: return
        RuntimeAssistantStyle(activity).dialog().setTitle(if (action == "reset") "新对话" else "结束这段对话").setMessage("${if (action == "reset") "开始一段新对话，之前的内容会保留在最近对话中。" else "结束这段对话，内容会保留在最近对话中。"}\n云机上的操作会继续。需要停止时，请在操作旁点“停止”。").setNegativeButton("返回", null).setPositiveButton("确认") { _, _ -> change(RuntimeSessionChange(session.id, action)) }.show().window?.addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE)
    }

    /**
     * pending is set before the request. If it throws, apply() never runs, so edits stay locked
     * until a refresh succeeds.
     */
    private fun change(input: RuntimeSessionChange) = operation {
        pending = input
        apply(owner.sessions.change(input))
        status.text = when (input.action) {
            "rename" -> "对话名称已更新。"
            "reset" -> "新对话已开始，之前的操作仍可查看。"
            else -> "这段对话已结束，云机上的操作会继续。"
        }
        // The caller is notified after each successful change. apply() has already notified it if
        // the state was recovered.
        changed()
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
        // Once cancelled, the scope accepts no new coroutines, so later operation() calls do
        // nothing.
        work.cancel()
    }
}
