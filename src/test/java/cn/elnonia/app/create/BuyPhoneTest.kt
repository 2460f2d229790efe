/*
 * Drives CvmActivity's purchase flows under Robolectric against the shared StandInBackend on a
 * tall h2000dp screen. openBuy starts the screen from a host activity with chargeType 1 or 2, then
 * takes the started activity and its ComboFragment. It returns once the buy button has a listener.
 * Tests seed coupons, beans or stock in the backend state and tap through the plan page and its
 * popups. They then check the orders, phones, bills and balances the backend recorded. One test
 * needs no backend: it runs a SecKillItemView's countdown on the main looper's clock.
 */
package cn.elnonia.app.create

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Button
import cn.elnonia.app.MainActivity
import cn.elnonia.app.R
import cn.elnonia.app.create.cvm.ComboPurchaseDetailPopup
import cn.elnonia.app.create.cvm.CvmActivity
import cn.elnonia.app.create.cvm.fragment.ComboFragment
import cn.elnonia.app.create.preorder.PreorderConfirmView
import cn.elnonia.app.create.preorder.PreorderListActivity
import cn.elnonia.app.create.ui.SecKillItemView
import cn.elnonia.app.databinding.PopupComboPurchaseDetailBinding
import cn.elnonia.app.home.HomeTestKit.app
import cn.elnonia.app.home.HomeTestKit.lastToast
import cn.elnonia.app.home.HomeTestKit.launch
import cn.elnonia.app.home.HomeTestKit.settle
import cn.elnonia.app.home.HomeTestKit.signIn
import cn.elnonia.app.home.HomeTestKit.startNext
import cn.elnonia.app.home.HomeTestKit.state
import cn.elnonia.app.home.HomeTestKit.texts
import cn.elnonia.app.pay.awaitShown
import cn.elnonia.app.pay.host
import cn.elnonia.app.pay.page
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.SeckillResponse
import com.britenia.baseview.MessageAlertDialog
import com.galtator.user.UserManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.backend.BackendState.OrderStatus
import standin.backend.HomeRoutes
import standin.backend.PayRoutes
import standin.backend.StandInBackend

