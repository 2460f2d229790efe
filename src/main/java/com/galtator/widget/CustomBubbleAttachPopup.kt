/*
 * A bubble popup that attaches to an anchor and shows a formatted tip built around the time value.
 * onCreate styles the bubble's background, shadow and arrow, with sizes converted from dp to px,
 * then fills and wires the text view. Tapping the text dismisses the popup.
 */
package com.galtator.widget

import android.content.Context
import android.widget.TextView
import cn.elnonia.app.R
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.StringUtils
import com.lxj.xpopup.core.BubbleAttachPopupView
import com.lxj.xpopup.util.XPopupUtils

/**
 * time is passed unchanged as the argument of the tip format string.
 */
class CustomBubbleAttachPopup(context: Context, val time: String) : BubbleAttachPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.popup_custome_bulle_attach
    }

    override fun onCreate() {
        super.onCreate()
        setBubbleBgColor(ColorUtils.getColor(R.color.space_tips_dialog_bg))
        setBubbleShadowSize(XPopupUtils.dp2px(context, 2F))
        setBubbleShadowColor(ColorUtils.getColor(R.color.space_tips_dialog_bg))
        setArrowWidth(XPopupUtils.dp2px(context, 16F))
        setArrowHeight(XPopupUtils.dp2px(context, 8F))
        // Looked up after super.onCreate so the content from getImplLayoutId is already in place.
        val tv = findViewById<TextView>(R.id.tv)
        setArrowRadius(XPopupUtils.dp2px(context, 2F))
        // The text is set once here, so a later change to time does not update a popup that is
        // already shown.
        tv.text = StringUtils.getString(R.string.format_scaling_tips, time)
        tv.setOnClickListener {
            dismiss()
        }
    }

}
