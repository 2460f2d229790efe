/*
 * A clickable text span that opens its url in WebViewActivity and draws in the b1 color without an
 * underline.
 */
package cn.elnonia.app.helper

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import cn.elnonia.app.R
import cn.elnonia.app.webview.WebViewActivity
import com.blankj.utilcode.util.ColorUtils

class UrlClickSpan(
    val url: String,
    val title: String? = null
) : ClickableSpan() {

    override fun onClick(widget: View) {
        // title may be null; it is passed through as given.
        WebViewActivity.startWebViewActivity(widget.context, title, url)
    }

    override fun updateDrawState(ds: TextPaint) {
        // super sets the default link color and underline, and the next two lines override both.
        super.updateDrawState(ds)
        //去掉实时渲染时候的下划线
        ds.color = ColorUtils.getColor(R.color.b1_color)
        ds.isUnderlineText = false //去掉下划线
    }
}
