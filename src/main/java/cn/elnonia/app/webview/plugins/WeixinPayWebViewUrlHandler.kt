package cn.elnonia.app.webview.plugins

import android.content.Intent
import android.net.Uri
import android.webkit.WebView

import cn.elnonia.app.webview.WebViewActivity

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.galtator.pro.view.Toolbar

class WeixinPayWebViewUrlHandler : WebViewActivity.WebViewUrlHandlerPlugin {
    override fun shouldInterceptUrl(toolbar: Toolbar?, webView: WebView, url: String?): Boolean {
        if (url?.startsWith("weixin://") == true) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (intent.resolveActivity(Utils.getApp().packageManager) != null) {
                ActivityUtils.startActivity(intent)
            } else {
                // 如果找不到可以处理该intent的应用，你可以提示用户
                ToastUtils.showShort("无法拉起指定应用")
            }
            // 特定情况拦截此url，不再向下传递
            return true
        }
        // A fresh WXH5PayHandler is built on every call; this class keeps no handler between URLs.
        val wxPay = WXH5PayHandler()
        // The pay check runs before the redirect check, so a URL matching both is treated as a pay
        // URL.
        if(WXH5PayHandler.isWXH5Pay(url)){
            return wxPay.pay(url)
        }else if(wxPay.isRedirectUrl(url)){
            return wxPay.redirect()
        }
        return false
    }

    override fun onPageFinished(toolbar: Toolbar?, webView: WebView, url: String?) {

    }

}
