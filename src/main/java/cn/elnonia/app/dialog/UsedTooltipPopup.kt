/*
 * Bubble popup attached to an anchor view; in onCreate it shows the msg field of the given result
 * as its text.
 */
package cn.elnonia.app.dialog

import android.content.Context
import android.widget.TextView
import cn.elnonia.app.R
import cn.elnonia.app.service.vo.CodeResultBean
import com.lxj.xpopup.core.BubbleAttachPopupView

class UsedTooltipPopup(context: Context, val reason: CodeResultBean) :
    BubbleAttachPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.layout_tips_popup
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_reason).text = reason.msg
    }

}
