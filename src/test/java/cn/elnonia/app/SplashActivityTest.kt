/*
 * Launches SplashActivity on a device reset with no stored consent, so the privacy dialog comes up
 * first. Agreeing stores the consent and routes on; refusing finishes the screen with nothing
 * stored or started. With consent already stored, the splash routes at once according to whether a
 * user is signed in.
 */
package cn.elnonia.app

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.mine.login.LoginTestKit
import cn.elnonia.app.mine.login.LoginTestKit.latestDialog
import cn.elnonia.app.mine.login.LoginTestKit.nextStarted
import cn.elnonia.app.mine.login.LoginTestKit.tap
import cn.elnonia.app.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import cn.elnonia.app.home.HomeTestKit
import org.robolectric.RobolectricTestRunner
import standin.backend.StandInBackend

/** Privacy consent on the first launch and the routing after it. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    @Before
    fun freshInstall() = LoginTestKit.freshDevice(consent = false)

    private fun launch() = HomeTestKit.build(SplashActivity::class.java)

    @Test
    fun agreeingIsStoredOnceAndOpensLogin() {
        val splash = launch()
        val dialog = latestDialog()!!
        val message = dialog.findViewById<TextView>(R.id.dialog_message)!!
        // The dialog message carries its links as ClickableSpans, and exactly two are expected.
        val links = (message.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        assertEquals(2, links.size)
        links.forEach { it.onClick(message) }
        // Each link click starts one page, and the pages are taken here in turn.
        val pages = listOf(nextStarted(splash)!!, nextStarted(splash)!!)
        assertEquals(listOf(WebViewActivity::class.java.name), pages.map { it.component!!.className }.distinct())
        assertEquals(setOf("USER_AGREEMENT", "PRIVACY_POLICY"),
            pages.map { it.getStringExtra(WebViewActivity.WEB_VIEW_URL)!!.substringAfter("code=") }.toSet())

        tap(dialog.findViewById(R.id.dialog_confirm)!!)
        assertTrue(VMOSMMKV.Default.isAgreePrivacyPolicy)
        assertEquals("LoginActivity", LoginTestKit.nextScreen(splash))
        assertTrue(splash.isFinishing)

        // A later launch asks nothing and routes at once.
        val again = launch()
        // The consent stored by the confirm tap is still there, so no dialog is shown.
        assertNull(latestDialog())
        assertEquals("LoginActivity", LoginTestKit.nextScreen(again))
    }

    @Test
    fun refusingClosesTheAppWithoutConsent() {
        val splash = launch()
        tap(latestDialog()!!.findViewById(R.id.dialog_cancel)!!)
        assertTrue(splash.isFinishing)
        assertFalse(VMOSMMKV.Default.isAgreePrivacyPolicy)
        assertNull(nextStarted(splash))
    }

    @Test
    fun aStoredUserGoesStraightToTheMainScreen() {
        // Consent is stored first, so the sign-in alone decides the route.
        LoginTestKit.freshDevice(consent = true)
        LoginTestKit.signIn()
        val splash = launch()
        assertNull(latestDialog())
        assertEquals("MainActivity", LoginTestKit.nextScreen(splash))
    }
}
