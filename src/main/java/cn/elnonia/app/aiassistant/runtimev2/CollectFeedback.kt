/*
 * Binds the feedback model's state flow to the task screen's widgets by collecting it with a
 * FeedbackCollector, so every emitted snapshot re-renders the views. The call suspends for as long
 * as that collection keeps running.
 */
package cn.elnonia.app.aiassistant.runtimev2

import android.widget.Button
import android.widget.EditText
import android.widget.TextView

suspend fun collectFeedback(
    model: RuntimeTaskFeedbackModel,
    bound: RuntimeTaskOwner,
    activity: RuntimeTasksActivity,
    current: TextView,
    status: TextView,
    reason: EditText,
    read: Button,
    like: Button,
    dislike: Button,
    clear: Button,
    confirm: Button,
) {
    model.state.collect(
        FeedbackCollector(
            bound = bound,
            activity = activity,
            current = current,
            status = status,
            reason = reason,
            read = read,
            like = like,
            dislike = dislike,
            clear = clear,
            confirm = confirm,
        )
    )
}
