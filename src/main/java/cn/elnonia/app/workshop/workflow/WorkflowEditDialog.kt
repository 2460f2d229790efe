/*
 * Builds a bottom-sheet editor in code, then loads a workflow's detail and draft and renders one
 * editable row per step. show() must run first, because it creates the views that reload and
 * render write to. Save collects the name, description and step-name changes, sets saving, and
 * hands off to WorkflowEditDialogSaver. The saver calls back saveStepName,
 * buildSuccessCriteriaSelections, refreshAndVerifyStepNames and trackEditResult. Deleting a step
 * goes through a confirm dialog to DeleteStepCoroutine, which calls refreshAfterDeletion. draft,
 * detail and stepInputs are rewritten on each load and render.
 */
package cn.elnonia.app.workshop.workflow

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.InputFilter
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import cn.elnonia.app.R
import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.workshop.common.WorkshopBusinessErrorText
import cn.elnonia.app.workshop.common.WsConfirmDialog
import cn.elnonia.app.workshop.review.AnchorEdit
import cn.elnonia.app.workshop.review.AnchorEditorView
import cn.elnonia.app.workshop.review.OssGlideUrl
import cn.elnonia.app.workshop.review.OssThumbSigner
import cn.elnonia.app.workshop.review.StepDraft
import cn.elnonia.app.workshop.review.WorkflowDraft
import cn.elnonia.app.workshop.review.WorkflowStepDeleteBlockedReason
import cn.elnonia.app.workshop.review.WorkflowStepDeleteErrorMapper
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.galtator.user.UserManager
import com.google.gson.Gson
import com.tencent.mars.xlog.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 模板编辑弹框：改名称 / 描述、逐步改步骤名、删除步骤，查看关键页，保存后确认可执行。
 *
 * 保存流程在 [WorkflowEditDialogSaver]，删除步骤在 [DeleteStepCoroutine]；
 * 本类负责拉取草稿、渲染以及它们回调的各项操作。
 */
