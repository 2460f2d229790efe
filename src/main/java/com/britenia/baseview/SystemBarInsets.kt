package com.britenia.baseview

import android.view.View

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import android.view.ViewGroup

/**
 * Pads the view by the system bar insets of types (added to the padding it had when bound), so
 * an edge-to-edge content root keeps its content out from under the bars.
 */
fun View.bindContentRootSystemBarInsets(types: Int = WindowInsetsCompat.Type.systemBars()) {
    val left = paddingLeft
    val top = paddingTop
    val right = paddingRight
    val bottom = paddingBottom
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInsets ->
        val insets = windowInsets.getInsets(types)
        view.updatePadding(left + insets.left, top + insets.top, right + insets.right, bottom + insets.bottom)
        windowInsets
    }
    ViewCompat.requestApplyInsets(this)
}

/**
 * Keeps the view clear of the navigation bar: its bottom padding (or, with applyPadding false,
 * its bottom margin) grows by the navigation bar inset.
 */
fun View.bindNavigationBarInsets(applyPadding: Boolean = true) {
    val bottomPadding = paddingBottom
    val bottomMargin = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInsets ->
        val inset = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        if (applyPadding) {
            view.updatePadding(bottom = bottomPadding + inset)
        } else if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            view.updateLayoutParams<ViewGroup.MarginLayoutParams> { this.bottomMargin = bottomMargin + inset }
        }
        windowInsets
    }
    ViewCompat.requestApplyInsets(this)
}
