/*
 * These Robolectric tests drive MainActivity's Mine tab against the shared in-process backend.
 * Each test first seeds backend state, through Steps.signIn and through direct writes to
 * state.mine made while holding its lock. It then opens the tab with openMine, clicks views on the
 * MineFragment binding and polls with settle until the screen or the backend shows the outcome.
 * Activities the app starts are not launched by Robolectric. They are read from the shadows'
 * started-activity queues and created with Steps.open when the test has to go on inside them.
 * closeScreens destroys those screens after every test.
 */
package cn.elnonia.app.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import cn.elnonia.app.MainActivity
import cn.elnonia.app.customerservice.CustomerServiceActivity
import cn.elnonia.app.mine.msgcenter.MsgCenterActivity
import cn.elnonia.app.mine.msgcenter.MsgDetailActivity
import cn.elnonia.app.webview.WebViewActivity
import cn.elnonia.app.mine.Steps.backend
import cn.elnonia.app.mine.Steps.settle
import cn.elnonia.app.mine.Steps.signIn
import cn.elnonia.app.mine.Steps.state
import cn.elnonia.app.mine.Steps.texts
import cn.elnonia.app.mine.Steps.toast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.MineRoutes
import standin.backend.MineState
import standin.backend.StandInBackend
import standin.backend.mine
import standin.backend.postMessage

/**
 * The Mine tab: its badges, the message centre, scanning a PC login code, the customer service entry, the pages the
 * operator's config names and the welfare group.
 */
@RunWith(RobolectricTestRunner::class)
class MineHubTest {
    /**
     * StandInBackend.shared() returns the instance that Steps.backend and Steps.state read, so
     * calling it once per class starts the server that the app's requests and the test's seeding
     * both reach.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    /**
     * Steps.closeAll pauses, stops and destroys every screen opened through Steps.open, newest
     * first, so none of them keeps reacting to app events in the next test.
     */
    @After
    fun closeScreens() = Steps.closeAll()

    /** MainActivity on its Mine tab, opened with the intent the app builds for it. */
    private fun openMine(): Pair<MainActivity, MineFragment> {
        // The intent the app builds is only recorded on the application's shadow, so the next line
        // takes it from there and creates MainActivity from it.
        val app = RuntimeEnvironment.getApplication()
        MainActivity.startMainActivityActivity(app, 3)
        val activity = Steps.open(MainActivity::class.java, shadowOf(app).nextStartedActivity)
        // MineFragment may sit under another fragment's child manager rather than in the
        // activity's own manager, so every manager is walked depth-first.
        fun all(fa: FragmentActivity): List<Fragment> {
            fun walk(f: Fragment): List<Fragment> = listOf(f) + f.childFragmentManager.fragments.flatMap(::walk)
            return fa.supportFragmentManager.fragments.flatMap(::walk)
        }
        // Waits up to 2000 ms for a resumed MineFragment. If the wait times out, the first() on
        // the next line still succeeds as long as any MineFragment exists, even one that is not
        // resumed.
        settle(2000) { all(activity).any { it is MineFragment && it.isResumed } }
        return activity to all(activity).filterIsInstance<MineFragment>().first()
    }

    @Test
    fun badgesShowUnreadMessagesAndRepliesAndTheMessageCentreReadsThem() {
        val user = signIn("13900000001")
        // This posted message is the one the transfer row of the message centre later shows, with
        // an unread count of 1.
        state.postMessage(user, 2, "您收到1台转让的云手机")
        // The feedback is appended under the state.mine lock because the backend serves the app's
        // requests on other threads, and the reply then turns it into an answered item for the
        // feedback dot.
        val feedback = MineState.Feedback(state.nextId(), user.userId, 1, "画面卡顿严重", null, null, MineRoutes.now())
        synchronized(state.mine) { state.mine.feedback += feedback }
        MineRoutes.reply(state, feedback.id, "已为您处理")

        val (activity, mine) = openMine()
        // settle without a time limit polls for up to its default of 3000 ms.
        assertTrue("message badge", settle { mine.mBinding.ivMsgBadge.visibility == View.VISIBLE })
        assertTrue("feedback dot", settle { mine.mBinding.vOtherDot.visibility == View.VISIBLE })

        mine.mBinding.clMessage.performClick()
        val centreIntent = shadowOf(activity).nextStartedActivity
        assertEquals(MsgCenterActivity::class.java.name, centreIntent.component?.className)
        val centre = Steps.open(MsgCenterActivity::class.java, centreIntent)
        assertTrue(settle { texts(centre.window.decorView).containsAll(listOf("转移通知", "1")) })

        // The transfer row opens its messages; reading them clears the unread count on the server.
        val row = Steps.viewWithText(centre.window.decorView, "转移通知")!!
        // Walks up from the title's TextView to the item view directly under the RecyclerView and
        // clicks that, since the row, not the label, opens the detail. first() throws if no
        // ancestor qualifies.
        generateSequence(row) { it.parent as? View }.first { it.parent is androidx.recyclerview.widget.RecyclerView }.performClick()
        val detail = Steps.open(MsgDetailActivity::class.java, shadowOf(centre).nextStartedActivity)
        assertTrue(settle { texts(detail.window.decorView).any { it.contains("您收到1台转让的云手机") } })
        // all() on an empty list is true, so this check depends on the message posted above
        // existing for this user.
        assertTrue(synchronized(state.mine) { state.mine.messages.filter { it.userId == user.userId }.all { it.read } })
    }