class WorkflowEditDialog(
    private val context: Context,
    private val scope: CoroutineScope,
    val workflowId: Long,
    private val onChangedCallback: () -> Unit,
) {
    /**
     * The saver also uses this dialog: it dismisses it on success, and isShowing guards late
     * coroutine results.
     */
    val dialog = Dialog(context)

    /** 保存进行中；保存流程各失败分支负责清掉。 */
    var saving = false

    /** 关键页编辑结果，按步骤 idx 索引；保存成功上传后清空。 */
    val anchorEdits: MutableMap<Int, AnchorEdit> = LinkedHashMap()

    /**
     * The same instance is passed to WorkflowDraftResolver for both parse and merge.
     */
    private val gson = Gson()
    /**
     * This is the last merged draft, and buildSuccessCriteriaSelections reads it. It is null until
     * the first load succeeds.
     */
    private var draft: WorkflowDraft? = null
    /**
     * Before any load this is null, so detail?.name.orEmpty() is "" and any non-empty name counts
     * as changed on save.
     */
    private var detail: AiChatClient.WorkflowDetail? = null
    /**
     * Keyed by the local step idx and rebuilt on every render. Each entry pairs the StepDraft with
     * its input so onSaveClicked can compare them.
     */
    private val stepInputs = LinkedHashMap<Int, Pair<StepDraft, EditText>>()
    /**
     * These views are assigned in show(). reloadDraft and render touch them, so calling either
     * before show() throws UninitializedPropertyAccessException.
     */
    private lateinit var nameInput: EditText
    private lateinit var descInput: EditText
    private lateinit var stepsBox: LinearLayout
    private lateinit var statusText: TextView
    private lateinit var saveButton: TextView

    /**
     * Rounds to the nearest pixel. For example, at density 1.5, dp(7) = 10.5 + 0.5 = 11.
     */
    private fun dp(v: Int) = (v * context.resources.displayMetrics.density + 0.5f).toInt()

    fun show() {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val ink = context.getColor(R.color.ws_ink)
        nameInput = EditText(context).apply {
            hint = "模板名称"
            // The filter stops typing at NAME_MAX_LENGTH characters, so the name never exceeds 50.
            filters = arrayOf(InputFilter.LengthFilter(NAME_MAX_LENGTH))
        }
        descInput = EditText(context).apply { hint = "描述（选填）" }
        statusText = TextView(context).apply {
            text = "加载中…"
            textSize = 13f
            setTextColor(Color.GRAY)
            setPadding(0, dp(8), 0, dp(8))
        }
        stepsBox = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        saveButton = TextView(context).apply {
            text = "保存并确认可执行"
            textSize = 15f
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setPadding(0, dp(12), 0, dp(12))
            background = GradientDrawable().apply {
                setColor(context.getColor(R.color.ws_capsule_tab_active))
                cornerRadius = dp(22).toFloat()
            }
            setOnClickListener { onSaveClicked() }
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(18), dp(20), dp(20))
            addView(TextView(context).apply {
                text = "编辑模板"
                textSize = 17f
                setTypeface(typeface, Typeface.BOLD)
                setTextColor(ink)
            })
            addView(nameInput)
            addView(descInput)
            addView(statusText)
            addView(stepsBox)
        }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                // The eight values are x/y radius pairs for the top-left, top-right, bottom-right
                // and bottom-left corners. Only the first four are non-zero, so only the top
                // corners are rounded.
                cornerRadii = FloatArray(8) { i -> if (i < 4) dp(16).toFloat() else 0f }
            }
            // Height 0 with weight 1 lets the scroll area take the leftover height, which keeps
            // the save button pinned below it.
            addView(ScrollView(context).apply { addView(content) }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(FrameLayout(context).apply {
                setPadding(dp(20), dp(8), dp(20), dp(16))
                addView(saveButton)
            })
        }
        dialog.setContentView(root)
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The sheet is 85% of the screen height; for example, a 2400 px screen gives 2040 px.
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, (context.resources.displayMetrics.heightPixels * 0.85f).toInt())
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.WsBottomSheetAnim)
        }
        dialog.show()
        // The load starts after show(), so render's isShowing check passes when results arrive.
        reloadDraft()
    }

    fun onChanged() = onChangedCallback()

    // ── 草稿加载 ────────────────────────────────────────────────────────────

    /** 重新拉取草稿并重绘；失败时在状态行提示。 */
    fun reloadDraft() {
        // Without a token the method returns silently and the status line keeps its previous text.
        val token = UserManager.getCurrentUserToken() ?: return
        statusText.text = "加载中…"
        scope.launch {
            runCatching { loadDraft(token) }
                .onSuccess { render(it) }
                .onFailure {
                    Log.w(TAG, "reloadDraft failed: ${it.message}")
                    statusText.text = WorkshopBusinessErrorText.withPrefix("加载失败", it)
                }
        }
    }

    /** 详情 + 录制草稿合并成可编辑草稿；录制草稿拉不到时只用详情。 */
    private suspend fun loadDraft(token: String): WorkflowDraft? {
        // A failure here propagates to reloadDraft's onFailure. A failure fetching the recorded
        // draft is caught and becomes null.
        val d = AiChatClient.fetchWorkflowDetail(AiChatConfig.BIZ_BASE_URL, token, workflowId)
        // A recordingId of zero or less skips the recorded-draft fetch, and merge gets null.
        val recorded = d.recordingId.takeIf { it > 0 }?.let { rid ->
            runCatching { AiChatClient.fetchDraftStatus(AiChatConfig.BIZ_BASE_URL, token, rid) }.getOrNull()
                ?.let { WorkflowDraftResolver.parse(it, gson) }
        }
        val merged = WorkflowDraftResolver.merge(d, recorded, gson)
        // Both fields are assigned only after the fetches and the merge succeed, so a failure
        // keeps the previous detail and draft.
        detail = d
        draft = merged
        return merged
    }

    private fun render(current: WorkflowDraft?) {
        // Coroutines can finish after the dialog closes, and nothing is drawn into a dismissed
        // dialog.
        if (!dialog.isShowing) return
        detail?.let { d ->
            if (nameInput.text.isEmpty()) nameInput.setText(d.name.orEmpty())
            if (descInput.text.isEmpty()) descInput.setText(d.description.orEmpty())
        }
        // Rows and inputs are rebuilt from the fresh draft, so unsaved step-name edits are dropped
        // on every render.
        stepsBox.removeAllViews()
        stepInputs.clear()
        val steps = current?.steps.orEmpty()
        statusText.text = if (steps.isEmpty()) "该模板暂无可编辑步骤" else "共 ${steps.size} 个步骤"
        // Each row captures the current step count, which the delete flow later uses to check that
        // the count dropped.
        steps.forEach { step -> stepsBox.addView(stepRow(step, steps.size)) }
    }

    private fun stepRow(step: StepDraft, stepCount: Int): View {
        val input = EditText(context).apply {
            setText(step.name)
            textSize = 14f
            filters = arrayOf(InputFilter.LengthFilter(STEP_NAME_MAX_LENGTH))
        }
        // The input is registered under the step's local idx, so two steps with the same idx keep
        // only the later input.
        stepInputs[step.idx] = step to input
        val delete = TextView(context).apply {
            text = "删除"
            textSize = 13f
            setTextColor(Color.parseColor("#F54A45"))
            setPadding(dp(10), 0, 0, 0)
            setOnClickListener { onDeleteStepClicked(step, stepCount) }
        }
        val header = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(TextView(context).apply {
                // idx is zero-based and is shown one-based, so idx 0 is labelled "1.".
                text = "${step.idx + 1}."
                textSize = 14f
                setPadding(0, 0, dp(6), 0)
            })
            addView(input, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(delete)
        }
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, dp(6), 0, dp(6))
            addView(header)
        }
        // Key-page steps show their anchor thumbnail (read-only) under the name.
        step.anchor?.let { anchor ->
            val frame = FrameLayout(context)
            // The ROI box is drawn as soon as the row is built. The screenshot bitmap arrives
            // later through loadThumb.
            val editor = AnchorEditorView(context).apply {
                editable = false
                setRoi(anchor.roi)
            }
            val placeholder = TextView(context).apply {
                text = "关键页截图加载中…"
                textSize = 12f
                setTextColor(Color.GRAY)
                gravity = Gravity.CENTER
            }
            frame.addView(editor, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(160)))
            // The placeholder is added after the editor, so it sits on top until the thumb target
            // handles the load.
            frame.addView(placeholder, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(160)))
            row.addView(frame)
            loadThumb(anchor.thumbUrl, editor, placeholder)
        }
        return row
    }

    private fun loadThumb(rawUrl: String?, editor: AnchorEditorView, placeholder: TextView) {
        // A null or blank URL shows the no-screenshot text and makes no request.
        if (rawUrl.isNullOrBlank()) {
            placeholder.text = "暂无关键页截图"
            return
        }
        scope.launch {
            // Presigning runs on the IO dispatcher, and a null result is treated as a load
            // failure.
            val signed = withContext(Dispatchers.IO) { OssThumbSigner.presign(rawUrl) }
            // The dialog may have closed while presigning ran; in that case the row is left
            // untouched.
            if (!dialog.isShowing) return@launch
            if (signed == null) {
                placeholder.text = "截图加载失败"
                return@launch
            }
            // The second argument is the object key extracted from the raw URL, or the raw URL
            // itself when none can be extracted.
            Glide.with(context).asBitmap()
                .load(OssGlideUrl(signed, OssThumbSigner.objectKeyOf(rawUrl) ?: rawUrl))
                .into(ThumbBitmapTarget(editor, placeholder))
        }
    }

    // ── 删除步骤 ────────────────────────────────────────────────────────────

    private fun onDeleteStepClicked(step: StepDraft, stepCount: Int) {
        // Mark-page steps are refused before any other check, with the checkpoint reason.
        if (step.isMarkPage) {
            showDeleteStepBlockedDialog(WorkflowStepDeleteErrorMapper.checkpoint())
            return
        }
        // Deletion needs the server step index, and a step without one only gets an explanation
        // dialog.
        val serverIdx = step.serverStepIdx ?: run {
            showDeleteStepBlockedDialog(
                WorkflowStepDeleteBlockedReason("暂不能删除该步骤", "这个步骤缺少服务端编号，请重新加载后再试。")
            )
            return
        }
        // The click is reported before the confirm dialog, so cancelled deletions are counted too.
        Reporter.fire(REvent.ON_CLICK_CAPSULE_TEMPLATE_EDIT(workflowId, "delete_step", serverIdx, step.type))
        WsConfirmDialog.Builder(context)
            .title("删除步骤 ${step.idx + 1}")
            .message("确定删除「${step.name}」？此操作不可撤销。")
            .danger()
            .positive("删除") {
                // If the token is gone when the user confirms, nothing is deleted and no message
                // is shown.
                val token = UserManager.getCurrentUserToken() ?: return@positive
                // The deletion gets this dialog as a callback target, along with the server index
                // and the step count from the last render.
                scope.launch { DeleteStepCoroutine(token, this@WorkflowEditDialog, serverIdx, step.type, stepCount).run() }
            }
            .negative("取消")
            .show()
    }

    fun showDeleteStepBlockedDialog(reason: WorkflowStepDeleteBlockedReason) {
        // The blocked-reason dialog is only shown while the editor is still open.
        if (!dialog.isShowing) return
        WsConfirmDialog.Builder(context)
            .title(reason.title)
            .message(reason.message)
            .singleButton()
            .positive("知道了")
            .show()
    }

    /** 删除成功后重新拉取；步骤数没减少视为刷新失败。 */
    suspend fun refreshAfterDeletion(token: String, stepCountBefore: Int) {
        // A load failure propagates to the caller, and onChanged is not called.
        val fresh = loadDraft(token)
        render(fresh)
        // With 5 steps before and 5 after, this throws IllegalStateException. A null draft counts
        // as 0 steps. onChanged runs only if the check passes.
        check((fresh?.steps?.size ?: 0) < stepCountBefore) { "步骤数未变化" }
        onChanged()
    }

    // ── 保存 ────────────────────────────────────────────────────────────────

    private fun onSaveClicked() {
        // The saving flag blocks repeated taps until the saver clears it on failure.
        if (saving) return
        val token = UserManager.getCurrentUserToken() ?: run {
            ToastUtils.showShort("登录态失效，请重新登录")
            return
        }
        // The name is trimmed, so a name of only spaces is rejected as empty.
        val newName = nameInput.text.toString().trim()
        if (newName.isEmpty()) {
            ToastUtils.showShort("名称不能为空")
            return
        }
        val newDesc = descInput.text.toString().trim()
        // Each entry is a (serverStepIdx, newName) pair. For example, a step with serverStepIdx 7
        // renamed to a new non-empty name yields (7, newName). Empty, unchanged and
        // server-index-less entries are skipped.
        val stepNameChanges = stepInputs.values.mapNotNull { (step, input) ->
            val name = input.text.toString().trim()
            val serverIdx = step.serverStepIdx
            if (name.isEmpty() || name == step.name || serverIdx == null) null else serverIdx to name
        }
        // saving is set before the coroutine starts. The saver clears it on each failure branch,
        // and leaves it set when it dismisses the dialog on success.
        saving = true
        scope.launch {
            // The name and description are trimmed here before being compared with the loaded
            // detail values.
            WorkflowEditDialogSaver(
                stepNameChanges, this@WorkflowEditDialog, token,
                newName != detail?.name.orEmpty(), newDesc != detail?.description.orEmpty(),
                newName, newDesc,
            ).save()
        }
    }

    /**
     * stepIdx here is the server step index from stepNameChanges, not the local row idx.
     */
    suspend fun saveStepName(token: String, stepIdx: Int, stepName: String) {
        AiChatClient.patchStepName(AiChatConfig.BIZ_BASE_URL, token, workflowId, stepIdx, stepName)
    }

    /**
     * Used for rename and meta failures, with a generic retry text as the fallback.
     */
    fun saveErr(t: Throwable): String = WorkshopBusinessErrorText.message(t, "保存失败，请稍后重试")

    /**
     * Used for the final confirm failure.
     */
    fun confirmErr(t: Throwable): String = WorkshopBusinessErrorText.message(t, "请稍后重试")

    /** 成功标志选择：每个 sourceIdx 只提交一次，与审核页保存时相同。 */
    fun buildSuccessCriteriaSelections(): List<Map<String, Any?>> {
        // The seen set lets only the first step per sourceIdx contribute a selection.
        val seen = HashSet<Int>()
        return draft?.steps.orEmpty().mapNotNull { step ->
            val sc = step.successCriteria
            when {
                // Steps without criteria or with a negative sourceIdx are skipped. seen.add
                // returns false for a repeated sourceIdx, which also skips it.
                sc == null || step.sourceIdx < 0 || !seen.add(step.sourceIdx) -> null
                // A disabled flag wins over any selected text.
                sc.disabledLocal -> mapOf("source_idx" to step.sourceIdx, "disabled" to true)
                // Without a selection, the first candidate's text is sent, or an empty string when
                // there are no candidates.
                sc.selectedText != null -> mapOf("source_idx" to step.sourceIdx, "selected_text" to sc.selectedText)
                else -> mapOf("source_idx" to step.sourceIdx, "selected_text" to (sc.candidates.firstOrNull()?.text ?: ""))
            }
        }
    }

    /** 保存后重新拉取，逐个核对改过的步骤名已生效；不一致时抛异常。 */
    suspend fun refreshAndVerifyStepNames(token: String, changes: List<Pair<Int, String>>) {
        val fresh = loadDraft(token)
        render(fresh)
        // associateBy keeps the last step for each serverStepIdx, and steps without one all share
        // the null key.
        val byServerIdx = fresh?.steps.orEmpty().associateBy { it.serverStepIdx }
        // A renamed step missing from the fresh draft also counts as a mismatch.
        val mismatch = changes.firstOrNull { (idx, name) -> byServerIdx[idx]?.name != name }
        // The first mismatching server index is named in the IllegalStateException message.
        check(mismatch == null) { "步骤 ${mismatch?.first} 名称未生效" }
    }

    /**
     * Maps a failure to the code reported in the result events.
     */
    fun analyticsErrorCode(t: Throwable): String = WorkshopBusinessErrorText.analyticsCode(t)

    /**
     * Every detail parameter defaults to null, so callers pass only the fields that apply to their
     * operation.
     */
    fun trackEditResult(
        operation: String,
        isSuccess: Boolean,
        errorCode: String? = null,
        stepIdx: Int? = null,
        stepType: String? = null,
        stepCountBefore: Int? = null,
        nameChanged: Boolean? = null,
        descChanged: Boolean? = null,
    ) {
        Reporter.fire(
            REvent.ON_EVENT_CAPSULE_TEMPLATE_EDIT_RESULT(
                templateId = workflowId,
                action = operation,
                success = isSuccess,
                errorCode = errorCode,
                stepIdx = stepIdx,
                stepType = stepType,
                stepCountBefore = stepCountBefore,
                nameChanged = nameChanged,
                descriptionChanged = descChanged,
            )
        )
    }

    /**
     * The length caps are enforced only through the input filters in show() and stepRow.
     */
    private companion object {
        const val TAG = "WorkflowEditDialog"
        const val NAME_MAX_LENGTH = 50
        const val STEP_NAME_MAX_LENGTH = 20
    }
}
