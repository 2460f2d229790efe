/*
 * View extensions: a cold Flow of an EditText's text changes, and setters that put a purchase
 * button or label into one of three sale states. Each setter changes the enabled state, the text
 * and the background together. A further setter picks the level of a LevelListDrawable background.
 * Each collector of textChangedFlow adds its own TextWatcher and removes it when collection ends.
 */
package com.galtator.utils.ex

import android.graphics.drawable.LevelListDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import cn.elnonia.app.R
import com.blankj.utilcode.util.StringUtils
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * 输入框文本变化的流
 * @receiver EditText
 * @return Flow<Editable?> 关闭流时自动解绑 TextWatcher
 */
fun EditText.textChangedFlow(): Flow<Editable?> = callbackFlow<Editable?> {
    val listener = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // trySend never suspends inside the UI callback, so a value is dropped rather than
            // blocking the text change when the buffer is full. The value is the field's live
            // Editable, so it may hold newer text by the time it is read.
            trySend(s)
        }
    }
    addTextChangedListener(listener)
    // awaitClose keeps the producer open until the collector cancels; callbackFlow throws if the
    // block returns without it.
    awaitClose {
        removeTextChangedListener(listener)
    }
}

/**
 * 库存不足
 */
fun Button.onInsufficientInventory() {
    // The enabled state, text and background are set together, so every sale state leaves all
    // three consistent.
    isEnabled = false
    text = StringUtils.getString(R.string.insufficient_inventory)
    setBackgroundResource(R.drawable.shape_rect_solid_c46_e6e9f2)
}

/**
 * 暂停销售
 */
fun Button.onPauseBuy() {
    isEnabled = false
    text = StringUtils.getString(R.string.sold_out)
    setBackgroundResource(R.drawable.shape_rect_solid_ffb8bdcc_c46)
}

/**
 * 预购/支持库存
 * @receiver Button
 * @param preorderNumber Int: 支持库存数量
 */
fun Button.onPreorder(preorderNumber: Int? = null) {
    isEnabled = true
    // Only a positive count shows the number, so 5 gives the formatted text with 5. Null, 0 or a
    // negative value show the no-preorder text, and the button is enabled either way.
    text = if (null != preorderNumber && preorderNumber > 0) {
        StringUtils.getString(R.string.format_preorder, preorderNumber)
    } else {
        StringUtils.getString(R.string.no_preorder_from_stock)
    }
    setBackgroundResource(R.drawable.shape_rect_solid_c46_f9b521)
}


/**
 * 预购/支持库存
 * @receiver Button
 * @param preorderNumber Int: 支持库存数量
 */
fun TextView.onPreorder(preorderNumber: Int? = null) {
    // Mirrors Button.onPreorder; for a receiver typed as Button the Button version is chosen,
    // since extensions resolve by static type.
    isEnabled = true
    text = if (null != preorderNumber && preorderNumber > 0) {
        StringUtils.getString(R.string.format_preorder, preorderNumber)
    } else {
        StringUtils.getString(R.string.no_preorder_from_stock)
    }
    setBackgroundResource(R.drawable.shape_rect_solid_c46_f9b521)
}

/**
 * 暂停销售
 */
fun TextView.onPauseBuy() {
    isEnabled = false
    text = StringUtils.getString(R.string.sold_out)
    setBackgroundResource(R.drawable.shape_rect_solid_ffb8bdcc_c46)
}

/**
 * 设置好的评级
 * @param level Int
 */
fun View.setGoodLevel(level: Int) {
    background?.let {
        // A null background or any other drawable type leaves the view unchanged; the level picks
        // which item the LevelListDrawable draws.
        if (it is LevelListDrawable) {
            it.level = level
        }
    }
}
