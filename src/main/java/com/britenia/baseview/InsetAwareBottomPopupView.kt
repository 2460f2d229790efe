/*
 * A bottom popup base that, before each measure, adds the navigation bar insets of the host
 * activity's window to the popup container's left, right and bottom margins, starting from the
 * margins the layout first had.
 */
package com.britenia.baseview

import android.content.Context
import android.graphics.Rect
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.lxj.xpopup.core.BottomPopupView

abstract class InsetAwareBottomPopupView(context: Context) : BottomPopupView(context) {

    /**
     * Caches the first margins seen so that each measure adds the insets to the same base instead
     * of stacking them.
     */
    private var initialContainerMargins: Rect? = null

    override fun doMeasure() {
        applyNavigationBarMargin()
        super.doMeasure()
    }

    private fun applyNavigationBarMargin() {
        val container = bottomPopupContainer
        val params = container.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        val base = initialContainerMargins ?: Rect(
            params.leftMargin,
            params.topMargin,
            params.rightMargin,
            params.bottomMargin
        ).also { initialContainerMargins = it }

        val decorView = activity?.window?.decorView
        val navigationInsets = decorView?.let { view ->
            ViewCompat.getRootWindowInsets(view)?.getInsets(WindowInsetsCompat.Type.navigationBars())
        }

        val left = base.left + (navigationInsets?.left ?: 0)
        val right = base.right + (navigationInsets?.right ?: 0)
        // With no insets available, bottom falls back to getNavBarHeight() while left and right
        // add 0; for example, base 16 plus inset 48 gives 64.
        val bottom = base.bottom + (navigationInsets?.bottom ?: getNavBarHeight())

        // The params are reassigned only on a change, because setting layoutParams requests a new
        // layout.
        if (params.leftMargin != left || params.rightMargin != right || params.bottomMargin != bottom) {
            params.leftMargin = left
            params.rightMargin = right
            params.bottomMargin = bottom
            container.layoutParams = params
        }
    }
}
