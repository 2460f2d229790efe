package cn.elnonia.app.create.cvm.fragment

import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod

/**
 * 协议文字的链接点击：收集文字中的 [LinkTextProcessSpan]，由系统的链接点击处理派发。
 */
class StelLinkMovementMethod : LinkMovementMethod() {

    private val spans = mutableListOf<LinkTextProcessSpan>()

    fun appendSpan(span: LinkTextProcessSpan) {
        spans.add(span)
    }

    companion object {
        /**
         * Marks every occurrence of the span's link text, e.g. both 《服务协议》 in a text that
         * names it twice; a text without it stays plain.
         */
        fun convertStrSpan(text: String, span: LinkTextProcessSpan): Spannable {
            val spannable = SpannableString(text)
            var start = text.indexOf(span.linkText)
            while (start >= 0) {
                spannable.setSpan(span, start, start + span.linkText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                start = text.indexOf(span.linkText, start + span.linkText.length)
            }
            return spannable
        }
    }
}
