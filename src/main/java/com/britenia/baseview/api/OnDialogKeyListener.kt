package com.britenia.baseview.api

import android.content.DialogInterface
import android.view.KeyEvent

/**
 * Key events of a loading dialog; return true to consume the key.
 */
fun interface OnDialogKeyListener {
    fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean
}
