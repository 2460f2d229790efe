/*
 * Stacks a preview card above a second child and, in single-preview mode with exactly two
 * children, sizes the preview so that sibling cards in the same parent share one preview height.
 * It measures the lower child first and gives the preview the height that is left. It fits the
 * widest preview ratio found among sibling CvmCardLayout instances into that space, then fits its
 * own ratio at the resulting height. In any other case it behaves as a plain LinearLayout.
 */
package cn.elnonia.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * 单预览模式下，上方 [CvmPreviewCard] 的可用高度按同级卡片中最大的预览比例统一计算，
 * 再按自身比例适配，下方子 View 紧随其后。
 */
class CvmCardLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    var singlePreview = false
        set(value) {
            if (field == value) return
            field = value
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (!singlePreview || childCount != 2) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        val text = getChildAt(1)
        measureChild(text, widthMeasureSpec, heightMeasureSpec)
        val preview = getChildAt(0)
        val ownRatio = (preview as? CvmPreviewCard)?.previewRatio ?: 9f / 16f
        val group = parent as? ViewGroup
        // Ratios are width over height, so the largest one is the widest preview. The value starts
        // from 9/16, and the loop also visits this layout itself.
        var globalRatio = maxOf(9f / 16f, ownRatio)
        if (group != null) {
            for (index in 0 until group.childCount) {
                val siblingRatio = (group.getChildAt(index) as? CvmCardLayout)
                    ?.getChildAt(0)
                    ?.let { it as? CvmPreviewCard }
                    ?.previewRatio
                if (siblingRatio != null) globalRatio = maxOf(globalRatio, siblingRatio)
            }
        }
        // Example: width 300, remaining height 600 and widest ratio 0.75 give 300 by 400. This
        // card's ratio 0.5625 then fits at that height as 225 by 400, so every card ends up 400
        // tall.
        val maxPreviewHeight = (height - text.measuredHeight).coerceAtLeast(1)
        val global = CvmPreviewSize.fit(width.coerceAtLeast(1), maxPreviewHeight, globalRatio)
        val actual = CvmPreviewSize.fit(
            width.coerceAtLeast(1),
            global.second,
            ownRatio,
        )
        preview.measure(
            MeasureSpec.makeMeasureSpec(actual.first, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(actual.second, MeasureSpec.EXACTLY),
        )
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (!singlePreview || childCount != 2) {
            super.onLayout(changed, l, t, r, b)
            return
        }
        // Children are stacked from the top and centred horizontally, and a GONE child takes no
        // space.
        var top = 0
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child.visibility == View.GONE) continue
            val left = (width - child.measuredWidth) / 2
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            top += child.measuredHeight
        }
    }
}
