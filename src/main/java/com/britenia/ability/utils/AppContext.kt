package com.britenia.ability.utils

import android.content.Context

import com.blankj.utilcode.util.Utils

/**
 * The application context, as held by AndroidUtilCode's Utils.
 */
object AppContext {
    @JvmStatic
    fun getContext(): Context = Utils.getApp()
}
