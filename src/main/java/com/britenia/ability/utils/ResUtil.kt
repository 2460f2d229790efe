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
        // Without arguments the text is returned as it stands: a format pattern is read by the caller.
        if (formatArgs.isEmpty()) AppContext.getContext().getString(id) else AppContext.getContext().getString(id, *formatArgs)

    @JvmStatic
    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(AppContext.getContext(), id)
}
