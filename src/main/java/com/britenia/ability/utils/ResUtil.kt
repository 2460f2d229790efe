package com.britenia.ability.utils

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

/**
 * Reads resources of the application context.
 */
object ResUtil {
    @JvmStatic
    fun getString(@StringRes id: Int, vararg formatArgs: Any?): String =
        AppContext.getContext().getString(id, *formatArgs)

    @JvmStatic
    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(AppContext.getContext(), id)
}
