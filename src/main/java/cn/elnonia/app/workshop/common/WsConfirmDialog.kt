/*
 * Draws a confirm dialog entirely in code from the Builder it is given. The dialog keeps that
 * Builder and reads its fields in onCreate to build a rounded white column: an optional title, an
 * optional message, and one row of equal-width buttons. Builder.actions decides which buttons
 * appear and in what order, and each button's role picks its colours. The window is made
 * transparent and sized to a share of the screen width, so only the rounded panel shows.
 */
package cn.elnonia.app.workshop.common

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 工坊内统一确认弹框：标题 + 说明 + 最多三个按钮（取消 / 中立 / 确定）。
 *
 * 通过 [Builder] 配置并显示；点任一按钮先关闭弹框再执行其回调。
 * [Builder.danger] 把确定按钮标成危险色，[Builder.singleButton] 只保留确定按钮。
 */
class WsConfirmDialog private constructor(
    context: Context,
    private val spec: Builder,
) : Dialog(context) {

    /**
     * onClick may be null; the button then only closes the dialog.
     */
    internal class Action(val text: String, val onClick: (() -> Unit)?)

    class Builder(private val context: Context) {
        internal var title: String? = null
        internal var message: CharSequence? = null
        internal var cancelable = true
        internal var danger = false
        internal var singleButton = false
        private var positive: Action? = null
        private var negative: Action? = null
        private var neutral: Action? = null

        fun title(title: String?) = apply { this.title = title }

        fun message(message: CharSequence?) = apply { this.message = message }

        fun cancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun positive(text: String, onClick: (() -> Unit)? = null) = apply { positive = Action(text, onClick) }

        fun negative(text: String, onClick: (() -> Unit)? = null) = apply { negative = Action(text, onClick) }

        fun neutral(text: String, onClick: (() -> Unit)? = null) = apply { neutral = Action(text, onClick) }

        fun danger() = apply { danger = true }

        fun singleButton() = apply { singleButton = true }

        /** Buttons in display order, left to right: negative, neutral, positive. */
        internal fun actions(): List<Pair<Action, Int>> {
            // singleButton drops negative and neutral even if they were set. Roles that were never
            // set are removed. For example, with only negative and positive set, the result is two
            // buttons with negative on the left; with none set, the list is empty.
            val all = if (singleButton) listOf(positive to ROLE_POSITIVE)
            else listOf(negative to ROLE_NEGATIVE, neutral to ROLE_NEUTRAL, positive to ROLE_POSITIVE)
            return all.mapNotNull { (a, role) -> a?.let { it to role } }
        }

        /**
         * The dialog keeps this Builder itself, not a copy of its fields, and reads it when the
         * dialog is first shown.
         */
        fun build(): WsConfirmDialog = WsConfirmDialog(context, this)

        fun show(): WsConfirmDialog = build().also { it.show() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A single flag covers both the back key and a touch outside the panel.
        setCancelable(spec.cancelable)
        setCanceledOnTouchOutside(spec.cancelable)
        val density = context.resources.displayMetrics.density
        // Rounds to the nearest pixel. For example, 20 dp at density 2.75 gives 55.5, which
        // becomes 55.
        fun dp(v: Int) = (v * density + 0.5f).toInt()

        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(20), dp(20), dp(16))
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = dp(14).toFloat()
            }
        }
        // A null or blank title or message adds no view, so an empty text leaves no gap.
        spec.title?.takeIf { it.isNotBlank() }?.let {
            root.addView(TextView(context).apply {
                text = it
                textSize = 17f
                setTypeface(typeface, Typeface.BOLD)
                setTextColor(COLOR_TEXT)
                gravity = Gravity.CENTER
            })
        }
        spec.message?.takeIf { it.isNotBlank() }?.let {
            root.addView(TextView(context).apply {
                text = it
                textSize = 14f
                setTextColor(COLOR_MUTED)
                setLineSpacing(0f, 1.2f)
                setPadding(0, dp(10), 0, 0)
            })
        }
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(0, dp(18), 0, 0)
        }
        spec.actions().forEachIndexed { i, (action, role) ->
            val primary = role == ROLE_POSITIVE
            row.addView(TextView(context).apply {
                text = action.text
                textSize = 15f
                gravity = Gravity.CENTER
                setPadding(dp(8), dp(10), dp(8), dp(10))
                setTextColor(if (primary) Color.WHITE else COLOR_TEXT)
                background = GradientDrawable().apply {
                    // Negative and neutral buttons get dark text on grey. The positive button gets
                    // white text on the accent colour, or on the danger colour when danger was
                    // set.
                    setColor(if (!primary) COLOR_SECONDARY_BG else if (spec.danger) COLOR_DANGER else COLOR_ACCENT)
                    cornerRadius = dp(20).toFloat()
                }
                setOnClickListener {
                    dismiss()
                    action.onClick?.invoke()
                }
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                // Every button gets weight 1 and zero width, so the buttons share the row equally.
                // Only the buttons after the first get a gap on their start side.
                if (i > 0) marginStart = dp(10)
            })
        }
        // With no actions, the row and its top padding are left out.
        if (row.childCount > 0) root.addView(row)
        setContentView(root)
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // For example, a 1080 px wide screen gives a 885 px wide dialog.
            setLayout((context.resources.displayMetrics.widthPixels * 0.82f).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
        }
    }

    private companion object {
        const val ROLE_NEGATIVE = 0
        const val ROLE_NEUTRAL = 1
        const val ROLE_POSITIVE = 2
        val COLOR_TEXT = Color.parseColor("#1F2329")
        val COLOR_MUTED = Color.parseColor("#646A73")
        val COLOR_SECONDARY_BG = Color.parseColor("#F2F3F5")
        val COLOR_ACCENT = Color.parseColor("#3370FF")
        val COLOR_DANGER = Color.parseColor("#F54A45")
    }
}