    @Test
    fun scanningAPcLoginCodeConfirmsThatLogin() {
        val user = signIn("13900000002")
        // A null value is a pending PC login that no user has confirmed yet. A successful scan
        // must replace it with the signed-in user's id.
        synchronized(state.mine) { state.mine.pcLogins["PC-7"] = null }
        val (activity, mine) = openMine()

        // Taps the scan button, skips any other for-result request until the capture screen's
        // request appears, then answers that request with the scanned text under SCAN_RESULT. If
        // no such request was made, first() throws.
        fun scan(contents: String) {
            mine.mBinding.ivScan.performClick()
            val request = generateSequence { shadowOf(activity).nextStartedActivityForResult }
                .first { it.intent.component?.className == CustomCaptureActivity::class.java.name }
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", contents))
        }
        // Text that is not the JSON login form must end in a toast that starts with the
        // scan-failure prefix.
        scan("not a login code")
        assertTrue(settle { toast()?.startsWith("扫描失败") == true })
        settle(600) // the scan button ignores a second tap within half a second

        // The JSON carries the loginId seeded above, so the app confirms that pending login for
        // the current user.
        scan("""{"loginId":"PC-7"}""")
        assertTrue(settle { synchronized(state.mine) { state.mine.pcLogins["PC-7"] } == user.userId })
        assertTrue(settle { toast() == "PC端登录成功" })
    }

    @Test
    fun customerServiceOpensTheEntryTheServerGives() {
        signIn("13900000003")
        val (activity, mine) = openMine()
        // Lets the tab's startup requests finish before the tap.
        settle(1500)
        mine.mBinding.ivCustomer.performClick()
        var started: Intent? = null
        // The start can be recorded on the activity or on the application, so both queues are
        // checked, and the intent found is kept in started for the URL check.
        assertTrue(settle { (shadowOf(activity).nextStartedActivity ?: Steps.nextStarted())?.also { started = it }
            ?.component?.className == CustomerServiceActivity::class.java.name })
        assertTrue(started!!.getStringExtra("extra_cs_url")!!.startsWith("${backend.baseUrl}/h5/customer-service"))
    }

    @Test
    fun speedTestAndCouponsOpenThePagesTheConfigNames() {
        signIn("13900000004")
        val (activity, mine) = openMine()
        // Taps a row, catches the next started intent from either queue, asserts it targets
        // WebViewActivity and returns the URL it carries.
        fun opened(row: View): String {
            row.performClick()
            var started: Intent? = null
            assertTrue(settle { (shadowOf(activity).nextStartedActivity ?: Steps.nextStarted())?.also { started = it } != null })
            assertEquals(WebViewActivity::class.java.name, started!!.component?.className)
            return started!!.getStringExtra(WebViewActivity.WEB_VIEW_URL)!!
        }
        // The speed-test URL is compared exactly. The coupon URL ends with the user's token, so
        // only its prefix up to the token parameter is checked.
        assertEquals("${backend.baseUrl}/h5/speed-test", opened(mine.mBinding.laySpeedTest))
        assertTrue(opened(mine.mBinding.layCoupon).startsWith("${backend.baseUrl}/h5/coupons?runtime=appWebView&token="))
    }

    @Test
    fun theWelfareGroupShowsItsQrCode() {
        signIn("13900000005")
        val (activity, mine) = openMine()
        mine.mBinding.layWelfareGroup.performClick()
        // The Mine row carries the group's name too: the popup's row is the one with its platform.
        assertTrue(settle { texts(activity.window.decorView).contains("微信") })
        // Exactly 2 texts match: the Mine row's label and the popup's group row.
        assertEquals(2, texts(activity.window.decorView).count { it == "福利交流群" })
    }
}
