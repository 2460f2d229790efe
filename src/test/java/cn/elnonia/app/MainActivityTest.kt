package cn.elnonia.app

import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import cn.elnonia.app.dialog.ActivityDialog
import cn.elnonia.app.mine.login.LoginTestKit
import cn.elnonia.app.mine.login.LoginTestKit.app
import cn.elnonia.app.mine.login.LoginTestKit.latestDialog
import cn.elnonia.app.mine.login.LoginTestKit.launch
import cn.elnonia.app.mine.login.LoginTestKit.settle
import cn.elnonia.app.mine.login.LoginTestKit.shownText
import cn.elnonia.app.mine.login.LoginTestKit.signIn
import cn.elnonia.app.mine.login.LoginTestKit.state
import cn.elnonia.app.mine.login.LoginTestKit.tap
import cn.elnonia.app.mine.login.LoginTestKit.texts
import cn.elnonia.app.mine.login.LoginTestKit.user
import cn.elnonia.app.mine.login.LoginTestKit.view
import cn.elnonia.app.update.UpdateDialog
import cn.elnonia.app.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import com.liulishuo.filedownloader.services.FileDownloadService
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendState
import standin.backend.CoreRoutes
import standin.backend.StandInBackend

/** The main shell: its four tabs, the start-up popups in their order, the app update, and what the operator published. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // Called once for the class, before any test signs in.
            StandInBackend.shared()
        }
    }

    @Before
    fun fresh() = LoginTestKit.freshDevice()

    /** The release and the popups are the whole backend's: the other tests see none. */
    @After
    fun withdraw() {
        state.release = null
        state.activityPopups.clear()
    }

    private fun openMain(): MainActivity = launch(Intent(app, MainActivity::class.java).putExtra(MainActivity.CURRENT_INDEX, 0))

    @Test
    fun theTabsAndTheStartUpPopupsOneAfterAnother() {
        val me = signIn()
        // A version code one above the build's makes the release newer than the app; the third
        // argument false marks it as not forced, so update_close stays usable.
        state.release = BackendState.Release(BuildConfig.VERSION_CODE + 1, "9.9.9", false, "修复若干问题", ByteArray(4096) { it.toByte() })
        state.activityPopups += mapOf("id" to 7, "name" to "春季活动", "popType" to "2", "popContent" to "春季活动开始啦",
            "frequency" to 1, "modifyTime" to me.userId)
        state.addCoupon(user(me.mobilePhone), mapOf("couponName" to "新人满减券", "couponType" to 1, "parValue" to 500,
            "conditionsUse" to 3000, "popupPageType" to 0, "couponStatus" to 1))
        val main = openMain()

        settle { latestDialog() is UpdateDialog }
        val update = latestDialog() as UpdateDialog
        assertTrue(texts(update.window!!.decorView).any { it.contains("9.9.9") })
        // Blank texts are filtered out so that only the four tab labels are compared, in order.
        assertEquals(listOf(main.getString(R.string.cloud_vm), main.getString(R.string.ai_tasks), main.getString(R.string.discover),
            main.getString(R.string.mine)), texts(tabBar(main)).filter { it.isNotBlank() })
        assertFalse("the gift waits for the update dialog", giftShown(main))

        tap(update.findViewById(R.id.update_close)!!)
        // Closing the update dialog is what lets the gift window show.
        settle { giftShown(main) }
        assertTrue(giftShown(main))
        assertFalse("the activity popup waits for the gift", latestDialog() is ActivityDialog)

        tap(main.window.decorView.findViewById<View>(R.id.close_dialog)!!)
        // Both conditions are awaited together because the activity popup and the voucher text
        // both arrive after the gift is closed.
        settle { latestDialog() is ActivityDialog && main.shownText("新人满减券") != null }
        assertTrue(texts(latestDialog()!!.window!!.decorView).contains("春季活动开始啦"))
        assertTrue("the voucher comes last", main.shownText("新人满减券") != null)
    }

    /** The shell's own tab bar (the home page has a tab bar with the same id). */
    private fun tabBar(main: MainActivity): View =
        main.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).let { root -> (root as ViewGroup).children.first { it.id == R.id.tabLayout } }

    /**
     * isShown is true only when the view and all its ancestors are visible; a view that isn't
     * there gives false through the null check.
     */
    private fun giftShown(main: MainActivity) = main.window.decorView.findViewById<View>(R.id.btn_receive)?.isShown == true

    @Test
    fun theUpdateDownloadsTheReleaseAndReportsIt() {
        val me = signIn()
        // Same release as above but forced (third argument true), which hides update_close.
        state.release = BackendState.Release(BuildConfig.VERSION_CODE + 1, "9.9.9", true, "修复若干问题", ByteArray(4096) { it.toByte() })
        // The host's part: the download library's service (declared in its AAR's manifest) bound in this process.
        val service = FileDownloadService.SeparateProcessService::class.java
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, service),
            Robolectric.setupService(service).onBind(Intent(app, service)))
        openMain()
        settle { latestDialog() is UpdateDialog }
        val update = latestDialog() as UpdateDialog
        assertFalse("a forced update can't be closed", update.findViewById<View>(R.id.update_close)!!.isShown)
        tap(update.findViewById(R.id.dialog_confirm)!!)
        // The download and its report run off the test thread, so this waits up to 10 s for the
        // backend to record an upgrade log for this user.
        settle(10_000) { state.upgradeLogs.any { it["userId"] == me.userId } }
        // single also fails the test if the upgrade was reported more than once.
        val log = state.upgradeLogs.single { it["userId"] == me.userId }
        assertEquals("success", log["result"])
        assertEquals("force", log["upgradeClientScene"])
        assertEquals("9.9.9", log["targetVersion"])
    }

    @Test
    fun aNewUserSeesTheOperatorsReleaseAndPopupWhoseLinkOpensItsPage() {
        // This test seeds no release or popup itself; both come from what publishStartUp puts on
        // the backend.
        CoreRoutes.publishStartUp(LoginTestKit.backend) // what the start publishes
        signIn()
        val main = openMain()
        settle { latestDialog() is UpdateDialog }
        val update = latestDialog() as UpdateDialog
        assertTrue(texts(update.window!!.decorView).any { it.contains(state.release!!.versionName) })
        tap(update.findViewById(R.id.update_close)!!) // not forced: it can be closed
        settle { giftShown(main) }
        tap(main.window.decorView.findViewById<View>(R.id.close_dialog)!!)

        settle { latestDialog() is ActivityDialog }
        val popup = latestDialog()!!
        assertTrue(texts(popup.window!!.decorView).contains("邀请好友得云豆"))
        tap(popup.findViewById(R.id.url_content)!!)
        var page: Intent? = null
        // Started intents are polled until one targets WebViewActivity, and that intent is kept in
        // page for the URL check.
        settle { LoginTestKit.nextStarted(main)?.takeIf { it.component?.className == WebViewActivity::class.java.name }?.also { page = it } != null }
        assertEquals("${LoginTestKit.backend.baseUrl}/h5/invite", page?.getStringExtra(WebViewActivity.WEB_VIEW_URL))
    }
}
