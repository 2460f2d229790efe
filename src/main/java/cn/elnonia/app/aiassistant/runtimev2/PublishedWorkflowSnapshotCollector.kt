/*
 * Renders each RuntimePublishedWorkflowSnapshot onto the dialog's views and sets their visibility
 * and enabled state from busy, pending, prepared and definition. Candidate buttons and parameter
 * fields are rebuilt only when the snapshot carries a different matches or definition object. The
 * dialog's lastMatches, lastDefinition, candidateButtons, params and shownStart fields carry that
 * state between emits. Everything else is recomputed on every emit. The dialog is dismissed when
 * its owner stops being current, when workshop is off, or when a new started id arrives.
 */
package cn.elnonia.app.aiassistant.runtimev2

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import kotlinx.coroutines.flow.FlowCollector

internal class PublishedWorkflowSnapshotCollector(
    private val dialog: RuntimePublishedWorkflowDialog,
    private val created: AlertDialog,
    private val setup: Button,
    private val match: Button,
    private val status: TextView,
    private val coverage: TextView,
    private val results: LinearLayout,
    private val detail: LinearLayout,
    private val parameterViews: LinearLayout,
    private val prepare: Button,
    private val confirm: Button,
    private val reset: Button,
    private val schedule: Button,
    private val start: Button,
    private val title: TextView,
    private val summary: TextView
) : FlowCollector<RuntimePublishedWorkflowSnapshot> {
    override suspend fun emit(snapshot: RuntimePublishedWorkflowSnapshot) {
        // When either check fails, the emit touches no view and only dismisses the dialog in the
        // else branch.
        if (this.dialog.owner.current() && RuntimeTaskOwner.workshopEnabled()) {
            this.setup.isEnabled = !snapshot.busy && !snapshot.targets.isEmpty()

            if (snapshot.session == null) {
                this.setup.visibility = View.VISIBLE
            } else {
                this.setup.visibility = View.GONE
            }
            this.match.isEnabled = !snapshot.busy && !snapshot.message.isBlank()
            this.match.text = if (snapshot.busy) "正在查找…" else "查找快捷操作"
            // Status priority is error, then notice, then the busy hint; an idle snapshot with
            // neither clears the text.
            val text: String = snapshot.error
                ?: snapshot.notice
                ?: if (snapshot.busy) {
                    "正在处理，可随时返回快捷操作"
                } else {
                    ""
                }
            this.status.text = text
            val matches = snapshot.matches

            val str: String?
            if (matches != null) {
                val hint = matches.unmatchedHint
                // Example: catalogSize 12, catalogMore false and a null hint give just "本次检查 12
                // 项快捷操作。"; the hint, when present, goes on a new line.
                str = "本次检查 " + matches.catalogSize + " 项快捷操作。" +
                    (if (matches.catalogMore) "还有更多，可以换个描述继续查找。" else "") +
                    (if (hint != null) "\n" + hint else "")
            } else {
                str = null
            }
            this.coverage.text = str ?: ""

            // The comparison is by identity, so an equal but new matches object still rebuilds,
            // while the same instance keeps its existing buttons.
            if (this.dialog.lastMatches !== snapshot.matches) {
                this.dialog.lastMatches = snapshot.matches
                this.results.removeAllViews()
                this.dialog.candidateButtons.clear()

                // Each button captures its own candidate and sends model.select through
                // dialog.action.
                snapshot.matches?.candidates?.forEach { candidate ->
                    val button = this.dialog.button(candidate.title + "\n" + candidate.reason) {
                        this.dialog.action { this.dialog.model.select(candidate) }
                    }
                    this.dialog.candidateButtons.add(button)
                    this.results.addView(button)
                }
            }

            // Enabled state is reapplied on every emit because buttons are created only when the
            // matches change.
            for (button: Button in this.dialog.candidateButtons) {
                button.isEnabled = !snapshot.busy
            }

            // Targets can be changed only while idle and before any preparation is pending or
            // prepared.
            for (checkBox: CheckBox in this.dialog.targetChecks) {
                checkBox.isEnabled = !snapshot.busy && snapshot.pending == null && snapshot.prepared == null
            }

            if (snapshot.definition != null) {
                this.detail.visibility = View.VISIBLE
            } else {
                this.detail.visibility = View.GONE
            }

            // Same identity rule as matches: params and the field views are swapped only when a
            // new definition object arrives, so typed values survive other snapshots.
            if (this.dialog.lastDefinition !== snapshot.definition) {
                this.dialog.lastDefinition = snapshot.definition

                // Old fields are blanked, then params and the container are emptied, so params
                // holds fields for the current definition only.
                for (edit: EditText in this.dialog.params.values) {
                    edit.setText("")
                }

                this.dialog.params.clear()
                this.parameterViews.removeAllViews()
                val definition = snapshot.definition

                if (definition != null) {
                    this.title.text = definition.title + " · " + definition.nodeCount + " 个步骤"
                    val sb = StringBuilder()
                    sb.append(definition.summary)

                    val stepsText: String
                    if (!definition.steps.isEmpty()) {
                        val steps = StringBuilder("\n操作步骤：\n")

                        val stepList = definition.steps

                        val destination = ArrayList<String>(stepList.size)

                        // Example: index 0, label "Open", kind "tap" gives "1. Open · 点击". Any
                        // kind not listed falls to the image-check label.
                        for ((index, step) in stepList.withIndex()) {
                            val builder = StringBuilder()

                            builder.append(index + 1)
                            builder.append(". ")
                            builder.append(step.label)
                            builder.append(" · ")

                            val label = when (step.kind) {
                                "wait_text" -> "检查文字"
                                "long_press" -> "长按"
                                "tap" -> "点击"
                                "wait" -> "等待"
                                "swipe" -> "滑动"
                                "assert_text" -> "等待文字出现，未出现则失败"
                                "restart_app" -> "重启目标应用"
                                "input_text" -> "输入内容"
                                else -> "检查图像"
                            }

                            builder.append(label)
                            destination.add(builder.toString())
                        }
                        steps.append(destination.joinToString("\n"))
                        stepsText = steps.toString()
                    } else {
                        stepsText = ""
                    }
                    // With no steps, the summary is the definition summary alone.
                    this.summary.text = sb.append(stepsText).toString()

                    // Each parameter gets a label and an edit field stored in params under its
                    // key; the prepare action reads that key back.
                    for ((key, name) in definition.parameters) {
                        this.parameterViews.addView(this.dialog.text(name))

                        val edit = this.dialog.edit(4096, true)
                        edit.contentDescription = name
                        this.dialog.params[key] = edit

                        this.dialog.changed(edit) {
                            this.dialog.model.parametersEdited()
                        }

                        this.parameterViews.addView(edit)
                    }
                }
            }

            // This is the same lock the target checkboxes use: busy, pending or prepared.
            val locked = snapshot.busy || snapshot.pending != null || snapshot.prepared != null

            for (edit: EditText in this.dialog.params.values) {
                edit.isEnabled = !locked
            }

            // Button positions map to 1, 5 and 15 minutes, so timeButtons may hold at most three
            // entries. Selection mirrors dialog.minutes.
            for ((index, state) in this.dialog.timeButtons.withIndex()) {
                val timeMinute = listOf(1, 5, 15)[index]

                state.isEnabled = !locked
                state.isSelected = this.dialog.minutes == timeMinute
            }

            // Prepare and reset have opposite visibility: prepare shows before any preparation,
            // reset shows after.
            if (snapshot.pending == null && snapshot.prepared == null) {
                this.prepare.visibility = View.VISIBLE
            } else {
                this.prepare.visibility = View.GONE
            }

            this.prepare.isEnabled = !snapshot.busy && snapshot.definition != null && !snapshot.targets.isEmpty()

            if (snapshot.pending != null) {
                this.confirm.visibility = View.VISIBLE
            } else {
                this.confirm.visibility = View.GONE
            }

            this.confirm.isEnabled = !snapshot.busy

            if (snapshot.pending == null && snapshot.prepared == null) {
                this.reset.visibility = View.GONE
            } else {
                this.reset.visibility = View.VISIBLE
            }

            this.reset.isEnabled = !snapshot.busy

            if (snapshot.prepared?.scheduleSource != null) {
                this.schedule.visibility = View.VISIBLE
            } else {
                this.schedule.visibility = View.GONE
            }

            val scheduleReady = !snapshot.busy && snapshot.prepared?.scheduleSource != null

            // Scheduling also needs newTasksEnabled, even when a schedule source exists.
            this.schedule.isEnabled = scheduleReady && RuntimeTaskOwner.newTasksEnabled()

            if (snapshot.prepared != null) {
                this.start.visibility = View.VISIBLE
            } else {
                this.start.visibility = View.GONE
            }

            val button = this.start

            val workflowStart = snapshot.prepared?.start
            // The deadline is checked only when a snapshot is emitted, so an expired start stays
            // enabled until the next emit.
            val startEnabled = !snapshot.busy && workflowStart != null &&
                workflowStart.deadlineMs > System.currentTimeMillis()

            button.isEnabled = startEnabled

            val startedId = snapshot.startedId
            // shownStart makes onStarted fire once per started id before the dialog is dismissed.
            if (startedId != null && this.dialog.shownStart != startedId) {
                this.dialog.shownStart = startedId
                this.dialog.onStarted.invoke()
                this.created.dismiss()
            }
        } else {
            this.created.dismiss()
        }
    }
}
