/*
 * Shows warningText in a red bubble attached to another view, with a red shadow and a 16 by 8 dp
 * arrow. Tapping the text dismisses the popup.
 */
package cn.elnonia.app.dialog

import android.content.Context
import android.widget.TextView

import cn.elnonia.app.R

import com.blankj.utilcode.util.ColorUtils
import com.lxj.xpopup.core.BubbleAttachPopupView
import com.lxj.xpopup.util.XPopupUtils

class RedBubbleTipPopup(context: Context, val warningText: String) :
    BubbleAttachPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.popup_custome_stop_billing_bulle_attach
    }

    override fun onCreate() {
        super.onCreate()
        setBubbleBgColor(ColorUtils.getColor(R.color.red_primary))
        // 设置气泡阴影的大小
        setBubbleShadowSize(XPopupUtils.dp2px(context, 2f))
        // 设置气泡阴影的颜色
        setBubbleShadowColor(ColorUtils.getColor(R.color.red_primary))
        // 设置箭头的宽度
        setArrowWidth(XPopupUtils.dp2px(context, 16f))
        // 设置箭头的高度
        setArrowHeight(XPopupUtils.dp2px(context, 8f))

        findViewById<TextView>(R.id.tv).apply {
            // Inside apply, setArrowRadius resolves to the popup, while context is the TextView's
            // own.
            setArrowRadius(XPopupUtils.dp2px(context, 2f))
            text = warningText
            setOnClickListener { dismiss() }
        }
    }
}
