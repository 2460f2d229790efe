/*
 * Text view whose glyph paint is switched to Porter-Duff DST_OUT at construction, whichever
 * constructor is used.
 */
package cn.elnonia.app.widget

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import cn.elnonia.app.R

class HollowTextView : AppCompatTextView {
    constructor(context: Context) : super(context) {
        initAttr(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttr(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttr(context, attrs, defStyleAttr)
    }

    private fun initAttr(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.HollowTextView, defStyleAttr, 0)
        paint.run {
            // With DST_OUT, drawing the text scales the destination alpha by one minus the glyph
            // alpha. This removes what is already drawn under each glyph instead of painting the
            // text colour.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        }
        array.recycle()
    }

    private fun initPaint() {

    }
}
