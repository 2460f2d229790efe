/*
 * Shows a customer service web page in a WebView, using the URL that start puts in the intent.
 * onCreate checks the URL and sets up the WebView settings and cookies. It installs a chrome
 * client that drives the progress bar and passes the page's file picker requests to an
 * activity-result launcher, plus a view client that hands non-http(s) links to other apps.
 * fileCallback holds the single pending file request between onShowFileChooser and the launcher's
 * result. Back navigation walks the WebView history before closing, and the WebView is destroyed
 * in onDestroy.
 */
package cn.elnonia.app.customerservice

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import cn.elnonia.app.R
import com.blankj.utilcode.util.ToastUtils

/**
 * 应用内客服页：用 WebView 加载传入的客服 URL。
 *
 * - 启用 DOM Storage（[WebSettings.setDomStorageEnabled]）并接受第三方 Cookie；
 * - 启用 JS / 文件选择；
 * - 非 http/https 协议的链接交给系统应用打开，而不是在 WebView 中加载。
 */
@SuppressLint("SetJavaScriptEnabled")
class CustomerServiceActivity : AppCompatActivity() {

    private lateinit var webView: WebView
    private lateinit var progress: ProgressBar
    /**
     * Pending file request from the page. It is set in onShowFileChooser and cleared as soon as it
     * is answered, so this class answers each callback at most once.
     */
    private var fileCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Registered as a property initializer, before the activity is started, which
     * registerForActivityResult requires.
     */
    private val fileChooser = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val uris = if (result.resultCode == Activity.RESULT_OK) {
            WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data)
        } else null
        // A cancelled picker still answers with an empty array, so the page's request is always
        // completed.
        fileCallback?.onReceiveValue(uris ?: arrayOf())
        fileCallback = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_service)

        // A null or blank URL finishes the activity before webView or progress are assigned. This
        // is why onBackPressed and onDestroy check isInitialized.
        val url = intent?.getStringExtra(EXTRA_URL)
        if (url.isNullOrBlank()) {
            ToastUtils.showShort("客服链接为空")
            finish()
            return
        }

        webView = findViewById(R.id.webview_cs)
        progress = findViewById(R.id.progress_cs)
        findViewById<TextView>(R.id.btn_cs_back).setOnClickListener { goBackOrFinish() }

        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            allowFileAccess = true
            useWideViewPort = true
            loadWithOverviewMode = true
            // https 页面不加载 http 脚本等混合内容，http 图片和媒体照常加载。
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            mediaPlaybackRequiresUserGesture = false
            // 在 UA 后追加 app 标识。
            userAgentString = userAgentString + " LongxiaApp/0.3.17"
        }
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                progress.progress = newProgress
                // Reaching 100 hides the bar. Any lower value shows it again, so the next
                // navigation brings it back.
                progress.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // A request that is still pending is answered with null before it is replaced.
                fileCallback?.onReceiveValue(null)
                fileCallback = filePathCallback
                return try {
                    fileChooser.launch(fileChooserParams!!.createIntent())
                    true
                } catch (e: Exception) {
                    fileCallback = null
                    false
                }
            }
        }

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val uri = request?.url ?: return false
                val scheme = uri.scheme?.lowercase()
                if (scheme.isNullOrBlank() || scheme == "http" || scheme == "https") return false
                // 非 http(s) 链接：交给系统处理
                return try {
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                    true
                } catch (_: Exception) {
                    // When no app can open the link, returning false lets the WebView try to load
                    // it itself.
                    false
                }
            }
        }

        webView.loadUrl(url)
    }

    private fun goBackOrFinish() {
        // Used by the layout's back button, with the same history rule as the system back key.
        if (webView.canGoBack()) webView.goBack() else finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (this::webView.isInitialized && webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        if (this::webView.isInitialized) {
            webView.destroy()
        }
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_URL = "extra_cs_url"

        @JvmStatic
        fun start(context: Context, url: String) {
            val intent = Intent(context, CustomerServiceActivity::class.java)
                .putExtra(EXTRA_URL, url)
            // Starting an activity from a non-Activity context, such as the application, needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
