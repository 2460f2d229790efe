package com.britenia.baseview.bean

import java.io.Serializable

/**
 * What a dialog shows, handed to it through its arguments.
 */
data class DialogBean(var title: String? = null) : Serializable
