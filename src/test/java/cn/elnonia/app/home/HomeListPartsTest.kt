/*
 * Robolectric tests cover pieces of the home list: the live preview's screenshot requests,
 * pull-to-refresh, moving a phone picked in the group drawer, the hourly-to-monthly beans popup,
 * and voucher row binding. openHome starts MainActivity and waits for a phone name in rv_home.
 * requests counts the backend's logged paths, so a test can compare a count taken before an action
 * with one taken after.
 */
package cn.elnonia.app.home

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.MainActivity
import cn.elnonia.app.R
import cn.elnonia.app.activity.MoveGroupFragment
import cn.elnonia.app.home.HomeTestKit.app
import cn.elnonia.app.home.HomeTestKit.phone
import cn.elnonia.app.home.HomeTestKit.settle
import cn.elnonia.app.home.HomeTestKit.signIn
import cn.elnonia.app.home.HomeTestKit.startNext
import cn.elnonia.app.home.HomeTestKit.state
import cn.elnonia.app.home.HomeTestKit.texts
import cn.elnonia.app.home.HomeTestKit.views
import cn.elnonia.app.home.h2m.H2mActivity
import cn.elnonia.app.home.h2m.H2mPopup
import cn.elnonia.app.pay.awaitShown
import cn.elnonia.app.pay.host
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vo.VoucherResponse
import com.britenia.baseview.FragmentContainerActivity
import com.galtator.user.UserManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.backend.HomeRoutes
import standin.backend.StandInBackend

