/*
 * Builds the runtime assistant's look in code: density-scaled sizes, colours read from resources,
 * rounded and ripple backgrounds, styled buttons, small stroke icons and themed dialog builders.
 * The widget factories build on shape and ripple for backgrounds and on icon for artwork, which
 * the nested AssistantIcon draws. prepare walks an existing view tree and restyles each widget by
 * its type. Colours are looked up from the Context on each access, so nothing is cached between
 * calls.
 */
package cn.elnonia.app.aiassistant.runtimev2

import android.app.AlertDialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import cn.elnonia.app.R

internal class RuntimeAssistantStyle(private val context: Context) {
    fun dp(value: Int): Int {
        // Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 14 dp at density 2.625
        // gives 36.75 + 0.5 = 37.25, so 37 px.
        return (value * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun color(id: Int): Int {
        return context.getColor(id)
    }

    /**
     * These getters resolve the resource on every read rather than storing a value.
     */
    val ink: Int
        get() = color(R.color.runtime_ink)

    val muted: Int
        get() = color(R.color.runtime_muted)

    val accent: Int
        get() = color(R.color.runtime_accent)

    /**
     * radius is in dp; stroke is a border colour drawn 1 dp wide, and null leaves the shape
     * without a border.
     */
    fun shape(fill: Int, radius: Int, stroke: Int? = null): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.setColor(fill)
        drawable.cornerRadius = dp(radius).toFloat()
        stroke?.let { drawable.setStroke(dp(1), it) }
        return drawable
    }

    fun ripple(fill: Int, radius: Int): RippleDrawable {
        // The white shape is the ripple mask: only its opaque area counts, so the ripple is
        // clipped to the same rounded corners as the content layer.
        return RippleDrawable(
            ColorStateList.valueOf(color(R.color.runtime_ripple)),
            shape(fill, radius),
            shape(Color.WHITE, radius)
        )
    }

    fun button(value: String, primary: Boolean = false, action: () -> Unit): Button {
        // Anonymous subclass so opacity follows enabled state: whenever the drawable state
        // changes, a disabled button fades to 45%.
        return object : Button(context) {
            override fun drawableStateChanged() {
                super.drawableStateChanged()
                alpha = if (isEnabled) 1f else 0.45f
            }
        }.apply {
            text = value
            textSize = 14f
            isAllCaps = false
            // TextView's minHeight and View's minimumHeight are separate limits and measurement
            // honours both, so both get the 48 dp touch target.
            minHeight = dp(48)
            minimumHeight = dp(48)
            minWidth = 0
            minimumWidth = 0
            setPadding(dp(14), dp(8), dp(14), dp(8))
            setTextColor(if (primary) color(R.color.runtime_on_accent) else accent)
            // Clearing the tint list keeps the theme tint from recolouring the ripple background,
            // and dropping the state list animator removes the press elevation animation.
            backgroundTintList = null
            background = ripple(if (primary) accent else color(R.color.runtime_soft), 14)
            stateListAnimator = null
            setOnClickListener { action() }
        }
    }

    fun stopButton(value: String, action: () -> Unit): Button {
        // Starts from a non-primary button, then replaces its text colour and background and adds
        // a leading stop icon in the same danger colour.
        return button(value, action = action).apply {
            setTextColor(color(R.color.runtime_danger))
            background = ripple(color(R.color.runtime_danger_surface), 14)
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                icon("stop", color(R.color.runtime_danger)),
                null,
                null,
                null
            )
            compoundDrawablePadding = dp(6)
        }
    }

    fun iconButton(name: String, description: String, action: () -> Unit, primary: Boolean = false): ImageButton {
        return object : ImageButton(context) {
            override fun drawableStateChanged() {
                super.drawableStateChanged()
                alpha = if (isEnabled) 1f else 0.45f
            }
        }.apply {
            contentDescription = description
            // A 48 dp square with 13 dp padding on each side leaves 48 - 26 = 22 dp for the image,
            // matching the icon's intrinsic size.
            layoutParams = LinearLayout.LayoutParams(dp(48), dp(48))
            setPadding(dp(13), dp(13), dp(13), dp(13))
            background = ripple(if (primary) accent else color(R.color.runtime_card), 16)
            setImageDrawable(icon(name, if (primary) color(R.color.runtime_on_accent) else muted))
            setOnClickListener { action() }
        }
    }

    fun icon(name: String, tint: Int): Drawable {
        // Callers that size drawables by intrinsic size, such as ImageView or
        // setCompoundDrawablesRelativeWithIntrinsicBounds, replace these 18 dp bounds with the 22
        // dp intrinsic size.
        return AssistantIcon(name, tint, dp(22)).apply { setBounds(0, 0, dp(18), dp(18)) }
    }

    fun dialog(): AlertDialog.Builder {
        // Returns an unshown builder themed with RuntimeAssistantDialog, and callers add content
        // and show it.
        return AlertDialog.Builder(context, R.style.RuntimeAssistantDialog)
    }

