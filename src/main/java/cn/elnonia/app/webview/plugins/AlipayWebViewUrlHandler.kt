package cn.elnonia.app.webview.plugins

import android.content.Intent
import android.net.Uri
import android.webkit.WebView

import cn.elnonia.app.webview.WebViewActivity

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.galtator.pro.view.Toolbar

class AlipayWebViewUrlHandler : WebViewActivity.WebViewUrlHandlerPlugin {
    override fun shouldInterceptUrl(toolbar: Toolbar?, webView: WebView, url: String?): Boolean {
        if (url?.startsWith("alipays://") == true) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // The launch is attempted only when some app resolves the intent; otherwise the user
            // just gets the toast.
            if (intent.resolveActivity(Utils.getApp().packageManager) != null) {
                ActivityUtils.startActivity(intent)
            } else {
                // 如果找不到可以处理该intent的应用，你可以提示用户
                ToastUtils.showShort("无法拉起指定应用")
            }
            // 特定情况拦截此url，不再向下传递
            return true
        }
        return false
    }

    override fun onPageFinished(toolbar: Toolbar?, webView: WebView, url: String?) {

    }

}
