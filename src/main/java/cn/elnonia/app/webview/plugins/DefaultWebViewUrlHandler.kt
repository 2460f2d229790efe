/*
 * Acts as the general URL handler and adds an invite-code exchange action to the toolbar. When the
 * finished page is the invite URL and the exchange switch is on, it fills toolbar group 2 with a
 * text button. The button opens a single-line input dialog. Confirming sends the code through
 * vmosHttpRequest; on success the switch is turned off, the button is removed and a toast is
 * shown. For interception, only URLs starting with http pass through to the WebView.
 */
package cn.elnonia.app.webview.plugins

import android.webkit.WebView

import cn.elnonia.app.R
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.ExchangeInviteCode
import cn.elnonia.app.webview.WebViewActivity

import com.blankj.utilcode.util.ToastUtils
import com.galtator.pro.view.Toolbar
import com.galtator.utils.text.TextUtil
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.SingleLineInputDialog

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DefaultWebViewUrlHandler : WebViewActivity.WebViewUrlHandlerPlugin {

    override fun onPageFinished(toolbar: Toolbar?, webView: WebView, url: String?) {
        if (url == VmosHelper.getInviteUrl() && VmosHelper.getExchangeSwitch()) {
            // Group 2 is cleared before the button is added, so a page that finishes again does
            // not get a second copy.
            toolbar?.clearGroup(2)
            toolbar?.addTextView(
                2,
                TextUtil.getTextOfTextColor(
                    toolbar.context.getString(R.string.exchange_invite_code),
                    toolbar.context.getColor(R.color.b1_color)
                )
            ) {
                SingleLineInputDialog(toolbar.context).setHint(toolbar.context.getString(R.string.input_invite_code))
                    .setDialogTitle(toolbar.context.getString(R.string.input_invite_code))
                    .setConfirmClickListener(toolbar.context.getString(R.string.exchange)) { dialog, view ->
                        val inviteCode = (dialog as SingleLineInputDialog).editText.text.toString()
                        // An empty code is refused with a toast and no request is sent.
                        if (inviteCode.isEmpty()) {
                            ToastUtils.showShort(view.context.getString(R.string.input_empty_not_allown))
                            return@setConfirmClickListener
                        }
                        // Disabling confirm blocks a second submit while the request runs; only
                        // the error handler turns it back on.
                        view.isEnabled = false
                        GlobalScope.launch(Dispatchers.Main) {
                            vmosHttpRequest<BaseResponse> {
                                setApiServer {
                                    ServiceManager.retrofit.inviteCodeExchange(ExchangeInviteCode(inviteCode))
                                }
                                setErrorHandler {
                                    view.isEnabled = true
                                    ToastUtils.showShort(it.toString())
                                }
                            } ?: return@launch
                            // A null result from vmosHttpRequest ends the coroutine above, so the
                            // switch, the button and the success toast change only after a
                            // response arrives.
                            VmosHelper.setExchangeSwitch(false)
                            // Here `it` is the toolbar click lambda's parameter, not the dialog's
                            // view.
                            toolbar.removeViewFromGroup(2,it)
                            ToastUtils.showShort(ResUtil.getString(R.string.exchange_success))
                        }

                    }.showDialog()
            }
        }
    }

    override fun shouldInterceptUrl(toolbar: Toolbar?, webView: WebView, url: String?): Boolean {
        // Only http and https, in any letter case, go on to the WebView's loading. Null, empty and
        // every other scheme are intercepted.
        if (!url.isNullOrEmpty() && url.lowercase(Locale.ROOT).startsWith("http")) {
            return false
        }
        return true
    }

}