/** The home list's parts: the live preview of the shown cards, pull-to-refresh, the group drawer's move, hourly to monthly. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
class HomeListPartsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    /**
     * A getter, so each use asks StandInBackend.shared() again.
     */
    private val backend get() = StandInBackend.shared()

    /** The main screen on its home tab once the list shows [name]. */
    private fun openHome(name: String): Pair<MainActivity, HomeFragment> {
        MainActivity.startMainActivityActivity(app)
        val main = startNext<MainActivity>()
        val home = { main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull() }
        assertTrue("home list shows $name", settle(10_000) { name in texts(main.findViewById<RecyclerView>(R.id.rv_home)) })
        // Drains every queued started activity, so a later nextStartedActivity read sees only
        // activities started after this point.
        while (shadowOf(main).nextStartedActivity != null) Unit
        // home() is called after the wait; !! fails the test if no HomeFragment is attached.
        return main to home()!!
    }

    /**
     * Counts logged requests whose path ends with the given suffix; callers compare against a
     * count taken earlier rather than against zero.
     */
    private fun requests(path: String) = backend.logged.count { it.endsWith(path) }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // a phone's screen: the card's screenshot must be on it
    fun livePreviewAsksForTheScreenshotOfTheShownCard() {
        val user = signIn()
        val pad = phone(user, "预览机")
        // Taken before the home screen opens, so only requests made after it count.
        val asked = requests("padCoreOption/getScreenshotUrl")
        val (main, _) = openHome("预览机")
        assertTrue(settle(15_000) { requests("padCoreOption/getScreenshotUrl") > asked })
        // The screenshot image for this pad's code must also be requested.
        assertTrue(settle(15_000) { backend.logged.any { it.endsWith("screenshot/${pad.padCode}.png") } })
    }

    @Test
    fun pullingTheListDownReloadsIt() {
        val user = signIn()
        phone(user, "刷新机")
        val (main, _) = openHome("刷新机")
        val refresh = main.findViewById<SmartRefreshLayout>(R.id.refresh_cvm)
        val emptyContent = app.getString(com.scwang.smart.refresh.layout.kernel.R.string.srl_content_empty)
        // The refresh layout's empty-content text must not show before the pull.
        assertFalse(emptyContent in texts(main.window.decorView, false))
        settle(1_000)
        // The count is taken after a settle, so loads from opening the screen are already
        // included.
        val loads = requests("userEquipment/list")

        // A finger pulls the list down from its top.
        val down = SystemClock.uptimeMillis()
        val x = refresh.width / 2f
        fun touch(action: Int, y: Float, at: Long) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0))
            settle(30)
        }
        touch(MotionEvent.ACTION_DOWN, 20f, down)
        for (step in 1..20) touch(MotionEvent.ACTION_MOVE, 20f + step * 40f, down + step * 16)
        touch(MotionEvent.ACTION_UP, 820f, down + 400)

        assertTrue(settle(6_000) { requests("userEquipment/list") > loads })
        // The refresh must also end, not only send a new list request.
        assertTrue(settle(6_000) { !refresh.isRefreshing })
    }

    @Test
    fun aPhonePickedInTheGroupDrawerMovesToTheGroupTapped() {
        val user = signIn()
        val target = state.addGroup(user, "搬入组")
        val pad = phone(user, "抽屉机")
        val (main, _) = openHome("抽屉机")
        // The title opens the drawer (it slides in on the frames a phone draws, which the test host doesn't draw).
        main.findViewById<View>(R.id.tv_home_group_title).performClick()
        val drawer = main.findViewById<RecyclerView>(R.id.rv_groups)
        assertTrue(settle { "搬入组" in texts(drawer, false) })
        // If the phone isn't listed under its group yet, the expand toggle is tapped to show it.
        if ("抽屉机" !in texts(drawer, false)) main.findViewById<View>(R.id.tv_drawer_expand_toggle).performClick()
        assertTrue(settle { "抽屉机" in texts(drawer, false) })

        val name = views(drawer, false).first { (it as? TextView)?.text?.toString() == "抽屉机" }
        // Clicking the phone's row root picks it, after which the move button must be visible.
        generateSequence(name) { it.parent as? View }.first { it.id == R.id.fl_item_group_cvm_root }.performClick()
        val move = main.findViewById<TextView>(R.id.btn_drawer_move)
        assertEquals(View.VISIBLE, move.visibility)
        move.performClick()

        // The move button opens MoveGroupFragment inside a FragmentContainerActivity.
        val screen = startNext<FragmentContainerActivity>(main)
        assertTrue(screen.supportFragmentManager.fragments.any { it is MoveGroupFragment })
        val group = views(screen.window.decorView).first { (it as? TextView)?.text?.toString() == "搬入组" }
        generateSequence(group) { it.parent as? View }.mapNotNull { it.findViewById<View>(R.id.move_to_group) }.first().performClick()
        assertTrue(settle { state.phone(pad.equipmentId)?.groupId == target.groupId })
    }

    @Test
    fun hourlyToMonthlyTakesTheBeansToDeductFromItsPopup() {
        val user = signIn()
        val pad = phone(user, "按时机")
        // The phone is made hourly and the backend user gets 1000 beans; the cached user info is
        // set to the same balance with a bean discount of 100.
        HomeRoutes.extra(state, pad).hourly = true
        state.addBeans(user, 1000)
        UserManager.setCurrentUserInfo(UserManager.getCurrentUserInfo()!!.apply { accountBalance = 1000; beanDiscount = 100 })
        // The phone is fetched as the group-list endpoint returns it, which is the form
        // H2mActivity.startSelf takes.
        val vm = runBlocking { ServiceManager.retrofit.userCVMGroupList("-1") }.data!!.flatMap { it.userPads }.single { it.equipmentId == pad.equipmentId }
        val from = host()
        H2mActivity.startSelf(from, vm)
        val screen = startNext<H2mActivity>(from)
        // The amount text filling in shows that a monthly plan was offered.
        assertTrue("a monthly plan is offered", settle(10_000) { screen.mBinding.tvAmount.text.isNotEmpty() })

        screen.mBinding.tvBeansChoose.performClick()
        val popup = awaitShown<H2mPopup>(screen)
        popup.findViewById<EditText>(R.id.et_beans).setText("500")
        // For example, 500 beans entered shows a deduction of 5.00 in the format_rmb form.
        assertEquals(app.getString(R.string.format_rmb, "5.00"), popup.findViewById<TextView>(R.id.tv_deduct_amount).text.toString())
        popup.findViewById<View>(R.id.tv_confirm).performClick()
        // After confirm, the popup must close and the chooser must show the same 5.00 in the
        // format_rmb_2 form.
        assertTrue(settle { !popup.isShown && screen.mBinding.tvBeansChoose.text.toString() == app.getString(R.string.format_rmb_2, "5.00") })
    }

    @Test
    fun aVoucherRowReusedForADoubledTrialCouponShowsItsOwnIcon() {
        val list = RecyclerView(host()).apply { layoutManager = LinearLayoutManager(context) }
        val adapter = VoucherAdapter().also { list.adapter = it }
        // A 满减券 with couponType 1 and a 翻倍券 with couponType 5, so one holder can be bound to both
        // kinds.
        adapter.setList(listOf(VoucherResponse(couponName = "满减券", couponType = 1), VoucherResponse(couponName = "翻倍券", couponType = 5)))
        val row = adapter.onCreateViewHolder(list, 0)
        // Keeps the drawable the row was created with, before any binding.
        val doubled = row.binding.ivDouble.drawable
        adapter.onBindViewHolder(row, 0)
        adapter.onBindViewHolder(row, 1)
        // assertSame checks identity, so binding either coupon must not replace the icon's
        // drawable.
        assertSame(doubled, row.binding.ivDouble.drawable)
    }
}
