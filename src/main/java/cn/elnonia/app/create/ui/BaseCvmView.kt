/*
 * Base for product cards that can be shown greyed out. setCvmEnable toggles the enabled state and
 * draws the whole view through a hardware layer whose paint removes colour when the card is
 * disabled.
 */
package cn.elnonia.app.create.ui

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import cn.elnonia.app.R

abstract class BaseCvmView : FrameLayout {

    /**
     * One Paint is shared by both overloads. Each call replaces its filter and passes it to
     * setLayerType again, so the new filter takes effect.
     */
    private val mPaint by lazy { Paint() }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    protected fun setCvmEnable(value: Boolean, imageView: ImageView? = null) {
        setEnabled(value)
        val matrix = ColorMatrix()
        matrix.setSaturation(if (value) 1f else 0f)//饱和度 0灰色，1原色
        mPaint.colorFilter = ColorMatrixColorFilter(matrix)
        setLayerType(View.LAYER_TYPE_HARDWARE, mPaint)
        if (value) {
            // When an imageView is given, its background switches between the product frame and
            // the sold-out drawable. A one-argument call resolves to the overload below, which
            // leaves backgrounds alone.
            imageView?.setBackgroundResource(R.drawable.layer_list_cvm_product_bg)
        } else {
            imageView?.setBackgroundResource(R.drawable.sold_out)
        }
    }

    protected fun setCvmEnable(value: Boolean) {
        setEnabled(value)
        val matrix = ColorMatrix()
        matrix.setSaturation(if (value) 1f else 0f)
        mPaint.colorFilter = ColorMatrixColorFilter(matrix)
        setLayerType(View.LAYER_TYPE_HARDWARE, mPaint)
    }

}
