/*
 * Builds a bottom-anchored assistant panel that fills the height it is given. The panel holds a
 * header with a target picker, a history badge and a collapse icon; an optional stop row; a
 * height-capped scroll area wrapping `rows`; a status line; and a composer field. Constructor
 * callbacks are only wired to clicks, while this view handles visibility and sizing itself. On
 * each pass, onMeasure turns window insets and the visible display frame into padding and a new
 * `scrollLimit`, which the inner ScrollView reads during the same pass. The send, voice and more
 * buttons follow both the caller's submission flag and whether the field holds non-blank text.
 */
package cn.elnonia.app.aiassistant.runtimev2

import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import cn.elnonia.app.R
import cn.elnonia.app.aiassistant.XiaoAiInputBorderDrawable
import cn.elnonia.app.aiassistant.XiaoAiInputGlowDrawable

/**
 * `collapse` is kept as a property because it is called from several places: the outside-tap
 * listener, the header's collapse icon and back handling. The other callbacks are only handed to
 * their buttons.
 */
internal class RuntimeAssistantView(
    context: Context,
    private val collapse: () -> Unit,
    more: () -> Unit,
    voice: () -> Unit,
    send: () -> Unit,
    history: () -> Unit,
    targets: () -> Unit,
) : FrameLayout(context) {
    private val styling = RuntimeAssistantStyle(context)
    val input: EditText
    val targetButton: Button
    val rows: LinearLayout
    val count: TextView
    val submit: ImageButton
    val voiceButton: ImageButton
    private val historyButton: ImageButton
    private val historyBadge: TextView
    private val moreButton: ImageButton
    private val popup: LinearLayout
    private val header: LinearLayout
    val scroll: ScrollView
    /**
     * This is the pixel cap on the scroll area's height. onMeasure of this view rewrites it before
     * its children are measured, so the 280dp start value only lasts until the first layout.
     */
    internal var scrollLimit = dp(280)
    val status: TextView
    private val pinnedStop: Button
    private val stopRow: LinearLayout
    /**
     * The stop action is read at click time, so showStopControl can swap or clear it without
     * re-binding the pinned button.
     */
    private var stopAction: (() -> Unit)? = null
    /**
     * This flag only chooses between the 400dp and 280dp caps in onMeasure.
     */
    private var expanded = false
    /**
     * The text watcher reapplies the caller's last choice from here each time the text changes.
     */
    private var submissionAllowed = false
    private var backCallback: androidx.activity.OnBackPressedCallback? = null
    /**
     * These hold the last system window insets. onMeasure takes the larger of these and what the
     * visible display frame implies.
     */
    private var insetTop = 0
    private var insetBottom = 0

    /**
     * These getters resolve the color through `styling` on each call and do not cache it.
     */
    val ink: Int get() = styling.color(R.color.runtime_ink)
    val muted: Int get() = styling.color(R.color.runtime_muted)
    val accent: Int get() = styling.color(R.color.runtime_accent)
    fun dp(value: Int): Int = styling.dp(value)
    fun color(id: Int): Int = styling.color(id)

    init {
        rows = column()
        scroll = object : ScrollView(context) {
            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                val availableHeight = MeasureSpec.getSize(heightMeasureSpec)
                // AT_MOST lets short content wrap below the cap. For example, a 280dp cap with
                // 200dp offered gives at most 200dp, and the height never drops below 1px.
                val boundedHeight = minOf(scrollLimit, availableHeight).coerceAtLeast(1)
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(boundedHeight, MeasureSpec.AT_MOST))
            }
            override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
                // Clipping to its own size keeps row content inside the scroll area even though
                // the popup and composer turn clipping off.
                super.onSizeChanged(w, h, oldw, oldh); setClipBounds(Rect(0, 0, w, h))
            }
        }.apply {
            isFillViewport = false; isVerticalScrollBarEnabled = false; clipChildren = true; clipToPadding = true
            setPadding(dp(2), dp(4), dp(2), dp(4))
            addView(rows, FrameLayout.LayoutParams(-1, -2))
        }
        // The status line starts hidden. Its polite live region makes accessibility services
        // announce text changes.
        status = label("", 12f, muted).apply { visibility = GONE; accessibilityLiveRegion = ACCESSIBILITY_LIVE_REGION_POLITE; setPadding(dp(12), dp(8), dp(12), dp(8)); background = shape(color(R.color.runtime_card), 16) }
        count = label("", 12f, muted)
        input = EditText(context).apply {
            hint = "问一问灵虾…"; contentDescription = "给灵虾发消息"; textSize = 16f; setTextColor(ink)
            setHintTextColor(muted); background = null; minHeight = dp(48); minLines = 1
            maxLines = 3; gravity = Gravity.START or Gravity.CENTER_VERTICAL
            setPadding(dp(14), dp(10), dp(4), dp(10))
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                InputType.TYPE_TEXT_FLAG_MULTI_LINE
            imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
            // Input is capped at 12,000 characters, its text is not saved in view state, and the
            // field and its children are left out of autofill.
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(12_000))
            isSaveEnabled = false
            importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }
        submit = iconButton("send", "发送消息", send, primary = true)
        voiceButton = iconButton("mic", "语音输入", voice)
        moreButton = iconButton("plus", "更多操作", more)
        // The button routes through `stopAction`, so a click does nothing while no action is set.
        pinnedStop = stopButton("停止") { stopAction?.invoke() }.apply {
            visibility = GONE; textSize = 12f
        }
        // `count` takes all width the stop button leaves free. The whole row stays hidden until
        // showStopControl gets a non-blank title.
        stopRow = row().apply {
            visibility = GONE; background = shape(color(R.color.runtime_card), 16); setPadding(dp(12), 0, dp(4), 0)
            addView(count, LinearLayout.LayoutParams(0, -2, 1f)); addView(pinnedStop)
        }
        historyButton = iconButton("clock", "操作记录", history)
        historyBadge = label("", 10f, styling.color(R.color.runtime_on_accent)).apply {
            visibility = GONE; gravity = Gravity.CENTER; minWidth = dp(16); minHeight = dp(16)
            background = shape(accent, 8); importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        targetButton = button("选择云机", action = targets).apply {
            textSize = 12f; minHeight = dp(48); maxLines = 1; ellipsize = TextUtils.TruncateAt.END
            setTextColor(muted); setPadding(dp(4), 0, dp(4), 0); background = ripple(color(R.color.runtime_card), 18)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon("down", muted), null)
        }
        popup = column().apply {
            clipChildren = false
            clipToPadding = false
        }
        header = row().apply {
            background = shape(color(R.color.runtime_card), 22)
            setPadding(dp(4), 0, 0, 0)
            addView(
                ImageView(context).apply {
                    setImageResource(R.drawable.ai_ball_orb)
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                },
                LinearLayout.LayoutParams(dp(40), dp(40)).apply { marginEnd = dp(2) },
            )
            addView(targetButton, LinearLayout.LayoutParams(0, -2, 1f))
            addView(
                FrameLayout(context).apply {
                    addView(historyButton, FrameLayout.LayoutParams(dp(48), dp(48)))
                    addView(historyBadge, FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.END).apply {
                        topMargin = dp(4); marginEnd = dp(3)
                    })
                },
                LinearLayout.LayoutParams(dp(48), dp(48)),
            )
            // This does the same as tapping outside the popup: hide the soft keyboard, then
            // collapse.
            addView(iconButton("down", "收起灵虾助手", {
                val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager.hideSoftInputFromWindow(windowToken, 0)
                collapse()
            }))
        }

        // On Q and later, force dark is turned off so the system does not recolor the panel's
        // resource colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) isForceDarkAllowed = false
        clipChildren = false
        clipToPadding = false
        isFocusableInTouchMode = true
        isClickable = true
        // The root is clickable and fills the area, so a tap outside the popup hides the keyboard
        // and collapses.
        setOnClickListener {
            val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.hideSoftInputFromWindow(windowToken, 0)
            collapse()
        }
        // The empty listener consumes taps on the popup's own background so they do not reach the
        // root and collapse it.
        popup.setOnClickListener {}
        // The popup is anchored bottom-center. onMeasure sets its width before each measure.
        addView(popup, FrameLayout.LayoutParams(-1, -2, Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM))

        popup.addView(header, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = dp(4) })
        popup.addView(stopRow, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = dp(4) })

        popup.addView(scroll, LinearLayout.LayoutParams(-1, -2))
        popup.addView(status, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = dp(4) })
        // The real EditText performs input directly; microphone and
        // plus controls stay attached to the same field frame.
        val composer = FrameLayout(context).apply {
            clipChildren = false
            clipToPadding = false
        }
        // The glow view reaches 38dp past each side and 50dp below the composer. It can draw there
        // only because the composer and popup disable clipping.
        composer.addView(
            View(context).apply {
                background = XiaoAiInputGlowDrawable(dp(22).toFloat(), false)
                setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            },
            FrameLayout.LayoutParams(-1, dp(116), Gravity.BOTTOM).apply {
                leftMargin = -dp(38); rightMargin = -dp(38); bottomMargin = -dp(50)
            },
        )
        val row = row().apply {
            gravity = Gravity.CENTER_VERTICAL; setPadding(dp(3), dp(3), dp(3), dp(3))
            // The card fill is inset 2dp on every side, so the outer border drawable stays visible
            // as a ring around the field.
            background = LayerDrawable(
                arrayOf(
                    XiaoAiInputBorderDrawable(dp(23).toFloat(), dp(3).toFloat()),
                    shape(color(R.color.runtime_card), 21),
                ),
            ).apply { setLayerInset(1, dp(2), dp(2), dp(2), dp(2)) }
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            addView(input, LinearLayout.LayoutParams(0, -2, 1f))
            // All three buttons get the same card ripple. Submit also gets an accent-tinted send
            // icon in place of the one iconButton created.
            listOf(voiceButton, moreButton, submit).forEach { button ->
                button.background = ripple(color(R.color.runtime_card), 22)
                if (button == submit) button.setImageDrawable(icon("send", accent))
                addView(button)
            }
        }
        composer.addView(row, FrameLayout.LayoutParams(-1, -2))
        popup.addView(composer, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(8) })
        // The field starts empty, so this hides and disables submit and shows voice and more.
        allowSubmission(false)
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Reapplying the stored flag swaps submit with voice and more as soon as the text
            // becomes blank or non-blank.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                allowSubmission(submissionAllowed)
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        // Insets are stored and returned unconsumed. requestLayout makes onMeasure pick them up.
        setOnApplyWindowInsetsListener { _, insets ->
            insetTop = insets.systemWindowInsetTop
            insetBottom = insets.systemWindowInsetBottom
            requestLayout()
            insets
        }
    }

    fun showHistoryNotice(number: Int) {
        // The badge caps at "99" (150 shows "99"). A value of zero or less hides the badge and
        // drops the count from the description, but the text is still set.
        historyBadge.text = number.coerceAtMost(99).toString()
        historyBadge.visibility = if (number > 0) VISIBLE else GONE
        historyButton.contentDescription = if (number > 0) "操作记录，$number 项待查看" else "操作记录"
    }


    /**
     * The row appears only when the title is non-blank, and the stop button only when an action is
     * given. So an action with a blank title stays hidden. The count label's click listener is
     * cleared each time.
     */
    fun showStopControl(title: String? = null, action: (() -> Unit)? = null) {
        count.setOnClickListener(null)
        stopAction = action
        count.text = title.orEmpty()
        count.maxLines = 1
        count.ellipsize = TextUtils.TruncateAt.END
        pinnedStop.visibility = if (action == null) GONE else VISIBLE
        stopRow.visibility = if (!title.isNullOrBlank()) VISIBLE else GONE
    }

    /**
     * Submit is visible whenever text is non-blank but is enabled only if `enabled` is also true.
     * For example, enabled=true with "  " hides submit and shows voice and more.
     */
    fun allowSubmission(enabled: Boolean) {
        submissionAllowed = enabled
        val hasText = input.text?.toString().orEmpty().isNotBlank()
        submit.isEnabled = enabled && hasText
        submit.visibility = if (hasText) VISIBLE else GONE
        voiceButton.visibility = if (hasText) GONE else VISIBLE
        moreButton.visibility = if (hasText) GONE else VISIBLE
    }

    /**
     * The new cap takes effect on the layout pass this requests.
     */
    fun showPage(isExpanded: Boolean) { expanded = isExpanded; requestLayout() }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Back handling is registered only when the context is a ComponentActivity, tied to that
        // activity's lifecycle and removed on detach.
        val activity = context as? androidx.activity.ComponentActivity ?: return
        backCallback = object : androidx.activity.OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val visible = Rect(); getWindowVisibleDisplayFrame(visible)
                // This treats the keyboard as open when the visible frame ends more than 160dp
                // above the display bottom. For example, with a 2400px display, a frame bottom of
                // 1500 and 3x density, 900 > 480, so the keyboard is hidden and focus cleared
                // while the panel stays.
                if (resources.displayMetrics.heightPixels - visible.bottom > dp(160)) {
                    val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    manager.hideSoftInputFromWindow(windowToken, 0); input.clearFocus()
                } else collapse()
            }
        }.also { activity.onBackPressedDispatcher.addCallback(activity, it) }
    }

    /**
     * The callback is removed first so a detached panel no longer intercepts back presses.
     */
    override fun onDetachedFromWindow() { backCallback?.remove(); backCallback = null; super.onDetachedFromWindow() }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val windowRect = Rect(); getWindowVisibleDisplayFrame(windowRect)
        // An unspecified spec with size 0 falls back to the full display height.
        val totalHeight = MeasureSpec.getSize(heightMeasureSpec).takeIf { it > 0 } ?: resources.displayMetrics.heightPixels
        val origin = IntArray(2); getLocationOnScreen(origin)
        // The top inset is the larger of the stored inset and how far the visible frame starts
        // below this view's top on screen.
        val topInset = maxOf(insetTop, windowRect.top - origin[1]).coerceIn(0, totalHeight)
        // The gap between this view's bottom and the visible frame's bottom counts as bottom
        // inset, which covers the keyboard. For example, total 2400, origin 0, frame bottom 1500
        // and insetBottom 100 give max(100, 900) = 900. The result is clamped to the height left
        // after the top inset.
        val bottomInset = if (windowRect.bottom > origin[1]) {
            maxOf(insetBottom, totalHeight - (windowRect.bottom - origin[1])).coerceIn(0, totalHeight - topInset)
        } else insetBottom.coerceAtMost(totalHeight)
        val visibleHeight = (totalHeight - topInset - bottomInset).coerceAtLeast(1)
        setPadding(dp(12), topInset, dp(12), bottomInset + dp(16))
        // Below 360dp of visible height the field shrinks to one line.
        input.maxLines = if (visibleHeight < dp(360)) 1 else 3
        // For example, when not expanded with the stop row hidden, 500dp visible gives min(280,
        // 356) = 280dp, and 150dp visible gives 6, which is raised to 40dp. A visible stop row
        // reserves 192dp instead of 144dp.
        scrollLimit = minOf(dp(if (expanded) 400 else 280), (visibleHeight - dp(if (stopRow.visibility == VISIBLE) 192 else 144)).coerceAtLeast(dp(40)))
        val maxWidth = (MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight).coerceAtLeast(1)
        // The popup width is mutated before super.onMeasure, so the 560dp limit applies in this
        // same pass.
        popup.layoutParams.width = minOf(maxWidth, dp(560))
        // Measuring with EXACTLY makes the root take the full height whatever mode the parent
        // passed.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY))
    }
    fun column(): LinearLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    fun row(): LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
    }
    /**
     * Labels get 2dp of extra line spacing on top of the normal spacing.
     */
    fun label(value: String, size: Float = 14f, tint: Int = ink): TextView =
        TextView(context).apply { this.text = value; textSize = size; setTextColor(tint); setLineSpacing(dp(2).toFloat(), 1f) }

    fun shape(fill: Int, radius: Int, stroke: Int? = null): GradientDrawable =
        styling.shape(fill, radius, stroke)

    fun ripple(fill: Int, radius: Int): RippleDrawable = styling.ripple(fill, radius)

    fun button(value: String, primary: Boolean = false, action: () -> Unit): Button =
        styling.button(value, primary, action)

    fun stopButton(value: String, action: () -> Unit): Button = styling.stopButton(value, action)

    fun iconButton(name: String, description: String, action: () -> Unit, primary: Boolean = false): ImageButton =
        styling.iconButton(name, description, action, primary)

    fun icon(name: String, tint: Int): Drawable =
        styling.icon(name, tint)

    /**
     * This gives a vertical card with the 22dp-radius card background and inner padding.
     */
    fun contentCard(): LinearLayout = column().apply {
        background = shape(color(R.color.runtime_card), 22); setPadding(dp(14), dp(12), dp(14), dp(8))
    }

    /**
     * A new card is built on each call with a bold prompt and a muted example line. It is not
     * added anywhere here, so the caller must attach it.
     */
    fun emptyState(): LinearLayout = contentCard().apply {
        addView(label("想让云机做点什么？", 15f).apply { setTypeface(null, Typeface.BOLD) })
        addView(
            label("直接告诉灵虾，比如「查看我的云机」。", 13f, muted),
            LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(4); bottomMargin = dp(6) },
        )
    }
}
