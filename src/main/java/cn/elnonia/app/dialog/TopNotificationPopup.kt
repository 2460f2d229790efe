/*
 * Top-positioned popup showing a title and body looked up from string resource ids. It is pushed
 * down by the status bar height so it appears just below the bar. The static show helper builds
 * and displays one.
 */
package cn.elnonia.app.dialog

import android.content.Context
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.StringUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.PositionPopupView
import cn.elnonia.app.R
import cn.elnonia.app.databinding.PopupTopNotificationBinding
import kotlin.jvm.JvmStatic

class TopNotificationPopup(
    context: Context,
    val title: Int,
    val content: Int,
) : PositionPopupView(context) {
    private lateinit var binding: PopupTopNotificationBinding

    override fun getImplLayoutId(): Int = R.layout.popup_top_notification

    override fun onCreate() {
        super.onCreate()
        binding = PopupTopNotificationBinding.bind(popupImplView)

        // Offsets the popup by the status bar height in pixels so it does not overlap the status
        // bar.
        popupInfo.offsetY = BarUtils.getStatusBarHeight()
        binding.tvTitle.text = StringUtils.getString(title)
        binding.tvContent.text = StringUtils.getString(content)
    }

    companion object {
        @JvmStatic
        fun show(context: Context, title: Int, content: Int) {
            XPopup.Builder(context)
                .asCustom(TopNotificationPopup(context, title, content))
                .show()
        }
    }
}
