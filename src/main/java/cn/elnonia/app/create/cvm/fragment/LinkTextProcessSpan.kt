/*
 * Clickable span for a link word in agreement text; a click runs onClick, and the word is drawn in
 * b1_color without an underline.
 */
package cn.elnonia.app.create.cvm.fragment

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import cn.elnonia.app.R
import com.britenia.ability.utils.ResUtil

/**
 * 协议文字中的可点击链接，例如「服务协议」；点击时执行 onClick。
 */
class LinkTextProcessSpan(val linkText: String, private val onClick: () -> Unit) : ClickableSpan() {

    override fun onClick(widget: View) {
        onClick()
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = ResUtil.getColor(R.color.b1_color)
        ds.isUnderlineText = false
    }
}
