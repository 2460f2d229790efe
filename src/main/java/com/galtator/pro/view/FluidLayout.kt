/*
 * Flow layout: onMeasure and onLayout each walk the visible children in order. Both break a row
 * when the next child's width with margins would pass the width inside the padding, so the two
 * must keep the same wrapping rule. onMeasure sums row heights and takes the widest row. onLayout
 * places each child inside its margins and shifts it down by the vertical gravity read from
 * attributes. GONE children take no space.
 */
package com.galtator.pro.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup

import cn.elnonia.app.R

/**
 * Lays its children out left to right and wraps to a new row when one no longer fits (a row of
 * tags). With gravity center_vertical or bottom, children align that way within their row.
 */
class FluidLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    private val gravity: Int

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.FluidLayout)
        // Only the vertical part of this value is used; without the attribute, children sit at the
        // top of their row.
        gravity = ta.getInt(R.styleable.FluidLayout_gravity, Gravity.TOP)
        ta.recycle()
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    /**
     * Measuring and layout cast every child's params to MarginLayoutParams, so other params are
     * converted by generateLayoutParams.
     */
    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        // With an UNSPECIFIED width there is no limit, so measuring keeps all children in one row.
        val unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
        var rowWidth = 0
        var rowHeight = 0
        var width = 0
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // A child never wraps when it is first in its row, so a child wider than maxWidth gets
            // a row of its own. For example, with maxWidth 100 and widths 60, 30, 20: 60+30 fits,
            // 90+20 wraps, giving rows of 90 and 20.
            if (!unbounded && rowWidth > 0 && rowWidth + w > maxWidth) {
                width = maxOf(width, rowWidth)
                height += rowHeight
                rowWidth = 0
                rowHeight = 0
            }
            rowWidth += w
            rowHeight = maxOf(rowHeight, h)
        }
        // The last row is added after the loop, then the padding; resolveSize fits the result to
        // the parent's spec.
        width = maxOf(width, rowWidth) + paddingLeft + paddingRight
        height += rowHeight + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxRight = r - l - paddingRight
        val rows = ArrayList<MutableList<Int>>()
        var row = ArrayList<Int>()
        var x = paddingLeft
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            // Same break as in onMeasure, but x starts at paddingLeft and the limit is the
            // laid-out width less paddingRight.
            if (row.isNotEmpty() && x + w > maxRight) {
                rows.add(row)
                row = ArrayList()
                x = paddingLeft
            }
            row.add(i)
            x += w
        }
        if (row.isNotEmpty()) rows.add(row)
        var y = paddingTop
        for (indices in rows) {
            val rowHeight = indices.maxOf {
                val lp = getChildAt(it).layoutParams as MarginLayoutParams
                getChildAt(it).measuredHeight + lp.topMargin + lp.bottomMargin
            }
            x = paddingLeft
            for (i in indices) {
                val child = getChildAt(i)
                val lp = child.layoutParams as MarginLayoutParams
                val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
                // For example, a row 40 high and a child 20 high with margins give 10 for
                // center_vertical and 20 for bottom; other values keep the child at the row top.
                val offset = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                    Gravity.CENTER_VERTICAL -> (rowHeight - h) / 2
                    Gravity.BOTTOM -> rowHeight - h
                    else -> 0
                }
                val left = x + lp.leftMargin
                val top = y + offset + lp.topMargin
                child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
                x += child.measuredWidth + lp.leftMargin + lp.rightMargin
            }
            y += rowHeight
        }
    }
}
