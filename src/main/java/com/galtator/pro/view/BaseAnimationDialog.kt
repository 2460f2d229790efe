/*
 * Bottom sheet built on BaseAlertDialogKt: showDialog docks the window at the bottom at full width
 * and slides contentView up into place. dismissDialog slides it down and only then dismisses
 * through the base class.
 */
package com.galtator.pro.view

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup

/**
 * Dialog that slides in from the bottom of the screen, across its full width, and slides out
 * again on dismissDialog.
 */
open class BaseAnimationDialog(context: Context) : BaseAlertDialogKt(context) {

    override fun showDialog() {
        show()
        window?.apply {
            setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        contentView?.let { view ->
            view.post {
                view.translationY = view.height.toFloat()
                view.animate().translationY(0f).setDuration(ANIMATION_MS).start()
            }
        }
    }

    override fun dismissDialog() {
        val view = contentView
        if (!isShowing || view == null) {
            super.dismissDialog()
            return
        }
        // super.dismissDialog runs when the 200 ms slide ends, so the window stays open during the
        // animation.
        view.animate().translationY(view.height.toFloat()).setDuration(ANIMATION_MS)
            .withEndAction { super.dismissDialog() }.start()
    }

    private companion object {
        const val ANIMATION_MS = 200L
    }
}