    fun prepare(view: View) {
        // The first matching branch wins, and EditText, CheckBox and Button all extend TextView
        // (CheckBox also extends Button), so the narrower types must come first or they would get
        // only the plain text styling.
        when (view) {
            is EditText -> view.apply {
                setTextColor(ink)
                setHintTextColor(muted)
                textSize = 16f
                minHeight = dp(48)
                setPadding(dp(12), dp(10), dp(12), dp(10))
                background = shape(color(R.color.runtime_sheet), 12, color(R.color.runtime_border))
            }
            is CheckBox -> view.apply {
                setTextColor(ink)
                textSize = 14f
                minHeight = dp(48)
                buttonTintList = ColorStateList.valueOf(accent)
            }
            is Button -> view.apply {
                setTextColor(accent)
                textSize = 14f
                isAllCaps = false
                minHeight = dp(48)
                minimumHeight = dp(48)
                backgroundTintList = null
                background = ripple(color(R.color.runtime_soft), 14)
                stateListAnimator = null
                setPadding(dp(14), dp(8), dp(14), dp(8))
            }
            is TextView -> view.apply {
                setTextColor(ink)
                setLineSpacing(dp(3).toFloat(), 1f)
            }
        }
        // Recursion follows the view's own styling and reaches every descendant; a primary or stop
        // button made above that sits in the tree is reset to the soft Button style here.
        if (view is ViewGroup) {
            for (index in 0 until view.childCount) prepare(view.getChildAt(index))
        }
    }

    // Stroke icons drawn on a 24x24 grid scaled to the drawable bounds.
    private class AssistantIcon(
        private val name: String,
        tint: Int,
        private val size: Int
    ) : Drawable() {
        /**
         * The stroke width is in 24-unit grid units because the canvas is scaled before drawing,
         * e.g. 18 dp bounds give 1.8 × 18/24 = 1.35 dp on screen.
         */
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = tint
            style = Paint.Style.STROKE
            strokeWidth = 1.8f
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }

        override fun draw(canvas: Canvas) {
            val box = bounds
            canvas.save()
            canvas.translate(box.left.toFloat(), box.top.toFloat())
            // The axes scale independently, so non-square bounds stretch the icon.
            canvas.scale(box.width() / 24f, box.height() / 24f)
            val path = Path()
            // Any name not listed falls to the else branch and draws a four-point star from curved
            // segments.
            when (name) {
                "mic" -> {
                    canvas.drawRoundRect(9f, 3f, 15f, 14f, 3f, 3f, paint)
                    canvas.drawArc(6f, 7f, 18f, 18f, 0f, 180f, false, paint)
                    canvas.drawLine(12f, 18f, 12f, 21f, paint)
                    canvas.drawLine(9f, 21f, 15f, 21f, paint)
                }
                "plus" -> {
                    canvas.drawLine(12f, 5f, 12f, 19f, paint)
                    canvas.drawLine(5f, 12f, 19f, 12f, paint)
                }
                "send" -> {
                    path.moveTo(12f, 19f)
                    path.lineTo(12f, 5f)
                    path.moveTo(6f, 11f)
                    path.lineTo(12f, 5f)
                    path.lineTo(18f, 11f)
                    canvas.drawPath(path, paint)
                }
                "back" -> {
                    path.moveTo(15f, 5f)
                    path.lineTo(8f, 12f)
                    path.lineTo(15f, 19f)
                    canvas.drawPath(path, paint)
                }
                "more" -> {
                    // The dots are filled, and the style is switched back afterwards so the paint
                    // is left in stroke mode.
                    paint.style = Paint.Style.FILL
                    listOf(5f, 12f, 19f).forEach { canvas.drawCircle(it, 12f, 1.5f, paint) }
                    paint.style = Paint.Style.STROKE
                }
                "stop" -> {
                    canvas.drawRoundRect(6f, 6f, 18f, 18f, 2f, 2f, paint)
                }
                "down" -> {
                    path.moveTo(6f, 9f)
                    path.lineTo(12f, 15f)
                    path.lineTo(18f, 9f)
                    canvas.drawPath(path, paint)
                }
                "clock" -> {
                    canvas.drawCircle(12f, 12f, 8.5f, paint)
                    path.moveTo(12f, 7f)
                    path.lineTo(12f, 12f)
                    path.lineTo(15.5f, 14f)
                    canvas.drawPath(path, paint)
                }
                else -> {
                    path.moveTo(12f, 2f)
                    path.quadTo(13.5f, 10.5f, 22f, 12f)
                    path.quadTo(13.5f, 13.5f, 12f, 22f)
                    path.quadTo(10.5f, 13.5f, 2f, 12f)
                    path.quadTo(10.5f, 10.5f, 12f, 2f)
                    canvas.drawPath(path, paint)
                }
            }
            // Undoes the translate and scale so the caller's canvas is unchanged after drawing.
            canvas.restore()
        }

        override fun setAlpha(alpha: Int) {
            // Setting paint alpha replaces the alpha channel of the tint colour passed in at
            // construction.
            paint.alpha = alpha
            invalidateSelf()
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
            invalidateSelf()
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

        override fun getIntrinsicWidth(): Int = size

        override fun getIntrinsicHeight(): Int = size
    }
}
