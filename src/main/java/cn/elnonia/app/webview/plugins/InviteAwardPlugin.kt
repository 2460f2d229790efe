/*
 * Gives a WebView JavaScript plugin the function name sendInvitationInfo.
 */
package cn.elnonia.app.webview.plugins

import cn.elnonia.app.webview.WebViewActivity

class InviteAwardPlugin: WebViewActivity.WebViewJavascriptPlugin {

    private val TAG = "InviteAwardPlugin"

    override fun functionName(): String {
        return "sendInvitationInfo"
    }

}
