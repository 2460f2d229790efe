/*
 * Shows a web page in a WebView, started through startWebViewActivity, which packs the URL, title,
 * flags and plugin class names into the Intent. setUp reads that state back. It fills user
 * placeholders into the URL, appends query parameters, wipes and reseeds cookies and web storage,
 * configures the WebView, builds URL-handler plugins by class name and exposes two JavaScript
 * bridges. Each navigation goes to the plugins first, then either stays in the view for the
 * starting host or the H5 server host, or leaves for an external app. File chooser requests run
 * through UploadActivity via openFileLauncher, and the shared filePathCallback holds the page's
 * callback until the result arrives.
 */
package cn.elnonia.app.webview

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.BuildConfig
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityWebViewBinding
import cn.elnonia.app.dialog.TopNotificationPopup
import cn.elnonia.app.service.vo.WebItemInfo
import cn.elnonia.app.upload.UploadActivity
import cn.elnonia.app.upload.UploadExtras
import cn.elnonia.app.webview.plugins.AlipayWebViewUrlHandler
import cn.elnonia.app.webview.plugins.DefaultWebViewUrlHandler
import cn.elnonia.app.webview.plugins.InviteAwardPlugin
import cn.elnonia.app.webview.plugins.WeixinPayWebViewUrlHandler
import cn.elnonia.app.webview.plugins.WXH5PayHandler
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.PermissionUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.visibleOrGone
import com.tencent.mars.xlog.Log
import com.galtator.MainApplication
import com.galtator.pro.view.Toolbar
import com.galtator.user.UserManager
import com.galtator.utils.CookieUtils
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.utils.pool.ObjectCachePool
import com.britenia.baseview.BaseCompatActivity
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.io.File

/**
 * The class body keeps one pending file-chooser callback and one result launcher; everything else
 * about a page lives in locals captured by the clients built in setUp.
 */
