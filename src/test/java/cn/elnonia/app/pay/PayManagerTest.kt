/*
 * Exercises PayManager's pay objects directly against the shared StandInBackend, without opening a
 * pay screen. Each test signs in, builds an order with the order helper, and runs prepay,
 * createCloudPod, doPay or createPreorder under runBlocking. It then checks the backend state, the
 * last toast and payManager.payStatue. Stock is read or changed on the backend's config objects,
 * and any change is put back in a finally block so later tests see the original stock.
 */
package cn.elnonia.app.pay

import cn.elnonia.app.R
import cn.elnonia.app.create.cvm.queryCVMListResp
import cn.elnonia.app.create.request.CreatePreorderRequest
import cn.elnonia.app.home.HomeTestKit.app
import cn.elnonia.app.home.HomeTestKit.lastToast
import cn.elnonia.app.home.HomeTestKit.settle
import cn.elnonia.app.home.HomeTestKit.signIn
import cn.elnonia.app.home.HomeTestKit.state
import cn.elnonia.app.service.ServiceManager
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import cn.elnonia.app.home.HomeTestKit
import org.robolectric.RobolectricTestRunner
import standin.backend.BackendState.OrderStatus
import standin.backend.PayRoutes
import standin.backend.StandInBackend

/** The payment engine against the stand-in: orders, their withdrawal, and phones only for paid orders. */
@RunWith(RobolectricTestRunner::class)
class PayManagerTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // Gets the shared backend before any test of the class runs, so it is up before
            // signIn.
            StandInBackend.shared()
        }
    }

    /**
     * JUnit makes a new test instance for each test, so each test gets its own PayManager and
     * payStatue.
     */
    private val payManager = PayManager(HomeTestKit.host())

    /** Plan 102 (90 days, 81.00 a phone) of config 1. */
    private fun order(count: Int, groupId: Long? = null, goodTimeId: Int = 102, fen: Long = 8100L * count) =
        PrepayInfoData(goodId = 1, goodNum = count, goodTimeId = goodTimeId, orderPrice = BigDecimal(fen), payType = 1, userGroupId = groupId)

    @Test
    fun onlyAPaidOrderGetsItsPhonesFromCreateCloudPod() = runBlocking {
        val user = signIn()
        val group = state.addGroup(user, "新机")
        val pay = payManager.getPay(PayType.ALIPAY)
        // Two phones at 8100 fen each make a 16200 fen order for the new group. While it is
        // unpaid, createCloudPod must refuse and make no phones.
        val orderId = pay.prepay(order(2, group.groupId.toLong()))!!.orderId
        assertFalse(pay.createCloudPod(orderId))
        assertTrue(state.phones(user).isEmpty())

        // Once the backend marks the order paid, the same call must succeed and make both phones.
        state.payOrder(orderId)
        assertTrue(pay.createCloudPod(orderId))
        val phones = state.phones(user)
        assertEquals(2, phones.size)
        assertTrue(phones.all { it.groupId == group.groupId && it.configId == 1 })
        // Plan 102 runs 90 days; checking against 89 days from now leaves a day's margin for the
        // time the test itself takes.
        assertTrue(phones.all { it.expireAtMs > System.currentTimeMillis() + 89L * 24 * 3600 * 1000 })
        // The app finds the group the new phones landed in by the order id (the "move to group" prompt).
        assertEquals(group.groupId.toLong(), ServiceManager.retrofit.queryCVMListResp(orderId).data?.groupId)
    }

    @Test
    fun outOfStockShowsItsOwnToastAndMakesNoOrder() = runBlocking {
        val user = signIn()
        // Stock is set to 1 so an order for two phones is out of stock. The finally block restores
        // it, since the backend keeps this config for later tests.
        val config = PayRoutes.pay(state).config(2)!!
        val stock = config.stock
        config.stock = 1
        try {
            assertNull(payManager.getPay(PayType.ALIPAY).prepay(order(2, goodTimeId = 201, fen = 12000)))
        } finally {
            config.stock = stock
        }
        // The out-of-stock message must be the last toast, and no order may reach the backend.
        assertEquals(app.getString(R.string.commons_cvm_out_of_stock), lastToast())
        assertTrue(state.orders(user).isEmpty())
    }

    @Test
    fun wechatPaymentWithoutWechatWithdrawsTheOrder() {
        val user = signIn()
        // Stock is read before paying so the check below can show the withdrawn order handed its
        // phone back.
        val stock = PayRoutes.pay(state).config(1)!!.stock
        runBlocking { payManager.getPay(PayType.WEIXIN).doPay(order(1)) }
        // The order must end up cancelled, the install message must be shown, and payStatue must
        // finally read WEIXIN_NO.
        assertTrue(settle { state.orders(user).singleOrNull()?.status == OrderStatus.CANCELLED })
        assertEquals(app.getString(R.string.please_install_wechat), lastToast())
        assertEquals(stock, PayRoutes.pay(state).config(1)!!.stock)
        assertTrue(settle { payManager.payStatue.value == PayStatue.WEIXIN_NO })
    }

    @Test
    fun aRefusedWechatPreorderLeavesNoPaymentInProgress() {
        signIn()
        // Plan 102 of config 1 is in stock, so the stand-in refuses the preorder.
        runBlocking { payManager.getPay(PayType.WEIXIN).createPreorder(CreatePreorderRequest(1, 1, 102, 8100, payType = "2")) }
        settle(300)
        // The refusal must leave REORDER_NO, with no payment marked in progress.
        assertEquals(PayStatue.REORDER_NO, payManager.payStatue.value)
        assertFalse(payManager.isInProgress())
    }
}
