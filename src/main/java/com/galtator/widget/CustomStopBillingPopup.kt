/*
 * A bubble popup that attaches to an anchor and shows a fixed warning about stopping billing and
 * deleting backups. It takes no parameters. onCreate styles the bubble and arrow with the primary
 * red color and dp sizes converted to px, and the text view dismisses the popup when tapped. Its
 * styling steps match the scaling tip bubble except for the color and the message.
 */
package com.galtator.widget

import android.content.Context
import android.widget.TextView
import cn.elnonia.app.R
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.StringUtils
import com.lxj.xpopup.core.BubbleAttachPopupView
import com.lxj.xpopup.util.XPopupUtils

class CustomStopBillingPopup(context: Context) : BubbleAttachPopupView(context) {

    companion object {
        private const val TAG = "CustomStopBillingPopup"
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_custome_stop_billing_bulle_attach
    }

    override fun onCreate() {
        super.onCreate()
        setBubbleBgColor(ColorUtils.getColor(R.color.red_primary))
        setBubbleShadowSize(XPopupUtils.dp2px(context, 2F))
        setBubbleShadowColor(ColorUtils.getColor(R.color.red_primary))
        setArrowWidth(XPopupUtils.dp2px(context, 16F))
        setArrowHeight(XPopupUtils.dp2px(context, 8F))
        // Found after super.onCreate so the layout named in getImplLayoutId has already been
        // inflated.
        val tv = findViewById<TextView>(R.id.tv)
        setArrowRadius(XPopupUtils.dp2px(context, 2F))
        // The message comes straight from a string resource with no format arguments.
        tv.text = StringUtils.getString(R.string.stop_billing_delete_backup_warning)
        tv.setOnClickListener {
            dismiss()
        }
    }

}
