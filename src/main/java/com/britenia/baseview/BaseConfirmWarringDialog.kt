package com.britenia.baseview

import android.content.Context

import cn.elnonia.app.R

/**
 * Confirm dialog for destructive actions: a MessageAlertDialog whose confirm button is red.
 */
open class BaseConfirmWarringDialog(context: Context) : MessageAlertDialog(context) {
    init {
        confirmTextView.setBackgroundResource(R.drawable.shape_rect_solid_red_primary_c46)
    }
}
