/*
 * Drives the renewal screens against the shared StandInBackend. Each test signs in, makes phones
 * for the user with a given number of days left, starts RenewDeviceActivity from host(), and waits
 * until the list shows them by name. Choices are made with the select-all text and each row's box,
 * and rows are found by their shown name with row. The first test goes on to RenewPayDialog, whose
 * price and resulting order are read back from the backend state.
 */
package cn.elnonia.app.pay

import android.widget.ImageView
import cn.elnonia.app.R
import cn.elnonia.app.home.HomeTestKit.app
import cn.elnonia.app.home.HomeTestKit.phone
import cn.elnonia.app.home.HomeTestKit.settle
import cn.elnonia.app.home.HomeTestKit.signIn
import cn.elnonia.app.home.HomeTestKit.startNext
import cn.elnonia.app.home.HomeTestKit.state
import cn.elnonia.app.home.HomeTestKit.texts
import cn.elnonia.app.home.RenewDeviceActivity
import cn.elnonia.app.home.RenewParameters
import cn.elnonia.app.home.renew.RenewPayDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.backend.BackendState.OrderStatus
import standin.backend.StandInBackend

/** Renewing phones: RenewDeviceActivity lists the phones of a config, RenewPayDialog prices and pays for the chosen ones. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class RenewTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // Gets the shared backend before any test of the class runs.
            StandInBackend.shared()
        }
    }

    @Test
    fun chosenPhonesAreRenewedAtTheCouponPriceAndTheUnpaidOrderIsWithdrawn() {
        val user = signIn()
        val first = phone(user, "甲机", days = 2.0)
        val second = phone(user, "乙机", days = 9.0)
        // This is the only coupon the user holds, and the price checked below expects it to be
        // applied.
        state.addCoupon(user, mapOf("couponName" to "九折", "couponType" to 3, "parValue" to 90, "businessType" to 1))
        val from = host()
        // Starts from the first phone's good, config and id; the list must still show both phones.
        RenewDeviceActivity.start(from, RenewParameters(first.goodId, first.configId, first.equipmentId.toString(), first.padName, null))
        val screen = startNext<RenewDeviceActivity>(from)
        assertTrue(settle { texts(screen.mBinding.renewList).containsAll(listOf("甲机", "乙机")) })
        // The empty text belongs to the no-goods view, not under a listed phone.
        assertFalse(screen.mBinding.tvEmpty.isShown)
        // Selects every row, then opens the pay dialog for both phones.
        screen.mBinding.tvAll.performClick()
        screen.mBinding.btnRenew.performClick()
        val dialog = awaitShown<RenewPayDialog>(screen)
        // Two phones of plan "30天" at 30.00, 10% off: 54.00.
        assertTrue(settle { dialog.mBindings.tvPayable.text == app.getString(R.string.format_rmb, "54.00") })
        dialog.mBindings.cbAgreement.performClick()
        dialog.mBindings.clPayNow.performClick()
        // Payment is never completed, so the order the dialog made is expected to end cancelled.
        assertTrue(settle { state.orders(user).singleOrNull()?.status == OrderStatus.CANCELLED })
        val order = state.orders(user).single()
        assertEquals("renew", order.kind)
        // The order must be a renewal of both phones for 5400 fen, matching the 54.00 shown.
        assertEquals(5400L, order.amountFen)
        assertEquals(setOf(first.equipmentId, second.equipmentId), (order.detail["equipmentIds"] as List<*>).toSet())
    }

    @Test
    fun eachRowsBoxShowsItsChoiceAfterSelectAllAndATap() {
        val user = signIn()
        val first = phone(user, "丙机", days = 3.0)
        phone(user, "丁机", days = 5.0)
        val from = host()
        // No equipment id is passed this time, only the first phone's good, config and name.
        RenewDeviceActivity.start(from, RenewParameters(first.goodId, first.configId, null, first.padName, null))
        val screen = startNext<RenewDeviceActivity>(from)
        val list = screen.mBinding.renewList
        assertTrue(settle { texts(list).containsAll(listOf("丙机", "丁机")) })
        // The box shows a choice when the state it draws is the selected one.
        fun ticked(name: String) = android.R.attr.state_selected in
            row(list, name)!!.findViewById<ImageView>(R.id.cb_selected).drawable.state
        // Select-all must tick both rows. Tapping one row's box afterwards must clear that row
        // only.
        screen.mBinding.tvAll.performClick()
        assertTrue(settle { ticked("丙机") && ticked("丁机") })
        row(list, "丙机")!!.findViewById<ImageView>(R.id.cb_selected).performClick()
        settle(300)
        assertFalse(ticked("丙机"))
        assertTrue(ticked("丁机"))
    }
}
