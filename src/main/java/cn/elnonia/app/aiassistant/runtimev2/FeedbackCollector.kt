/*
 * Renders each feedback snapshot into the task screen's widgets, or closes the feedback view once
 * the owner is no longer current. The text shows the saved rating and reason, and the buttons
 * switch between an edit set and a single confirm button while a pending value awaits
 * confirmation.
 */
package cn.elnonia.app.aiassistant.runtimev2

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import kotlinx.coroutines.flow.FlowCollector

class FeedbackCollector(
    private val bound: RuntimeTaskOwner,
    private val activity: RuntimeTasksActivity,
    private val current: TextView,
    private val status: TextView,
    private val reason: EditText,
    private val read: Button,
    private val like: Button,
    private val dislike: Button,
    private val clear: Button,
    private val confirm: Button,
) : FlowCollector<RuntimeFeedbackSnapshot> {
    override suspend fun emit(snapshot: RuntimeFeedbackSnapshot) {
        // Checked first on every emission so a stale owner never updates views.
        if (!bound.current()) {
            activity.closeTaskFeedback()
            return
        }
        val saved = snapshot.saved
        val pending = snapshot.pending
        val awaiting = pending != null
        // Editing needs a loaded, non-busy snapshot with nothing pending and a version below 100;
        // for example, version 100 disables like, dislike and reason.
        val editable = !snapshot.busy && saved != null && !awaiting && saved.version < 100
        val currentText = if (saved == null) {
            "尚未读取当前评价"
        } else {
            (if (awaiting) "上次读取评价：" else "当前评价：") + when (saved.type) {
                "like" -> "满意"
                "dislike" -> "不满意"
                else -> "未评价"
            } + (saved.reason?.let { " · $it" } ?: "")
        }
        val statusText = snapshot.error ?: snapshot.notice ?: if (snapshot.busy) {
            "正在确认评价…"
        } else {
            ""
        }
        current.text = currentText
        status.text = statusText
        reason.isVisible = !awaiting
        reason.isEnabled = editable
        read.isEnabled = !snapshot.busy
        like.isEnabled = editable
        dislike.isEnabled = editable
        // Clearing is allowed only when a rating type is already saved.
        clear.isEnabled = editable && saved?.type != null
        like.isVisible = !awaiting
        dislike.isVisible = !awaiting
        clear.isVisible = !awaiting
        confirm.isVisible = awaiting
        confirm.isEnabled = !snapshot.busy
    }
}
