package cn.elnonia.app.workshop.queue

import android.content.Context
import android.graphics.Color
import android.text.InputFilter
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.workshop.common.WorkshopBusinessErrorText
import cn.elnonia.app.workshop.common.WsConfirmDialog
import cn.elnonia.app.workshop.common.showMissingApps
import cn.elnonia.app.workshop.workflow.WorkflowAppInstallPrecheck
import cn.elnonia.app.workshop.workflow.WorkflowItem
import com.blankj.utilcode.util.ToastUtils
import com.galtator.bean.cvm.CloudVM
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 编排模板库：列出已存的编排模板（一串按顺序执行的工作流），可新建 / 编辑 / 删除，
 * 或选云机后一键下发（下发前做应用安装预检）。
 */
class QueueTemplateDialog(
    context: Context,
    private val workflows: List<WorkflowItem>,
    private val devices: List<CloudVM>,
    private val scope: CoroutineScope,
    private val entry: String,
    private val onDispatched: () -> Unit,
) : QueueSheetDialog(context) {

    /** 本次"运行"选中的云机 padCode。 */
    val runPicked = mutableListOf<String>()

    /** 模板编辑页：失败后是否继续下一个。 */
    var edFailContinue = false

    val wfById: Map<Long, WorkflowItem> = workflows.associateBy { it.workflowId }

    private var created = false

    override fun render() {
        created = true
        showLibrary()
    }

    /** 显示（或回到）模板列表。 */
    fun showLibrary() {
        if (!created) {
            show()
            return
        }
        val box = page("编排模板库")
        box.addView(button("新建编排模板") { showEditor(null) })
        val hint = text("加载中…", 13f, muted).apply { gravity = Gravity.CENTER }
        val listBox = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        box.addView(hint)
        box.addView(listBox)
        val token = token() ?: return
        scope.launch {
            runCatching { loadTemplateLibrary(token, hint, listBox) }.onFailure {
                hint.text = WorkshopBusinessErrorText.withPrefix("加载失败", it)
                hint.setOnClickListener { showLibrary() }
            }
        }
    }

    /** 模板列表中的一行：名称、摘要与 运行 / 编辑 / 删除。 */
    fun templateRow(template: AiChatClient.QueueTemplate): View {
        val actions = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.END
        }
        val run = actionText("运行")
        run.setOnClickListener { onRunClicked(template, run) }
        val edit = actionText("编辑").apply { setOnClickListener { showEditor(template) } }
        val delete = actionText("删除").apply {
            setOnClickListener {
                WsConfirmDialog.Builder(ctx)
                    .title("删除编排模板")
                    .message("确定删除「${template.name}」？")
                    .danger()
                    .positive("删除") { token()?.let { t -> scope.launch { confirmDeleteTemplate(t, template) } } }
                    .negative("取消")
                    .show()
            }
        }
        actions.addView(run)
        actions.addView(edit)
        actions.addView(delete)
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, dp(10), 0, dp(10))
            addView(text(template.name.ifBlank { "未命名编排" }, 15f))
            addView(text(templateSummary(template) + "：" + template.workflowIds.joinToString(" → ") {
                wfById[it]?.name ?: "#$it"
            }, 12f, muted))
            addView(actions)
        }
    }

    private fun actionText(label: String) = TextView(ctx).apply {
        text = label
        textSize = 14f
        setTextColor(Color.parseColor("#2F6BFF"))
        setPadding(dp(14), dp(6), 0, dp(6))
    }

    private fun onRunClicked(template: AiChatClient.QueueTemplate, runButton: TextView) {
        Reporter.fire(REvent.ON_CLICK_CAPSULE_ORCHESTRATION_ACTION("run", template.id, template.workflowIds.size, entry))
        pickDevices(devices, runPicked) { picked ->
            if (picked.isEmpty()) return@pickDevices
            runPicked.clear()
            runPicked.addAll(picked)
            val token = token() ?: return@pickDevices
            runButton.isEnabled = false
            runButton.text = "预检中…"
            scope.launch { runTemplate(template, token, runButton) }
        }
    }

    /**
     * 预检有缺失时弹框说明；有兼容云机时可只在这些云机上运行。返回 true 表示本次运行被拦下。
     */
    fun showRunInstallPrecheckResult(
        template: AiChatClient.QueueTemplate,
        precheck: WorkflowAppInstallPrecheck.Result,
        runButton: TextView,
    ): Boolean {
        if (!precheck.hasMissing) return false
        precheck.showMissingApps(ctx, devices, { "在 $it 台已安装的云机运行" }) { compatible ->
            val token = token() ?: return@showMissingApps
            runButton.isEnabled = false
            runButton.text = "运行中…"
            scope.launch { runInstallPrecheckTemplate(template, compatible, token, runButton) }
        }
        return true
    }

    fun restoreRunButton(runButton: TextView) {
        runButton.isEnabled = true
        runButton.text = "运行"
    }

    /** 把模板下发到 [padCodes]；成功后关闭弹框并通知调用方。 */
    suspend fun runQueueTemplate(
        template: AiChatClient.QueueTemplate,
        padCodes: List<String>,
        token: String,
        runButton: TextView,
    ) {
        runCatching {
            AiChatClient.runQueueTemplate(AiChatConfig.BIZ_BASE_URL, token, template.id, padCodes)
        }.onSuccess { queueId ->
            Reporter.fire(REvent.ON_EVENT_CAPSULE_ORCHESTRATION_RESULT("run", template.id, queueId, true))
            ToastUtils.showShort("已下发到 ${padCodes.size} 台云机")
            dismiss()
            onDispatched()
        }.onFailure {
            trackResult("run", template.id, false, analyticsErrorCode(it))
            ToastUtils.showShort(WorkshopBusinessErrorText.withPrefix("运行失败", it))
            restoreRunButton(runButton)
        }
    }

    fun trackResult(action: String, templateId: Long?, success: Boolean, errorCode: String? = null) {
        Reporter.fire(REvent.ON_EVENT_CAPSULE_ORCHESTRATION_RESULT(action, templateId, null, success, errorCode))
    }

    /** 新建（[existing] 为 null）或编辑模板。 */
    private fun showEditor(existing: AiChatClient.QueueTemplate?) {
        val box = page(if (existing == null) "新建编排模板" else "编辑编排模板")
        edFailContinue = existing?.onStepFailure == "continue"
        var picked: List<Long> = existing?.workflowIds.orEmpty()
        val nameInput = EditText(ctx).apply {
            hint = "模板名称"
            setText(existing?.name.orEmpty())
            filters = arrayOf(InputFilter.LengthFilter(NAME_MAX_LENGTH))
        }
        box.addView(nameInput, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        fun order() = if (picked.isEmpty()) "未选择" else "${picked.size} 个"
        box.addView(row("执行顺序", order()) { value ->
            pickWorkflows("选择模板（按列表顺序执行）", workflows, picked, multi = true) {
                picked = it
                value.text = order()
            }
        })
        box.addView(row("失败处理", failureLabel(edFailContinue)) { value ->
            edFailContinue = !edFailContinue
            value.text = failureLabel(edFailContinue)
        })
        box.addView(button("保存") {
            val name = nameInput.text.toString().trim()
            when {
                name.isEmpty() -> ToastUtils.showShort("请输入模板名称")
                picked.isEmpty() -> ToastUtils.showShort("请至少选择一个模板")
                else -> {
                    val token = token() ?: return@button
                    val action = if (existing == null) "create" else "update"
                    Reporter.fire(
                        REvent.ON_CLICK_CAPSULE_ORCHESTRATION_SAVE(
                            action, existing?.id,
                            picked.joinToString(","),
                            (picked - existing?.workflowIds.orEmpty().toSet()).joinToString(","),
                            (existing?.workflowIds.orEmpty() - picked.toSet()).joinToString(","),
                            existing != null && existing.workflowIds.filter { it in picked } != picked.filter { it in existing.workflowIds },
                            existing != null && existing.name != name,
                            existing?.onStepFailure,
                            if (edFailContinue) "continue" else "stop",
                        )
                    )
                    scope.launch { saveTemplate(existing, token, name, picked, action) }
                }
            }
        })
        box.addView(button("返回", primary = false) { showLibrary() })
    }

    private companion object {
        const val NAME_MAX_LENGTH = 30
    }
}
