/*
 * Checks WebViewActivity against the shared backend: the URL it loads, its JSInterface bridge, an
 * APK download through DownloadManager and UpdateDownloadReceiver, and where its WebViewClient
 * sends tapped links. Each test signs in, opens the activity from the host screen with open, and
 * works on the returned WebView through its Robolectric shadow. Link taps go straight to
 * shouldOverrideUrlLoading as requests built by tap, so no page script runs; the checks read the
 * last loaded URL, the last evaluated script and the next started activity.
 */
package cn.elnonia.app.webview

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import cn.elnonia.app.R
import cn.elnonia.app.home.HomeTestKit.app
import cn.elnonia.app.home.HomeTestKit.host
import cn.elnonia.app.home.HomeTestKit.signIn
import cn.elnonia.app.workshop.WorkshopTestKit.await
import cn.elnonia.app.workshop.WorkshopTestKit.next
import com.galtator.user.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import cn.elnonia.app.mine.UpdateDownloadReceiver
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager
import standin.backend.StandInBackend

/** In-app pages: the page's bridge to the app with an APK download that installs, and WeChat's H5 pay through the URL plugins. */
@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // Called only so the shared backend exists before any test runs.
            StandInBackend.shared()
        }
    }

    /**
     * Read from the shared backend on every access, so page URLs always point at it.
     */
    private val base get() = StandInBackend.shared().baseUrl

    private fun open(url: String): WebView {
        val from = host()
        WebViewActivity.startWebViewActivity(from, "活动", url)
        // next returns the WebViewActivity started from the host screen; the !! fails the test if
        // it has no R.id.webView.
        return next(from, WebViewActivity::class.java).findViewById<WebView>(R.id.webView)!!
    }

    /** A tapped link to [url] in the page's main frame. */
    private fun tap(url: String) = object : WebResourceRequest {
        // A main-frame GET with a user gesture and no redirect, so the client sees it as an
        // ordinary tap on a link.
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun thePageReachesTheAppThroughTheBridgeAndItsApkDownloadInstalls() {
        val me = signIn()
        val web = open("$base/h5/activity?token=<SA_TOKEN>")
        val loaded = Uri.parse(shadowOf(web).lastLoadedUrl)
        // Whatever token the opened URL carries, the loaded URL must carry the signed-in user's
        // token and gain a timestamp parameter.
        assertEquals(UserManager.getCurrentUserToken(), loaded.getQueryParameter("token"))
        assertTrue(loaded.getQueryParameter("timestamp") != null)
        val bridge = shadowOf(web).getJavascriptInterface("JSInterface") as JSInterface
        assertEquals(me.userId, bridge.getUserId())

        // onDownloaded is the page function the bridge later calls through evaluated script.
        bridge.downloadFile("$base/download/game.apk", "onDownloaded")
        val downloads = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        await("the download") { downloads.requestCount == 1 }
        // The receiver was told which download to install; the system's download service finishes it and says so.
        val id = UpdateDownloadReceiver.downloadId
        // The status is set before the broadcast, so when the receiver handles
        // ACTION_DOWNLOAD_COMPLETE for this id the download already reads as successful.
        Shadow.extract<ShadowDownloadManager.ShadowRequest>(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL)
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))

        // peekNextStartedActivity leaves the intent in place; the installer is recognised by the
        // APK MIME type.
        await("the installer") { shadowOf(app).peekNextStartedActivity()?.type == "application/vnd.android.package-archive" }
        await("the page told") { shadowOf(web).lastEvaluatedJavascript?.startsWith("onDownloaded(true") == true }
        // The file's path reaches the page as a string, so the script is valid.
        assertTrue(shadowOf(web).lastEvaluatedJavascript!!.startsWith("onDownloaded(true, \""))
    }

    @Test
    fun weChatH5PayOpensWeChatAndReturnsToTheResultPage() {
        signIn()
        val wechat = Intent(Intent.ACTION_VIEW, Uri.parse("weixin://wap/pay?prepayid=1"))
        // Registering a resolver makes the weixin: intent resolvable, so the client has an
        // activity to hand it to.
        shadowOf(app.packageManager).addResolveInfoForIntent(wechat, ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "com.tencent.mm"; name = "WXPayEntry" }
        })
        val web = open("$base/h5/shop")
        val client = shadowOf(web).webViewClient
        fun go(url: String) = client.shouldOverrideUrlLoading(web, tap(url))
        val result = "$base/h5/shop/paid?order=1"
        // The cashier URL carries the result page, URL-encoded, in redirect_url.
        val cashier = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=1&redirect_url=" + Uri.encode(result)

        go(cashier)
        assertEquals(cashier, shadowOf(web).lastLoadedUrl)
        // Unlike the cashier page, the weixin: link must start an activity carrying the same data
        // rather than load in the WebView.
        go(wechat.dataString!!)
        assertEquals(wechat.dataString, shadowOf(app).nextStartedActivity.dataString)
        go(result)
        // The redirect target loads back in the WebView, so the user returns to the shop's result
        // page.
        assertEquals(result, shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun aLinkToAnotherSiteOpensInTheBrowserAndNotBesideTheBridge() {
        signIn()
        val web = open("$base/h5/shop")
        val shop = shadowOf(web).lastLoadedUrl
        val other = "https://news.example.org/article/1"
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, tap(other))
        // lastLoadedUrl is still the shop page, so the WebView did not navigate; the browser
        // intent carries the link unchanged.
        assertEquals(shop, shadowOf(web).lastLoadedUrl)
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(other, browser.dataString)
    }
}
