/*
 * Tests the Discover tab of MainActivity under Robolectric against the shared StandInBackend's
 * workshop content. Articles and banners are published straight into the backend state.
 * openDiscover marks the privacy policy as agreed and launches MainActivity on tab index 2. await
 * polls the window's texts or views until the content arrives. Taps then open NewsDetailActivity
 * or WebViewActivity, taken with next(), and the tests check what their WebViews were asked to
 * load.
 */
package cn.elnonia.app.discover

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import cn.elnonia.app.MainActivity
import cn.elnonia.app.R
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.home.HomeTestKit.app
import cn.elnonia.app.home.HomeTestKit.launch
import cn.elnonia.app.home.HomeTestKit.signIn
import cn.elnonia.app.home.HomeTestKit.state
import cn.elnonia.app.home.HomeTestKit.tapText
import cn.elnonia.app.home.HomeTestKit.texts
import cn.elnonia.app.webview.WebViewActivity
import cn.elnonia.app.workshop.WorkshopTestKit.await
import cn.elnonia.app.workshop.WorkshopTestKit.next
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.backend.StandInBackend
import standin.backend.workshop

/** The Discover tab: the operator's articles listed, searched and read, and a banner opening its page. */
@RunWith(RobolectricTestRunner::class)
class DiscoverTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    private fun openDiscover(): MainActivity {
        // The privacy flag is set before launch, and CURRENT_INDEX 2 selects the Discover tab.
        VMOSMMKV.Default.isAgreePrivacyPolicy = true
        return launch(Intent(app, MainActivity::class.java).putExtra(MainActivity.CURRENT_INDEX, 2))
    }

    @Test
    fun articlesAreListedSearchedAndRead() {
        signIn()
        // Two articles under "game"; the search 版本 must keep only the second.
        state.workshop.publishText("game", "新游上线", "<p>新游正文</p>")
        state.workshop.publishText("game", "版本更新公告", "<p>更新正文</p>")
        val main = openDiscover()
        val root = main.window.decorView
        await("the articles") { texts(root).containsAll(listOf("新游上线", "版本更新公告")) }

        root.findViewById<EditText>(R.id.ed_discover_search)!!.setText("版本")
        // Waits for 新游上线 to leave the screen, which only the search narrowing the list can cause.
        await("the search") { !texts(root).contains("新游上线") }
        tapText(root, "版本更新公告")
        val detail = next(main, NewsDetailActivity::class.java)
        // The body is loaded through loadDataWithBaseURL, so the shadow's last such call holds the
        // article's HTML.
        await("the body") { shadowOf(detail.findViewById<WebView>(R.id.web_detail)!!).lastLoadDataWithBaseURL != null }
        assertEquals("版本更新公告", detail.findViewById<TextView>(R.id.tv_bar_title)!!.text.toString())
        assertTrue(shadowOf(detail.findViewById<WebView>(R.id.web_detail)!!).lastLoadDataWithBaseURL.data.contains("<p>更新正文</p>"))
    }

    @Test
    fun aBannerOpensItsPage() {
        signIn()
        val base = StandInBackend.shared().baseUrl
        // An "advertising" entry with a cover and a target URL on the backend's base URL is shown
        // as a banner.
        state.workshop.publishText("advertising", "春季活动", "", cover = "$base/img/spring.png", targetUrl = "$base/h5/spring")
        val main = openDiscover()
        val banner = main.window.decorView.findViewById<View>(R.id.banner_discover)!!
        await("the banner") { banner.isShown && cn.elnonia.app.home.HomeTestKit.views(banner).any { it.hasOnClickListeners() } }
        // Clicks the last clickable view inside the banner.
        cn.elnonia.app.home.HomeTestKit.views(banner).last { it.hasOnClickListeners() }.performClick()

        val page = next(main, WebViewActivity::class.java)
        // Only the start of the URL is compared, so anything appended after /h5/spring is
        // accepted.
        assertTrue(shadowOf(page.findViewById<WebView>(R.id.webView)!!).lastLoadedUrl.startsWith("$base/h5/spring"))
    }
}
