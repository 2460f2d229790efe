/*
 * Tracks one WeChat H5 payment at a time, across handler instances. pay stores the cashier URL's
 * redirect_url in a companion field, isRedirectUrl matches later URLs against it by prefix, and
 * redirect clears it. pay and redirect both return false.
 */
package cn.elnonia.app.webview.plugins

import android.net.Uri
import com.tencent.mars.xlog.Log

/**
 * 微信 H5 支付：页面跳到微信收银台（checkmweb）时记下它带的 redirect_url，
 * 收银台再拉起 weixin:// 由 [WeixinPayWebViewUrlHandler] 打开微信；
 * 支付后页面回到 redirect_url 时清掉记录，结果页照常加载。
 */
class WXH5PayHandler {

    /** 记下本次支付的回跳地址；收银台页本身仍交给 WebView 加载。 */
    fun pay(url: String?): Boolean {
        // A URL that fails to parse, or that has no redirect_url or only a blank one, leaves null
        // here and so clears any earlier pending value.
        val redirect = url?.let { runCatching { Uri.parse(it).getQueryParameter("redirect_url") }.getOrNull() }
        pendingRedirectUrl = redirect?.takeIf { it.isNotBlank() }
        Log.i(TAG, "pay: H5 cashier opened, redirect=${pendingRedirectUrl != null}")
        return false
    }

    fun isRedirectUrl(url: String?): Boolean {
        // Before pay, or after redirect, no URL matches.
        val pending = pendingRedirectUrl ?: return false
        return url != null && url.startsWith(pending)
    }

    /** 支付流程回到商户页：结束本次支付记录，结果页由 WebView 加载。 */
    fun redirect(): Boolean {
        Log.i(TAG, "redirect: back from WeChat H5 pay")
        pendingRedirectUrl = null
        return false
    }

    companion object {
        private const val TAG = "WXH5PayHandler"
        private const val CASHIER_PREFIX = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb"

        /** 处理器每次新建，回跳地址记在这里跨实例保留。 */
        @Volatile
        private var pendingRedirectUrl: String? = null

        fun isWXH5Pay(url: String?): Boolean = url?.startsWith(CASHIER_PREFIX) == true
    }
}
