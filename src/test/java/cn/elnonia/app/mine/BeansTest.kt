/*
 * Checks the bean-balance screens against the shared StandInBackend. The first test sets the
 * top-up minimum to 6 and opens the own-amount popup. It shows that minus cannot go under 6, then
 * confirms and expects one unpaid order of 600 fen, with the balance unchanged and the unpaid
 * toast shown. The finally block removes the config key again. The second test seeds two bills of
 * types 1 and 2 and filters to the top-up type. It long-presses and deletes that bill, then checks
 * only the type-2 bill is left for the user.
 */
package cn.elnonia.app.mine

import android.content.Intent
import android.view.View
import android.widget.TextView
import cn.elnonia.app.R
import cn.elnonia.app.home.HomeTestKit
import cn.elnonia.app.home.HomeTestKit.app
import cn.elnonia.app.home.HomeTestKit.launch
import cn.elnonia.app.home.HomeTestKit.settle
import cn.elnonia.app.home.HomeTestKit.signIn
import cn.elnonia.app.home.HomeTestKit.startNext
import cn.elnonia.app.home.HomeTestKit.state
import cn.elnonia.app.home.HomeTestKit.texts
import cn.elnonia.app.home.HomeTestKit.views
import cn.elnonia.app.mine.dialog.MyBeanChargePopup
import cn.elnonia.app.pay.awaitShown
import cn.elnonia.app.pay.host
import cn.elnonia.app.pay.row
import com.britenia.baseview.MessageAlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.backend.BackendState.OrderStatus
import standin.backend.PayRoutes
import standin.backend.StandInBackend

/** The bean balance: a top-up of one's own amount (with its minimum) and the bills. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class BeansTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    @Test
    fun ownAmountTopUpCannotGoBelowTheMinimumAndItsOrderStaysUnpaid() {
        val user = signIn()
        // The app reads this key as the minimum in yuan: 6 becomes the popup's minimum hint and
        // the floor of the number editor.
        state.values["systemConfig.bean_charge_limit_min"] = "6"
        try {
            val from = host()
            MyBeansActivity.startMyBeansActivity(from)
            val screen = startNext<MyBeansActivity>(from)
            assertTrue(settle { screen.mBinding.tvCustomChargeHeader.isShown })
            screen.mBinding.tvCustomChargeHeader.performClick()
            val popup = awaitShown<MyBeanChargePopup>(screen).binding
            assertTrue(settle { popup.tvMin.text.toString() == "(6元起购)" })
            popup.numberEditor.findViewById<View>(R.id.editor_minus).performClick()
            // After a minus tap the editor still reads 6, so the value cannot drop below the
            // configured minimum.
            assertEquals(6, popup.numberEditor.currentNumber)
            popup.cbAgreement.performClick()
            popup.tvVbeanChargeConfirmOrderAction.performClick()
            assertTrue(settle { state.orders(user).isNotEmpty() })
            // Waits a further 500 ms after the order appears, so a late status change or balance
            // update would show up in the checks below.
            settle(500)
            val order = state.orders(user).single()
            assertEquals("beans", order.kind)
            // 600 fen is the 6-yuan minimum times 100.
            assertEquals(600L, order.amountFen)
            assertEquals(OrderStatus.UNPAID, order.status)
            assertEquals(0L, user.beans)
            // The payment stand-in answers unpaid; the app shows its memo, in the app's language.
            assertTrue(settle { HomeTestKit.lastToast() == "支付宝不可用，订单未支付" })
        } finally {
            // Runs in finally so that a failed assertion does not leave the minimum in the shared
            // state for later tests.
            state.values.remove("systemConfig.bean_charge_limit_min")
        }
    }

    @Test
    fun billsAreFilteredByTypeAndDeletedFromTheAccount() {
        val user = signIn()
        val pay = PayRoutes.pay(state)
        synchronized(pay) {
            // Added under the same lock the final check takes; nextId keeps the bill ids distinct.
            // Type 1 with +600 is the top-up, and type 2 with -10 is a spend.
            pay.bills += PayRoutes.Bill("B" + state.nextId(), user.userId, 1, 600, "充值600云豆")
            pay.bills += PayRoutes.Bill("B" + state.nextId(), user.userId, 2, -10, "标准型 1小时 x1")
        }
        val screen = launch<MyBeansHistoryActivity>(Intent(app, MyBeansHistoryActivity::class.java))
        val list = screen.mBinding.historyList
        assertTrue(settle { texts(list).containsAll(listOf("充值600云豆", "标准型 1小时 x1")) })
        // The delete button shows only once a long press starts edit mode with a bill picked.
        assertFalse(screen.mBinding.tvVbeanHistoryDelete.isShown)

        screen.mBinding.tvVbeanHistoryTypeFilter.performClick()
        val menu = awaitShown<BillTypeDropDown>(screen)
        // Picks the drop-down entry whose text is the top-up type, which hides the type-2 bill
        // from the list.
        views(menu).first { (it as? TextView)?.text?.toString() == "充值" }.performClick()
        assertTrue(settle { "标准型 1小时 x1" !in texts(list) && "充值600云豆" in texts(list) })

        // row returns null when the text is not on screen, and !! then fails the test; the long
        // press starts edit mode with this bill picked.
        row(list, "充值600云豆")!!.performLongClick()
        assertTrue(screen.mBinding.tvVbeanHistoryDelete.isShown)
        screen.mBinding.tvVbeanHistoryDelete.performClick()
        (ShadowDialog.getLatestDialog() as MessageAlertDialog).confirmTextView.performClick()
        // Exactly [2] must remain for the user, so the delete removed only the picked top-up bill
        // and not the filtered-out one.
        assertTrue(settle { synchronized(pay) { pay.bills.filter { it.userId == user.userId }.map { it.billType } } == listOf(2) })
    }
}
