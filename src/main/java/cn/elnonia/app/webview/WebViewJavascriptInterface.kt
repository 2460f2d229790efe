/*
 * Deprecated holder of a FragmentActivity and its web-view binding; callers are pointed to
 * JSInterface.
 */
package cn.elnonia.app.webview

import androidx.fragment.app.FragmentActivity

import cn.elnonia.app.databinding.ActivityWebViewBinding

@Deprecated("",ReplaceWith("JSInterface"))
class WebViewJavascriptInterface(val activity: FragmentActivity, val binding: ActivityWebViewBinding)
