/*
 * A help screen for the current runtime task owner that checks cloud device connections and pages
 * through reported model usage. onCreate builds a scrolling column of labels and buttons, then
 * casts the owner's api to two interfaces to create a usage model and a diagnostics model, both
 * gated on owner.current(). onStart activates the models and renders their state flows into the
 * views, while onStop cancels that rendering and deactivates them. Button actions run through
 * work, which turns failures other than cancellation into a notice.
 */
package cn.elnonia.app.aiassistant.runtimev2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import cn.elnonia.app.R
import cn.elnonia.app.aiassistant.AiDeviceCache
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RuntimeAssistantHelpActivity : Activity() {
    companion object {
        fun open(context: Context) {
            // The screen opens only while RuntimeTaskOwner.enabled() holds; NEW_TASK is required
            // when the context passed in is not an Activity.
            if (RuntimeTaskOwner.enabled()) {
                context.startActivity(
                    Intent(context, RuntimeAssistantHelpActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
    }

    /**
     * SupervisorJob keeps one failed child from cancelling its siblings, and Main.immediate lets
     * UI updates run without redispatch when already on the main thread; the whole scope is
     * cancelled in onDestroy.
     */
    private val ui = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private lateinit var owner: RuntimeTaskOwner
    private lateinit var usage: RuntimeModelUsageModel
    private lateinit var read: Button
    private lateinit var older: Button
    private lateinit var usageRows: TextView
    private lateinit var notice: TextView
    private lateinit var connectionRows: TextView
    private lateinit var diagnostics: RuntimeDiagnosticsModel
    private var observer: Job? = null
    private val style: RuntimeAssistantStyle by lazy { RuntimeAssistantStyle(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If obtain throws, the activity finishes before any view or model exists, so the lateinit
        // models stay unset and onStart and onStop test isInitialized.
        owner = runCatching { RuntimeTaskOwner.obtain() }.getOrElse {
            finish()
            return
        }
        // FLAG_SECURE keeps this screen out of screenshots and non-secure displays.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        window.statusBarColor = style.color(R.color.runtime_sheet)
        window.navigationBarColor = style.color(R.color.runtime_sheet)
        val dark = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
            Configuration.UI_MODE_NIGHT_YES
        // Light bar flags are set only in light mode, so bar icons turn dark on the light sheet
        // colour.
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = if (dark) 0 else View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        val page = column().apply {
            setPadding(style.dp(20), style.dp(12), style.dp(20), style.dp(24))
            setBackgroundColor(style.color(R.color.runtime_sheet))
        }
        page.addView(button("返回助手") { finish() })
        page.addView(label("帮助与使用记录").apply {
            textSize = 22f
            setTypeface(null, Typeface.BOLD)
        })
        page.addView(label("操作时你仍可手动使用云机。收起助手不会停止操作，需要停止时请在对应操作旁点“停止”。"))
        notice = label("")
        notice.accessibilityLiveRegion = View.ACCESSIBILITY_LIVE_REGION_POLITE
        page.addView(notice)
        page.addView(button("检查云机连接") {
            work {
                val devices = withContext(Dispatchers.IO) { AiDeviceCache.getDevices(true) }
                // Owner is checked again after the IO wait, since it may have stopped being
                // current meanwhile.
                if (owner.current()) {
                    // Pads from all devices are flattened, deduplicated by equipmentId with the
                    // first kept, limited to positive IDs and at most 32, and any pad whose
                    // RuntimeCreateTarget constructor throws is skipped.
                    val targets = devices.flatMap { it.userPads }
                        .distinctBy { it.equipmentId }
                        .filter { it.equipmentId > 0 }
                        .take(32)
                        .mapNotNull { pad -> runCatching { RuntimeCreateTarget(pad.equipmentId.toString(), pad.padCode.orEmpty()) }.getOrNull() }
                    if (targets.isEmpty()) notice.text = "没有可检查的云机。"
                    else {
                        // Results are not read here; they arrive through diagnostics.state,
                        // collected in onStart.
                        diagnostics.select(targets)
                        diagnostics.check()
                    }
                }
            }
        })
        connectionRows = label("")
        page.addView(connectionRows)
        page.addView(label("AI 使用记录").apply {
            textSize = 18f
            setTypeface(null, Typeface.BOLD)
        })
        page.addView(label("这里显示已上报的模型调用量，不代表实际扣费。尚未确认的用量会保留为未知。"))
        page.addView(button("选择时间范围") {
            style.dialog().setTitle("查看多久的记录？")
                .setItems(arrayOf("最近24小时", "最近7天", "最近30天")) { _, which ->
                    usage.selectDays(listOf(1, 7, 30)[which])
                    work { usage.read() }
                }
                .setNegativeButton("返回", null)
                .show()
        })
        read = button("刷新使用记录") { work { usage.read() } }
        page.addView(read)
        usageRows = label("")
        page.addView(usageRows)
        older = button("更早的记录") { work { usage.older() } }
        page.addView(older)
        val scroll = ScrollView(this)
        scroll.addView(page)
        setContentView(scroll)
        // Both casts need owner.api to implement RuntimeModelUsageApi and RuntimeDiagnosticsApi.
        val readAccess = owner.api as RuntimeModelUsageApi
        val diagnosticsAccess = owner.api as RuntimeDiagnosticsApi
        // The models get a currency check rather than the owner itself.
        usage = RuntimeModelUsageModel(readAccess) { owner.current() }
        diagnostics = RuntimeDiagnosticsModel(diagnosticsAccess) { owner.current() }
    }

    override fun onStart() {
        super.onStart()
        if (!this::usage.isInitialized) return
        usage.activate()
        diagnostics.activate()
        // Both collectors and the polling loop are children of this one job, so cancelling
        // observer in onStop stops all three.
        observer = ui.launch {
            launch {
                usage.state.collect { snapshot ->
                    if (!owner.current()) finish() else {
                        read.isEnabled = !snapshot.busy
                        // Older records can be requested only when idle and the page has a
                        // nextCursor.
                        older.isEnabled = !snapshot.busy && snapshot.page?.nextCursor != null
                        notice.text = snapshot.error.orEmpty()
                        val page = snapshot.page
                        // No page yet shows nothing and an empty page shows a message; otherwise
                        // entries are split by blank lines, each timestamp converted by
                        // usageMicros then divided by 1000 into milliseconds for Date and shown as
                        // MM-dd HH:mm.
                        usageRows.text = when {
                            page == null -> ""
                            page.items.isEmpty() -> "这个时间范围还没有记录。"
                            else -> page.items.joinToString("\n\n") { item ->
                                val entry = "${SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(usageMicros(item.position.startedAt) / 1000))} · ${when (item.profile) {
                                    "plan" -> "理解要求"
                                    "ui" -> "查看画面"
                                    "naming" -> "整理步骤"
                                    else -> "快捷操作"
                                }}"
                                // Only items whose usageState is "reported" show a token count.
                                val usageText = if (item.usageState == "reported") "已上报 ${item.totalTokens} Token" else "用量还未确认"
                                "$entry\n$usageText"
                            }
                        }
                    }
                }
            }
            launch {
                diagnostics.state.collect { snapshot ->
                    if (!owner.current()) finish() else {
                        // A null error leaves the notice as is, while the usage collector clears
                        // it with an empty string.
                        snapshot.error?.let { notice.text = it }
                        // A missing page or item list renders as empty text.
                        connectionRows.text = snapshot.page?.items?.joinToString("\n") { item ->
                            "云机 ${item.equipment} · ${when (item.state) {
                                RuntimeDiagnosticState.FRESH_HELLO -> "连接正常"
                                RuntimeDiagnosticState.STALE_HELLO -> "最近没有收到连接回报"
                                RuntimeDiagnosticState.NO_HELLO -> "尚未连接助手"
                                else -> "连接信息需要检查"
                            }}"
                        }.orEmpty()
                    }
                }
            }
            // Close the screen once this task owner is no longer current.
            while (isActive) {
                // Polling catches an owner change even while neither state flow emits.
                delay(500L)
                if (!owner.current()) {
                    finish()
                    break
                }
            }
        }
    }

    override fun onStop() {
        // The renderers are cancelled before the models are deactivated, so no late snapshot is
        // drawn.
        observer?.cancel()
        if (this::usage.isInitialized) usage.deactivate()
        if (this::diagnostics.isInitialized) diagnostics.deactivate()
        super.onStop()
    }

    override fun onDestroy() {
        // This also cancels any work coroutines still pending from button taps.
        ui.cancel()
        super.onDestroy()
    }

    private fun work(action: suspend () -> Unit) {
        ui.launch {
            try {
                // The action is skipped entirely when the owner is no longer current.
                if (owner.current()) action()
            } catch (error: CancellationException) {
                // Cancellation is rethrown so coroutine cancellation still propagates instead of
                // showing the error notice.
                throw error
            } catch (_: Exception) {
                // Any other exception shows a generic connection message, but only while the owner
                // is still current.
                if (owner.current()) notice.text = "暂时连不上服务，请稍后刷新。"
            }
        }
    }

    private fun column() = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }

    /**
     * Shared body-text defaults for every label, including the empty ones later filled by state.
     */
    private fun label(text: String) = TextView(this).apply {
        this.text = text
        textSize = 14f
        setTextColor(style.ink)
        setLineSpacing(style.dp(3).toFloat(), 1f)
        setPadding(0, style.dp(8), 0, style.dp(8))
    }

    /**
     * Buttons fill the width with an 8dp gap above each.
     */
    private fun button(text: String, action: () -> Unit) = style.button(text) { action() }.apply {
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = style.dp(8) }
    }
}
