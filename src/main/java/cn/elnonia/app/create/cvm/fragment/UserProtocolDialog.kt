/*
 * Centered popup hosted by the activity that is on top when it is constructed, not when it is
 * shown; it loads the user agreement page into its WebView and closes from tv_close.
 */
package cn.elnonia.app.create.cvm.fragment

import android.annotation.SuppressLint
import android.view.View
import android.webkit.WebView
import cn.elnonia.app.R
import com.blankj.utilcode.util.ActivityUtils
import com.lxj.androidktx.core.click
import com.lxj.xpopup.core.CenterPopupView

/**
 * 服务协议弹窗：在弹窗内打开用户协议页。Shown over the activity in front.
 */
@SuppressLint("ViewConstructor")
class UserProtocolDialog : CenterPopupView(ActivityUtils.getTopActivity()) {

    override fun getImplLayoutId(): Int = R.layout.dialog_user_protocol

    override fun onCreate() {
        super.onCreate()
        // The address is a constant, so the same agreement page opens every time.
        requireViewById<WebView>(R.id.web_view).loadUrl(USER_AGREEMENT_URL)
        requireViewById<View>(R.id.tv_close).click { dismiss() }
    }

    companion object {
        private const val USER_AGREEMENT_URL = "https://h.vendor.example/agreement/index.html?code=USER_AGREEMENT"
    }
}
