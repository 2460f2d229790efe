/*
 * Collects default values for template parameters in a form built in code. onCreate reads the
 * workflow id and the schema JSON that start put in the intent. buildContent adds one field, keyed
 * by parameter name, for each parameter the policy flags. onSave turns each field's text into a
 * typed default, then sends the whole schema with the new defaults on a worker thread. The saving
 * flag guards against a second submit. Every way out goes through leave to the workflow list.
 */
package cn.elnonia.app.workshop.params

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig
import cn.elnonia.app.workshop.common.WorkshopBusinessErrorText
import cn.elnonia.app.workshop.review.ParamSchema
import cn.elnonia.app.workshop.workflow.WorkflowListActivity
import com.galtator.user.UserManager
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking

/**
 * 模板参数配置页：保存模板后，需要用户填写的参数（敏感、非自动抽取或没有可用默认值）
 * 在这里填默认值，提交后回到工作台。
 */
class ParamsConfigActivity : Activity() {

    /**
     * 0 stands for a missing extra and makes onCreate leave at once.
     */
    private var workflowId = 0L
    private var schema: List<ParamSchema> = emptyList()
    /**
     * Only the parameters flagged by the policy get an entry here. onSave passes every other
     * parameter through unchanged.
     */
    private val inputs = LinkedHashMap<String, EditText>()
    /**
     * Set when a request starts and cleared only on failure, so taps during a request, or after it
     * succeeds, do nothing.
     */
    private var saving = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        workflowId = intent.getLongExtra(EXTRA_WORKFLOW_ID, 0L)
        // A missing extra parses as an empty array. Malformed JSON, or a parse that yields null,
        // falls back to an empty list.
        schema = runCatching {
            Gson().fromJson(intent.getStringExtra(EXTRA_PARAMS_SCHEMA) ?: "[]", Array<ParamSchema>::class.java).toList()
        }.getOrElse { emptyList() }
        // Without a positive id and at least one parameter there is nothing to edit. The activity
        // goes to the workflow list, and the return stops the form from being built on an activity
        // that is finishing.
        if (workflowId <= 0L || schema.isEmpty()) {
            leave()
            return
        }
        setContentView(buildContent())
    }

    private fun dp(v: Int) = (v * resources.displayMetrics.density + 0.5f).toInt()

    private fun buildContent(): ViewGroup {
        val list = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(16), dp(20), dp(16))
        }
        list.addView(TextView(this).apply {
            text = "配置模板参数"
            textSize = 18f
            setTypeface(typeface, Typeface.BOLD)
        })
        list.addView(TextView(this).apply {
            text = "以下参数需要你确认后，模板才能直接执行"
            textSize = 13f
            setTextColor(Color.GRAY)
            setPadding(0, dp(4), 0, dp(12))
        })
        // Only the parameters the policy flags are asked for; the rest keep their defaults.
        schema.filter { ParamsConfigPolicy.requiresUserConfiguration(listOf(it)) }.forEach { p ->
            list.addView(TextView(this).apply {
                // The label falls back to the parameter name, and required parameters get a
                // trailing star.
                text = (p.label ?: p.name) + if (p.required) " *" else ""
                textSize = 15f
                setPadding(0, dp(10), 0, 0)
            })
            p.description?.takeIf { it.isNotBlank() }?.let {
                list.addView(TextView(this).apply {
                    text = it
                    textSize = 12f
                    setTextColor(Color.GRAY)
                })
            }
            val input = EditText(this).apply {
                // A whole-number Double is shown without its fraction, so 3.0 shows as "3" and 2.5
                // stays "2.5". A null default leaves the field empty.
                setText(p.default?.let { d -> if (d is Double && d % 1.0 == 0.0) d.toLong().toString() else d.toString() }.orEmpty())
                // Options only become the hint, for example "a / b". They do not limit what can be
                // typed.
                hint = p.options?.joinToString(" / ") ?: "请输入"
                // The PII check comes first, so a sensitive number parameter gets masked text
                // input, not the number keyboard.
                inputType = when {
                    p.isPii -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    p.type in NUMBER_TYPES -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
                    else -> InputType.TYPE_CLASS_TEXT
                }
            }
            inputs[p.name] = input
            list.addView(input)
        }
        val actions = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.END
            setPadding(0, dp(20), 0, 0)
            addView(TextView(this@ParamsConfigActivity).apply {
                text = "稍后配置"
                textSize = 15f
                setPadding(dp(16), dp(10), dp(16), dp(10))
                setOnClickListener { leave() }
            })
            addView(TextView(this@ParamsConfigActivity).apply {
                text = "保存"
                textSize = 15f
                setTextColor(Color.parseColor("#2F6BFF"))
                setPadding(dp(16), dp(10), dp(16), dp(10))
                setOnClickListener { onSave(this) }
            })
        }
        list.addView(actions)
        return ScrollView(this).apply { addView(list) }
    }

    private fun onSave(button: TextView) {
        if (saving) return
        // A bare return inside this inline map leaves onSave itself. The first invalid field shows
        // a toast and cancels the whole save, and nothing is sent.
        val updated = schema.map { p ->
            val input = inputs[p.name] ?: return@map p
            val text = ParamsConfigPolicy.normalizeTextDefault(input.text)
            // A null from normalizeTextDefault counts as no value. That blocks required
            // parameters, and an optional one is saved with a null default.
            if (text == null && p.required) {
                Toast.makeText(this, "请填写「${p.label ?: p.name}」", Toast.LENGTH_SHORT).show()
                return
            }
            val value: Any? = when {
                text == null -> null
                // Long is tried first, so "12" stays a whole number, "1.5" becomes a Double and
                // "abc" stops the save.
                p.type in NUMBER_TYPES -> text.toLongOrNull() ?: text.toDoubleOrNull() ?: run {
                    Toast.makeText(this, "「${p.label ?: p.name}」需要填数字", Toast.LENGTH_SHORT).show()
                    return
                }
                // Only "true" in any case, "是" or "1" give true; any other text gives false.
                p.type == "boolean" || p.type == "bool" -> text.equals("true", true) || text == "是" || text == "1"
                else -> text
            }
            p.copy(default = value)
        }
        // The token is checked before saving is set, so a missing login leaves the button usable.
        val token = UserManager.getCurrentUserToken()
        if (token.isNullOrBlank()) {
            Toast.makeText(this, "登录态失效，请重新登录", Toast.LENGTH_SHORT).show()
            return
        }
        saving = true
        button.isEnabled = false
        // runBlocking on a plain thread waits for the suspend call off the UI thread. Success or
        // failure is captured and then handled on the UI thread.
        Thread({
            val result = runCatching {
                runBlocking { AiChatClient.patchWorkflowParams(AiChatConfig.BIZ_BASE_URL, token, workflowId, updated) }
            }
            runOnUiThread {
                // If the page is already closing, the result is dropped and no toast is shown.
                if (isFinishing || isDestroyed) return@runOnUiThread
                result.fold(
                    onSuccess = {
                        Toast.makeText(this, "参数已保存", Toast.LENGTH_SHORT).show()
                        leave()
                    },
                    onFailure = { t ->
                        saving = false
                        button.isEnabled = true
                        Toast.makeText(this, WorkshopBusinessErrorText.withPrefix("保存失败", t), Toast.LENGTH_LONG).show()
                    },
                )
            }
        }, "ParamsConfigSave").start()
    }

    /**
     * Used by save, by "later" and by bad extras alike: it opens the workflow list and then
     * finishes this page.
     */
    private fun leave() {
        WorkflowListActivity.start(this)
        finish()
    }

    companion object {
        private const val EXTRA_WORKFLOW_ID = "workflow_id"
        private const val EXTRA_PARAMS_SCHEMA = "params_schema"
        private val NUMBER_TYPES = setOf("int", "integer", "number", "float", "double")

        fun start(context: Context, workflowId: Long, paramsSchemaJson: String) {
            val intent = Intent(context, ParamsConfigActivity::class.java)
                .putExtra(EXTRA_WORKFLOW_ID, workflowId)
                .putExtra(EXTRA_PARAMS_SCHEMA, paramsSchemaJson)
            // Starting an activity from a context that is not an Activity needs a new task.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
