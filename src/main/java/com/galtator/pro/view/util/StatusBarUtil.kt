package com.galtator.pro.view.util

/** The one status bar utility, com.britenia.ability.utils.StatusBarUtil. */
typealias StatusBarUtil = com.britenia.ability.utils.StatusBarUtil