/**
 * Buying a phone on CvmActivity against the stand-in's catalogue (good 1: config 1 with plans 101 "30天" 30.00,
 * 9.90 on a first purchase, and 103 "1小时" 10 beans; config 3 sold out with 20 to preorder).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class BuyPhoneTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    /**
     * Opens the buy screen as the app does on its monthly tab (on its timed tab with [timed], as a web page's link
     * with chargeType 2 opens it) and waits until its plan page can be bought from.
     */
    private fun openBuy(timed: Boolean = false, configId: Int? = null): Pair<CvmActivity, ComboFragment> {
        val from = host()
        CvmActivity.start(from, goodConfigId = configId, chargeType = if (timed) 2 else 1)
        val screen = startNext<CvmActivity>(from)
        val combo = screen.page<ComboFragment>()
        assertTrue("a plan is offered", settle(10_000) { combo.mBinding.tvConfirmBuy.hasOnClickListeners() })
        if (timed) {
            // On the timed tab the page counts as ready only once llYundou is shown.
            assertTrue("an hourly plan is offered", settle(10_000) { combo.mBinding.llYundou.isShown })
        }
        settle(500)
        return screen to combo
    }

    @Test
    fun aSecKillCountdownRestsWhileItsRowIsOffTheScreenAndShowsTheTimeLeftWhenBack() {
        val content = host().findViewById<ViewGroup>(android.R.id.content)
        val row = SecKillItemView(content.context)
        val timer = row.findViewById<TextView>(R.id.tv_timer)
        // The sale ends at 61 000 while the response's ts is 1 000, so 60 s remain when the row
        // binds.
        row.setData(BaseResponseV2(SeckillResponse(endTime = 61_000L)).apply { ts = 1_000L })
        content.addView(row)
        // One second on screen, then the row is removed with about 59 s left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        content.removeView(row)
        val shown = timer.text.toString()
        // Ten seconds pass while the row is detached, and its text must not change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(shown, timer.text.toString())
        content.addView(row)
        shadowOf(Looper.getMainLooper()).idle()
        // Back on screen the countdown counts the 11 s that passed: 60 − 11 = 49 s, so the text
        // starts 00:00:4.
        assertTrue(timer.text.toString().startsWith("00:00:4")) // about 49 s of the minute left
    }

    @Test
    fun monthlyPlanIsPricedWithTheCouponAndItsUnpaidOrderIsWithdrawn() {
        val user = signIn()
        // parValue 500 is in fen: the first-purchase 9.90 less 5.00 gives 4.90.
        val coupon = state.addCoupon(user, mapOf("couponName" to "立减5元", "couponType" to 2, "parValue" to 500, "businessType" to 1))
        // Stock is read before buying, so the test can show that the withdrawn order returns it.
        val stock = PayRoutes.pay(state).config(1)!!.stock
        val (screen, combo) = openBuy()
        combo.mBinding.tvConfirmBuy.performClick()
        val popup = PopupComboPurchaseDetailBinding.bind(awaitShown<ComboPurchaseDetailPopup>(screen).popupImplView)
        // First purchase 9.90, less the coupon the server offers: 4.90.
        assertTrue(settle { popup.tvPayAmount.text == app.getString(R.string.format_rmb, "4.90") && popup.btnConfirm.isEnabled })
        settle(1000)
        // A first purchase is limited to first_purchase_limits phones (1 when unset).
        popup.tvPlus.performClick()
        assertEquals("1", popup.tvCountValue.text.toString())
        assertEquals(app.getString(R.string.max_create_vm_tips, 1), lastToast())

        // The order is placed for 490 fen and withdrawn unpaid, so its status ends CANCELLED.
        popup.btnConfirm.performClick()
        assertTrue(settle { state.orders(user).singleOrNull()?.status == OrderStatus.CANCELLED })
        assertEquals(490L, state.orders(user).single().amountFen)
        // The withdrawn order gave back its stock and its coupon.
        assertEquals(stock, PayRoutes.pay(state).config(1)!!.stock)
        assertEquals(1, coupon.fields["couponStatus"])
    }

    @Test
    fun hourlyPlanIsPaidFromTheBeanBalance() {
        val user = signIn()
        state.addBeans(user, 25)
        // The cached user info gets 25 too, so the screen's balance check sees the beans without a
        // refresh.
        UserManager.setCurrentUserInfo(UserManager.getCurrentUserInfo()!!.apply { accountBalance = 25 })
        val (_, combo) = openBuy(timed = true)
        combo.mBinding.cbAgreement.performClick()
        combo.mBinding.tvConfirmBuy.performClick()
        assertTrue(settle { state.phones(user).isNotEmpty() })
        // Plan 103 costs 10 beans: 25 − 10 = 15, recorded as a single bill of −10.
        assertEquals(15L, user.beans)
        // The app reads the new balance back.
        assertTrue(settle { UserManager.getCurrentUserInfo()?.accountBalance == 15L })
        assertTrue(HomeRoutes.extra(state, state.phones(user).single()).hourly)
        assertEquals(listOf(-10L), PayRoutes.pay(state).bills.filter { it.userId == user.userId }.map { it.amount })
    }

    @Test
    fun hourlyPlanBeyondTheBeanBalanceOffersARechargeInstead() {
        val user = signIn()
        state.addBeans(user, 5)
        // 5 beans is below the 10-bean plan, so the buy shows a MessageAlertDialog with
        // v_bean_insufficient, and no phone is made and no beans are taken.
        UserManager.setCurrentUserInfo(UserManager.getCurrentUserInfo()!!.apply { accountBalance = 5 })
        val (_, combo) = openBuy(timed = true)
        combo.mBinding.cbAgreement.performClick()
        combo.mBinding.tvConfirmBuy.performClick()
        settle(1000)
        val dialog = ShadowDialog.getLatestDialog() as MessageAlertDialog
        assertTrue(texts(dialog.window!!.decorView).contains(app.getString(R.string.v_bean_insufficient)))
        assertTrue(state.phones(user).isEmpty())
        assertEquals(5L, user.beans)
    }

    @Test
    fun anHourlyPlanPickedAgainGoesHomeOnceWhenPaid() {
        val user = signIn()
        state.addBeans(user, 25)
        UserManager.setCurrentUserInfo(UserManager.getCurrentUserInfo()!!.apply { accountBalance = 25 })
        val (_, combo) = openBuy(timed = true)
        // The first hourly plan is tapped twice, a second apart, before buying.
        repeat(2) {
            combo.mBinding.rvGoodTime.getChildAt(0).performClick()
            settle(1000)
        }
        combo.mBinding.cbAgreement.performClick()
        combo.mBinding.tvConfirmBuy.performClick()
        assertTrue(settle { state.phones(user).isNotEmpty() })
        settle(1000)
        // Drains every activity start recorded on the application; after the payment exactly one
        // of them is for MainActivity.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertEquals(1, started.count { it.component?.className == MainActivity::class.java.name })
    }

    @Test
    fun anHourlyPlanInStockCanBeBoughtAfterASoldOutOneWasShown() {
        signIn()
        val config = PayRoutes.pay(state).config(2)!!
        val stock = config.stock
        // Config 2 is set sold out for this test and restored in finally, because the backend
        // state is shared across tests.
        config.stock = 0
        try {
            val (_, combo) = openBuy(timed = true, configId = 2)
            assertTrue(settle { !combo.mBinding.tvConfirmBuy.isEnabled })
            val chips = combo.mBinding.rvGoodConfig
            (0 until chips.childCount).map { chips.getChildAt(it) }.first { "标准型" in texts(it) }.performClick()
            assertTrue(settle { combo.mBinding.tvConfirmBuy.isEnabled })
        } finally {
            config.stock = stock
        }
    }

    @Test
    fun soldOutConfigIsPreorderedAfterTheNoticeAndQueuesOncePaid() {
        val user = signIn()
        val (screen, combo) = openBuy(configId = 3)
        // Config 3 is sold out, so the button reads format_preorder with the 20 still open to
        // preorder.
        assertEquals(app.getString(R.string.format_preorder, 20), combo.mBinding.tvConfirmBuy.text.toString())
        // Two phones: the page's total follows the count.
        combo.mBinding.numberEditor.findViewById<View>(R.id.editor_plus).performClick()
        // Two phones at 90.00 make 180.00, and the order later holds 18000 fen.
        assertTrue(settle { combo.mBinding.tvPayable.text == app.getString(R.string.format_rmb, "180.00") })
        combo.mBinding.cbAgreement.performClick()
        combo.mBinding.tvConfirmBuy.performClick()
        // The first preorder only shows the notice; its button unlocks after a countdown.
        val read = awaitShown<PreorderConfirmView>(screen).findViewById<Button>(R.id.btn_confirm)
        assertTrue(settle(8000) { read.text == app.getString(R.string.i_hava_read_it) })
        assertTrue(state.orders(user).isEmpty())
        read.performClick()
        settle(3000)
        combo.mBinding.tvConfirmBuy.performClick()
        assertTrue(settle { state.orders(user).isNotEmpty() })
        settle(500)
        val preorder = state.orders(user).single()
        assertEquals("preorder", preorder.kind)
        assertEquals(18000L, preorder.amountFen)
        assertEquals(OrderStatus.UNPAID, preorder.status)

        // The order is paid directly in the backend state; PreorderListActivity then lists it as
        // queued with none ahead.
        state.payOrder(preorder.orderId)
        val queue = launch<PreorderListActivity>(Intent(app, PreorderListActivity::class.java))
        assertTrue(settle { texts(queue.window.decorView).contains("云手机-旗舰型 排队中，前方0台") })
    }
}