class WebViewActivity :
    BaseCompatActivity<ActivityWebViewBinding>() {

    companion object {

        const val TAG = "WebViewActivity"
        /**
         * Intent extra keys written by startWebViewActivity and read back in setUp; both sides
         * must use the same constant, or the value falls back to its default.
         */
        const val WEB_VIEW_URL = "webViewUrl"
        const val WEB_VIEW_TITLE = "webViewTitle"
        const val WEB_VIEW_PLUGIN = "webViewPlugin"
        const val WEB_NEED_GET_PARAMS = "needGetParams"
        const val WEB_SHOW_TITLE_BAR = "showTitleBar"

        /**
         * Builds the Intent and starts the page. Plugins travel as fully qualified class names
         * because setUp recreates them by reflection through getInstanceByClassName, so each
         * listed class needs a no-argument constructor. With no plugins argument the four default
         * handlers are passed in the order shown, and that order decides which one may intercept a
         * URL first.
         */
        @JvmStatic
        fun startWebViewActivity(
            context: Context,
            title: String? = null,
            url: String?,
            plugins: ArrayList<Class<*>> = arrayListOf(
                AlipayWebViewUrlHandler::class.java,
                WeixinPayWebViewUrlHandler::class.java,
                DefaultWebViewUrlHandler::class.java,
                InviteAwardPlugin::class.java
            ),
            needGetParams: Boolean? = false,
            showTitleBar: Boolean = true
        ) {
            Intent(context, WebViewActivity::class.java).apply {
                putExtra(WEB_VIEW_URL, url)
                putExtra(WEB_VIEW_TITLE, title)
                // The names are copied into a fresh ArrayList so they are stored as a string list
                // extra, which getStringArrayListExtra reads back in setUp.
                putExtra(
                    WEB_VIEW_PLUGIN,
                    ArrayList(plugins.map { it.name })
                )
                putExtra(
                    WEB_NEED_GET_PARAMS,
                    needGetParams
                )
                putExtra(WEB_SHOW_TITLE_BAR, showTitleBar)
            }.let {
                // Starting an activity from a non-Activity context, such as the application, needs
                // FLAG_ACTIVITY_NEW_TASK, otherwise Android throws.
                if (context !is Activity) {
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(it)
            }
        }
    }

    /**
     * Callback handed over by onShowFileChooser and held until the upload result returns; it is
     * cleared after one use because WebView expects each chooser callback to be answered once.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Registered in onCreate, since result launchers must be registered before the activity
     * starts; onShowFileChooser launches it.
     */
    private lateinit var openFileLauncher: ActivityResultLauncher<UploadExtras>

    /**
     * Contract for URL plugins: onPageFinished is told of every finished page, and
     * shouldInterceptUrl returns true when the plugin has handled a navigation itself, so the
     * WebView must not load it.
     */
    interface WebViewUrlHandlerPlugin {
        fun onPageFinished(toolbar: Toolbar?, webView: WebView, url: String?)
        fun shouldInterceptUrl(toolbar: Toolbar?, webView: WebView, url: String?): Boolean
    }

    /**
     * Marker type: any plugin implementing it is left out of the URL handlers built in setUp, even
     * if it also implements WebViewUrlHandlerPlugin.
     */
    interface WebViewJavascriptPlugin {
        fun functionName(): String
    }

    /**
     * Composite handler that lets setUp treat the whole plugin list as a single
     * WebViewUrlHandlerPlugin.
     */
    class UrlHandlerPlugin : WebViewUrlHandlerPlugin {
        private val plugins = mutableListOf<WebViewUrlHandlerPlugin>()
        fun addPlugins(plugins: List<WebViewUrlHandlerPlugin>) {
            // Appends, so plugins keep the order of the given list; calling again adds more rather
            // than replacing.
            this.plugins.addAll(plugins)
        }

        override fun onPageFinished(
            toolbar: Toolbar?,
            webView: WebView,
            url: String?
        ) {
            plugins.forEach {
                it.onPageFinished(toolbar, webView, url)
            }
        }

        override fun shouldInterceptUrl(
            toolbar: Toolbar?,
            webView: WebView,
            url: String?
        ): Boolean {
            // any stops at the first plugin that returns true, so later plugins never see that
            // URL; with the default list, a URL claimed by AlipayWebViewUrlHandler never reaches
            // DefaultWebViewUrlHandler. An empty list returns false and the navigation continues
            // normally.
            return plugins.any {
                it.shouldInterceptUrl(toolbar, webView, url)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The contract turns UploadExtras into the UploadActivity intent and turns its result back
        // into a WebItemInfo, which is null on cancel or any other non-OK result.
        openFileLauncher = registerForActivityResult(object : ActivityResultContract<UploadExtras, WebItemInfo?>() {

            override fun createIntent(context: Context, input: UploadExtras): Intent {
                return UploadActivity.newIntent(context, input)
            }

            override fun parseResult(resultCode: Int, intent: Intent?): WebItemInfo? {
                return if (resultCode == RESULT_OK) {
                    // The picked item is read from the "_extra_" key, so UploadActivity has to put
                    // it there.
                    intent?.getParcelableExtra("_extra_")
                } else {
                    null
                }
            }
        }) {
            // Result handler: the page's onCallback function receives the event name
            // onAndroidFileInfo and the item serialized as JSON, whether or not a chooser is
            // pending.
            mBinding.webView.evaluateJavascript(
                "onCallback(\"onAndroidFileInfo\", ${GsonUtils.toJson(it)})"
            ) {
                Log.d(TAG, "onCallback: $it")
            }
            val filePath = it?.filePath
            filePathCallback?.onReceiveValue(
                if (filePath != null) {
                    arrayOf(Uri.fromFile(File(filePath)))
                } else {
                    null
                }
            )
            // Cleared so that a later result without a new chooser request cannot answer an old
            // callback a second time.
            filePathCallback = null
        }
    }

    override fun inflateViewBinding(inflater: LayoutInflater) = ActivityWebViewBinding.inflate(inflater)

    /**
     * Reads the extras, configures the WebView and loads the first page; the clients created here
     * capture title, loadUrl and the plugin manager as locals.
     */
    override fun setUp(savedInstanceState: Bundle?) {
        // Placeholders in the URL are replaced with the current token and user id, or with empty
        // text when there is no current user. Example: a URL ending ?t=<SA_TOKEN>&u=<USER_ID>,
        // with token abc and user id 42, becomes ?t=abc&u=42.
        val url = intent?.getStringExtra(WEB_VIEW_URL)?.replace(
            "<SA_TOKEN>",
            UserManager.getCurrentUserToken() ?: ""
        )?.replace(
            "<USER_ID>",
            UserManager.getCurrentUserInfo()?.userId ?: ""
        )
        val title = intent?.getStringExtra(WEB_VIEW_TITLE)
        val plugins = intent?.getStringArrayListExtra(WEB_VIEW_PLUGIN)
        val needGetParams = intent?.getBooleanExtra(WEB_NEED_GET_PARAMS, false)
        // Zoom is decided once from the starting URL and applies to every later page shown in this
        // view.
        val enableZoom = isForceZoomUrl(url)
        // The raw extra is logged here, so the logged URL still holds the placeholders rather than
        // the substituted values.
        Log.i(TAG, "setUp: url=${intent?.getStringExtra(WEB_VIEW_URL)}, title=$title, enableZoom=$enableZoom")

        mBinding.icClose.click {
            finish()
        }
        mBinding.tvTitle.text = title
        // A page that draws its own header asks for the bar to be hidden; JS can still toggle it.
        mBinding.toolbar.visibleOrGone(intent?.getBooleanExtra(WEB_SHOW_TITLE_BAR, true) != false)

        // A missing or empty URL ends the activity before any WebView setup; finish still posts
        // the refresh event.
        if (url.isNullOrEmpty()) {
            finish()
            return
        }

        // Back walks the WebView history first and leaves only when there is none, the same rule
        // as onBackPressed.
        mBinding.icBack.click {
            if (mBinding.webView.canGoBack()) {
                mBinding.webView.goBack()
            } else {
                finish()
            }
        }

        // needGetParams is nullable only because intent may be null; anything other than true
        // skips the user parameters.
        val loadUrl = injectUrlParams(
            url,
            needGetParams == true
        )

        // Cache, history and form data are wiped before use, and with LOAD_NO_CACHE below, each
        // page is fetched from the network.
        mBinding.webView.run {
            clearCache(true)
            clearHistory()
            clearFormData()
            settings.apply {
                javaScriptEnabled = true
                useWideViewPort = true
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                loadWithOverviewMode = true
                mediaPlaybackRequiresUserGesture = false
                saveFormData = true
                domStorageEnabled = true
                // Zoom support and pinch controls follow enableZoom, while the on-screen zoom
                // buttons stay hidden either way.
                setSupportZoom(enableZoom)
                builtInZoomControls = enableZoom
                displayZoomControls = false
                javaScriptCanOpenWindowsAutomatically = false
                loadsImagesAutomatically = true
                defaultTextEncodingName = Charsets.UTF_8.name()
                cacheMode = WebSettings.LOAD_NO_CACHE
                allowFileAccess = true
                databaseEnabled = true
                allowContentAccess = true
            }
            // Cookies and web storage left by any earlier page or user are removed, then the
            // session cookies are set fresh, so the site sees only the current user; flush writes
            // them to storage.
            CookieManager.getInstance().apply {
                removeAllCookies(null)
                flush()
                WebStorage.getInstance().deleteAllData()
                CookieUtils.setCookie(
                    this,
                    "userId",
                    UserManager.getCurrentUserInfo()?.userId
                )
                CookieUtils.setCookie(
                    this,
                    "token",
                    UserManager.getCurrentUserInfo()?.token
                )
                // times carries the current epoch milliseconds, so each opening of the page sends
                // a new value.
                CookieUtils.setCookie(
                    this,
                    "times",
                    System.currentTimeMillis().toString()
                )
                CookieUtils.setCookie(
                    this,
                    "runtime",
                    "appWebView"
                )
                CookieUtils.setCookie(
                    this,
                    "channel",
                    MainApplication.getChannelName()
                )
                flush()
            }
            // Downloads are not handled in the app; the URL goes to whatever app can view it, and
            // if none exists the request is only logged.
            mBinding.webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Log.i(TAG, "no activity to view download: $url")
                }
            }
            webChromeClient = object : WebChromeClient() {
                override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                    // The default return value is kept; the console message is only copied to the
                    // log.
                    return super.onConsoleMessage(consoleMessage).apply {
                        consoleMessage?.message()?.let { Log.d(TAG, it) }
                    }
                }

                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                }

                // The bar follows load progress and hides at 100; it is shown only just before the
                // initial load.
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    mBinding.pbProgress.progress = newProgress
                    if (newProgress == 100) {
                        mBinding.pbProgress.visibility = View.GONE
                    }
                }

                // Only microphone capture is handled. A request that includes audio is granted
                // audio alone, after asking for RECORD_AUDIO if the app lacks it; a request
                // without audio, such as camera only, is denied.
                override fun onPermissionRequest(request: PermissionRequest) {
                    val resources = request.resources
                    if (PermissionRequest.RESOURCE_AUDIO_CAPTURE in resources) {
                        lifecycleScope.launch {
                            if (!PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
                                // A top banner explaining the microphone use is shown before the
                                // system permission request.
                                TopNotificationPopup.show(
                                    this@WebViewActivity,
                                    R.string.permission_microphone,
                                    R.string.permission_microphone_tip
                                )
                                XXPermissions.with(this@WebViewActivity)
                                    .permission(Manifest.permission.RECORD_AUDIO)
                                    .request(object : OnPermissionCallback {
                                        // The page gets audio capture only when every permission
                                        // asked for is granted.
                                        override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                                            if (allGranted) {
                                                request.grant(arrayOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
                                            }
                                        }

                                        // Denial, permanent or not, refuses the page's request.
                                        override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                                            request.deny()
                                        }
                                    })
                            } else {
                                request.grant(arrayOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
                            }
                        }
                    } else {
                        request.deny()
                    }
                }

                // Returning true tells WebView the app owns the chooser and will answer
                // filePathCallback; fileChooserParams are not passed on, so UploadActivity alone
                // decides what can be picked.
                override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: FileChooserParams?
                ): Boolean {
                    this@WebViewActivity.filePathCallback = filePathCallback
                    openFileLauncher.launch(
                        UploadExtras(fromWebView = true)
                    )
                    return true
                }
            }
            // Class names become instances through the shared cache, nulls are dropped, and only
            // URL handlers that are not JavaScript plugins remain. A missing plugin extra gives an
            // empty list, so no URL is intercepted.
            val urlHandlerPlugins = plugins?.map {
                getInstanceByClassName(
                    it
                )
            }?.filterNotNull()?.filter {
                it !is WebViewJavascriptPlugin && it is WebViewUrlHandlerPlugin
            }?.map {
                it as WebViewUrlHandlerPlugin
            } ?: emptyList<WebViewUrlHandlerPlugin>()
            val pluginManager = UrlHandlerPlugin().apply {
                addPlugins(
                    urlHandlerPlugins
                )
            }
            // Two bridge objects are exposed to page script under the names
            // WebViewJavascriptBridge and JSInterface; both receive this activity and the binding.
            mBinding.webView.addJavascriptInterface(
                WebViewJavascriptInterface(
                    this@WebViewActivity,
                    mBinding
                ),
                "WebViewJavascriptBridge"
            )
            mBinding.webView.addJavascriptInterface(
                JSInterface(
                    this@WebViewActivity,
                    mBinding
                ),
                "JSInterface"
            )
            webViewClient = object : WebViewClient() {

                // Every finished page sets the title from the document when no title extra was
                // given, notifies the plugins with a null toolbar, and makes the WebView visible.
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    if (title.isNullOrBlank()) {
                        mBinding.tvTitle.text = view.title
                    }
                    pluginManager.onPageFinished(
                        null,
                        mBinding.webView,
                        url
                    )
                    mBinding.webView.visibility = View.VISIBLE
                }

                // Routing order: empty URLs are left to WebView, plugins may claim a URL, links to
                // another host leave the app, and everything else loads in this view.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    val url = request?.url?.toString()
                    if (url.isNullOrEmpty()) {
                        return false
                    }
                    if (pluginManager.shouldInterceptUrl(
                            null,
                            mBinding.webView,
                            url
                        )
                    ) {
                        return true
                    }
                    // A host counts as local if it equals the starting URL's host or the H5
                    // server's host, or if WXH5PayHandler recognises the URL. Example: starting on
                    // host A, a link on host A loads here, while one on host B opens outside.
                    val host = Uri.parse(url).host
                    if (host != Uri.parse(loadUrl).host && host != Uri.parse(BuildConfig.H5_SERVER_URL).host && !WXH5PayHandler.isWXH5Pay(url)) {
                        // Another site opens in the browser, away from this page's bridges, cookies and microphone.
                        try {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } catch (e: ActivityNotFoundException) {
                            // No browser: the link stays unopened.
                        }
                        return true
                    }
                    // Local links are loaded explicitly in this view and reported as handled.
                    view?.loadUrl(url)
                    return true
                }

                // Any certificate error cancels the load instead of proceeding with it.
                override fun onReceivedSslError(
                    view: WebView?,
                    handler: SslErrorHandler?,
                    error: SslError?
                ) {
                    handler?.cancel()
                }
            }
            // The progress bar is shown right before the first load, whose URL already carries the
            // appended timestamp.
            mBinding.pbProgress.visibility = View.VISIBLE
            mBinding.webView.loadUrl(loadUrl)
        }
    }

    /**
     * 判断 URL 是否需要强制开启缩放
     *
     * @param url WebView 加载的 URL
     * @return 如果 URL 需要强制开启缩放返回 true，否则返回 false
     */
    private fun isForceZoomUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }

        // 提取 URL 的主要部分（去除查询参数和锚点）
        val urlWithoutParams = url.split("?")[0].split("#")[0].trim()

        // 定义需要强制开启缩放的 URL 列表
        val forceZoomUrls = listOf(
            "https://h.cloudphone.example/agreement/index.html?code=USER_AGREEMENT".trim(),
            "https://h.cloudphone.example/agreement/index.html?code=EXEMPT_STATEMENT".trim(),
            "https://h.cloudphone.example/agreement/deduction_instructions.html".trim(),
            "https://h.cloudphone.example/agreement/index.html?code=VIP_PURCHASE_AGREEMENT".trim(),
            "https://h.cloudphone.example/agreement/preorder_purchase_agreement.html".trim(),
            "https://h.cloudphone.example/agreement/index.html?code=PRIVACY_POLICY".trim(),
            "https://h.cloudphone.example/agreement/recharge_agreement.html".trim(),
            "https://api.appvendor.example/invite/inviteRule".trim(),
            "https://h.cloudphone.example/agreement/index.html?code=DEVICE_AUTHORIZATION".trim(),
            "https://h.cloudphone.example/agreement/index.html?code=DEVICE_TRANSFER".trim(),
            "https://h.cloudphone.example/agreement/cloud_space_agreement.html ".trim(),
            "http://www.appvendor.example/kefu.htm".trim(),
            "https://h.cloudphone.example/agreement/cloud_space_instructions.html".trim(),
            "https://support.qq.com/products/425223".trim(),
            "https://support.qq.com/products/425223/faqs-more/".trim(),
            "https://h.cloudphone.example/agreement/cloud_space_instructions.html".trim()
        ).map { BuildConfig.host(it) }

        // 检查 URL 是否以任一需要强制缩放的 URL 开头
        return forceZoomUrls.any { forceZoomUrl ->
            val forceZoomUrlWithoutParams = forceZoomUrl.substringBefore('?').substringBefore('#').trim()
            // Both sides lose their query and fragment first, so list entries that differ only by
            // ?code= reduce to the same path, and any loaded URL on that path or beneath it
            // matches. Example: a page at …/agreement/index.html?code=X#top reduces to
            // …/agreement/index.html and matches, whatever X is. The comparison is case-sensitive.
            urlWithoutParams.startsWith(forceZoomUrlWithoutParams, ignoreCase = false)
        }
    }

    /**
     * Same rule as the back icon: WebView history first, then leave.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (mBinding.webView.canGoBack()) {
            mBinding.webView.goBack()
        } else {
            finish()
        }
    }

    /**
     * Rebuilds the URL with OkHttp, whose toHttpUrl throws IllegalArgumentException for anything
     * that is not an http or https URL. Existing parameters are kept and timestamp is always
     * appended; with needGetParams the session values follow it. Example: …/p?x=1 becomes
     * …/p?x=1&timestamp=1700000000000.
     */
    private fun injectUrlParams(
        url: String,
        needGetParams: Boolean
    ): String {
        return url.toHttpUrl().newBuilder().apply {
            addQueryParameter("timestamp", System.currentTimeMillis().toString())
            if (needGetParams) {
                addQueryParameter("userId", UserManager.getCurrentUserInfo()?.userId)
                addQueryParameter("token", UserManager.getCurrentUserInfo()?.token)
                addQueryParameter("times", System.currentTimeMillis().toString())
                addQueryParameter("runtime", "appWebView")
                addQueryParameter("channel", MainApplication.getChannelName())
            }
        }.build().toString()
    }

    private fun enableZoom(webView: WebView) {
        webView.evaluateJavascript(
            """
        (function() {
            var meta = document.querySelector('meta[name="viewport"]');
            if (meta) {
                var content = meta.getAttribute('content');
                if (content) {
                    // 移除 user-scalable=no，添加 user-scalable=yes
                    content = content.replace(/user-scalable\s*=\s*no/gi, '');
                    content = content.replace(/user-scalable\s*=\s*yes/gi, '');
                    if (content.indexOf('user-scalable') === -1) {
                        content += ', user-scalable=yes';
                    } else {
                        content = content.replace(/user-scalable\s*=\s*[^,]+/gi, 'user-scalable=yes');
                    }
                    meta.setAttribute('content', content);
                } else {
                    meta.setAttribute('content', 'width=device-width, initial-scale=1.0, maximum-scale=5.0, user-scalable=yes');
                }
            } else {
                // 如果没有 viewport meta 标签，创建一个
                meta = document.createElement('meta');
                meta.setAttribute('name', 'viewport');
                meta.setAttribute('content', 'width=device-width, initial-scale=1.0, maximum-scale=5.0, user-scalable=yes');
                document.getElementsByTagName('head')[0].appendChild(meta);
            }
        })();
        """.trimIndent(),
            null
        )
    }

    private fun disableZoom(webView: WebView) {
        // 通过 JavaScript 设置 viewport meta 标签
        webView.evaluateJavascript(
            """
        (function() {
            var meta = document.querySelector('meta[name="viewport"]');
            if (meta) {
                var content = meta.getAttribute('content');
                if (content) {
                    // 移除 user-scalable=yes，添加 user-scalable=no
                    content = content.replace(/user-scalable\s*=\s*yes/gi, '');
                    content = content.replace(/user-scalable\s*=\s*no/gi, '');
                    if (content.indexOf('user-scalable') === -1) {
                        content += ', user-scalable=no';
                    } else {
                        content = content.replace(/user-scalable\s*=\s*[^,]+/gi, 'user-scalable=no');
                    }
                    meta.setAttribute('content', content);
                } else {
                    meta.setAttribute('content', 'width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no');
                }
            } else {
                // 如果没有 viewport meta 标签，创建一个
                meta = document.createElement('meta');
                meta.setAttribute('name', 'viewport');
                meta.setAttribute('content', 'width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no');
                document.getElementsByTagName('head')[0].appendChild(meta);
            }
        })();
        """.trimIndent(),
            null
        )
    }

    /**
     * Returns one shared instance per class name from the default ObjectCachePool, creating it
     * with the no-argument constructor on first use, so later pages reuse it while the pool keeps
     * it. A name that cannot be loaded or constructed throws from here.
     */
    private fun getInstanceByClassName(pluginsName: String): Any? {
        return ObjectCachePool.getDefault().get(pluginsName) ?: run {
            val instance = Class.forName(pluginsName).newInstance()
            ObjectCachePool.getDefault().put(pluginsName, instance)
            instance
        }
    }

    /**
     * Every finish, including the early one for an empty URL, posts REFRESH_PROXY_STATE on the
     * global bus after the activity is told to finish.
     */
    override fun finish() {
        super.finish()
        GlobalEventBus.getInstance().publisher.post(EventMessage("REFRESH_PROXY_STATE"))
    }

    /**
     * The WebView is destroyed after super, and any pending chooser callback is dropped without
     * being answered.
     */
    override fun onDestroy() {
        super.onDestroy()
        mBinding?.webView?.destroy()
        filePathCallback = null
    }
}
