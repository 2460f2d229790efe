/*
 * Forwards each non-empty edit of the EditText to the client as input text, then empties the
 * field, so the field only passes keyboard input through.
 */
package com.galnolix.armrtc.v2

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * TextWatcher：文本变化后立即把内容 sendInputText，然后清空 EditText。
 *
 * 清空时先移除自身监听再重新挂上，避免 setText("") 再次触发本回调。
 */
internal class ImeBridgeWatcher(
    private val et: EditText,
    private val client: ArmRtc2Client,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString() ?: return
        if (text.isEmpty()) return
        // A failed send is swallowed and the field is still cleared, so that text is dropped
        // rather than retried.
        runCatching { client.sendInputText(text) }
        et.removeTextChangedListener(this)
        et.setText("")
        et.addTextChangedListener(this)
    }
}
