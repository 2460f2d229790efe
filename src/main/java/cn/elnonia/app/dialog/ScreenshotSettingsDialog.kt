/*
 * Shows a settings dialog for live preview screenshots and saves the choices. The three options
 * are read from the "list_live_preview" preferences when the dialog is constructed. They are then
 * kept in mutable fields while the user taps chips. They are written back only when the save
 * button is pressed, after which onSaved receives the enabled flag. The whole layout is built in
 * code: local helpers append labels and chip rows to one vertical root in call order.
 */
package cn.elnonia.app.dialog

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import cn.elnonia.app.home.preview.PreviewQuality

class ScreenshotSettingsDialog(context: Context, private val onSaved: (Boolean) -> Unit) : Dialog(context) {
    private val preferences: SharedPreferences = context.getSharedPreferences("list_live_preview", Context.MODE_PRIVATE)
    /**
     * Falls back to the older "quality" key when "enabled" is missing: any stored value other than
     * "OFF" means on, and with neither key the default is on. Saving removes "quality", so this
     * fallback only matters until the first save.
     */
    private var enabled = preferences.getBoolean("enabled", preferences.getString("quality", null)?.let { it != "OFF" } ?: true)
    /**
     * The interval goes through resolveInterval first. If the result is not in
     * PreviewQuality.intervals, the chip row gets index -1 and no chip is highlighted.
     */
    private var interval = PreviewQuality.resolveInterval(preferences.getLong("refresh_interval_ms", 5_000))
    private var quality = PreviewQuality.resolveQuality(preferences.getString("screenshot_quality", null))
    private val accent = Color.parseColor("#ED6845")

    /**
     * Converts dp to pixels by truncation; for example, dp(14) at density 2.75 is 38.5, stored as
     * 38.
     */
    private fun dp(value: Int) = (value * context.resources.displayMetrics.density).toInt()

    private fun background(selected: Boolean) = GradientDrawable().apply {
        cornerRadius = dp(14).toFloat()
        setColor(Color.parseColor(if (selected) "#FFF0E8" else "#F7F5F3"))
        setStroke(dp(1), if (selected) accent else Color.TRANSPARENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(24), dp(24), dp(24), dp(20))
            background = GradientDrawable().apply {
                cornerRadius = dp(24).toFloat()
                setColor(Color.WHITE)
            }
        }

        // Adds the new TextView to root as a side effect, so the order of label and choices calls
        // is the order on screen.
        fun label(text: String, size: Float = 15f) = TextView(context).apply {
            this.text = text
            textSize = size
            setTextColor(Color.parseColor("#332321"))
            setPadding(0, dp(10), 0, dp(10))
        }.also { root.addView(it) }

        // Builds a row of equally weighted chips. render restyles every chip so only the one at
        // index is highlighted, and each click re-renders before passing its position to onPick.
        fun choices(options: List<String>, selected: Int, onPick: (Int) -> Unit) {
            val row = LinearLayout(context)
            val chips = options.map { text ->
                TextView(context).apply {
                    this.text = text
                    textSize = 14f
                    gravity = Gravity.CENTER
                    setPadding(dp(4), dp(12), dp(4), dp(12))
                    row.addView(this, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                        setMargins(dp(3), 0, dp(3), 0)
                    })
                }
            }
            fun render(index: Int) {
                chips.forEachIndexed { i, chip ->
                    chip.background = background(i == index)
                    chip.setTextColor(if (i == index) accent else Color.parseColor("#75655E"))
                }
            }
            render(selected)
            chips.forEachIndexed { index, chip ->
                chip.setOnClickListener {
                    render(index)
                    onPick(index)
                }
            }
            root.addView(row)
        }

        label("实时预览", 22f).setTypeface(null, Typeface.BOLD)
        label("实时截图")
        choices(listOf("关闭", "开启"), if (enabled) 1 else 0) { enabled = it == 1 }
        label("刷新间隔")
        // Labels show whole seconds by integer division; for example, 5000 ms becomes 5.
        choices(PreviewQuality.intervals.map { "${it / 1000}秒" }, PreviewQuality.intervals.indexOf(interval)) { interval = PreviewQuality.intervals[it] }
        label("间隔越短，消耗流量越多", 12f).setTextColor(accent)
        label("截图画质")
        // The labels map by position onto ImageQuality.values(), so their order must match the
        // enum's declaration order.
        choices(listOf("省流", "标准", "高清"), quality.ordinal) { quality = PreviewQuality.ImageQuality.values()[it] }

        LinearLayout(context).also { actions ->
            listOf("取消", "保存设置").forEachIndexed { index, text ->
                TextView(context).apply {
                    this.text = text
                    textSize = 16f
                    gravity = Gravity.CENTER
                    setPadding(0, dp(14), 0, dp(14))
                    background = this@ScreenshotSettingsDialog.background(index == 1)
                    setTextColor(if (index == 1) accent else Color.parseColor("#75655E"))
                    setOnClickListener {
                        // Only the second button writes preferences; the first just dismisses and
                        // leaves stored values unchanged.
                        if (index == 1) {
                            // apply() writes asynchronously. Removing "quality" retires the legacy
                            // key read by the enabled default.
                            preferences.edit().putLong("refresh_interval_ms", interval).putString("screenshot_quality", quality.name).putBoolean("enabled", enabled).remove("quality").apply()
                            onSaved(enabled)
                        }
                        dismiss()
                    }
                    actions.addView(this, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply { setMargins(dp(3), dp(14), dp(3), 0) })
                }
            }
            root.addView(actions)
        }

        setContentView(root)
        // Clears the window background so the root's rounded corners show. The width is 90% of the
        // screen, capped at dp(420); for example, 1080 px at density 3 gives min(972, 1260) = 972.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setLayout(minOf((context.resources.displayMetrics.widthPixels * 0.9f).toInt(), dp(420)), ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
