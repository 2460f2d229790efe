package com.britenia.ability.utils

import android.view.View

object ViewUtils {
    /** VISIBLE when visible is true, else GONE. */
    @JvmStatic
    fun setVisible(view: View?, visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
