/*
 * Checks the custom-made tab of CvmActivity under Robolectric. One path buys a game from the
 * inline card under the grid. The other switches to the list layout and buys from
 * CvmCreatePayPopup. openCustomMade starts the buy screen from a host activity and taps
 * layoutCustomMade to reach CustomMadeFragmentNew. Both tests tick the agreement box and tap pay.
 * Each expects the user's only order to end CANCELLED, meaning the unpaid order was withdrawn.
 */
package cn.elnonia.app.create

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import cn.elnonia.app.R
import cn.elnonia.app.create.cvm.CvmActivity
import cn.elnonia.app.create.cvm.CvmCreatePayPopup
import cn.elnonia.app.create.cvm.fragment.CustomMadeFragmentNew
import cn.elnonia.app.home.HomeTestKit.settle
import cn.elnonia.app.home.HomeTestKit.signIn
import cn.elnonia.app.home.HomeTestKit.startNext
import cn.elnonia.app.home.HomeTestKit.state
import cn.elnonia.app.home.HomeTestKit.texts
import cn.elnonia.app.pay.awaitShown
import cn.elnonia.app.pay.host
import cn.elnonia.app.pay.page
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.backend.BackendState.OrderStatus
import standin.backend.StandInBackend

/** The custom-made tab of the buy screen: a game tapped in the grid is bought from the card under it; one bought from
 *  the list is bought from the pay sheet. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class CustomMadeGridTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    @Test
    fun aGameTappedInTheGridIsBoughtFromTheInlineCardAndItsUnpaidOrderIsWithdrawn() {
        val user = signIn()
        val (_, page) = openCustomMade()
        val grid = page.mBinding.rvMoreGame
        assertTrue("the grid shows games", settle(10_000) { grid.getChildAt(0)?.findViewById<View>(R.id.gameName) != null }) // not the empty view shown until they load

        val tile = grid.getChildAt(0)
        // The tile's first non-blank text is taken as the game's name, and the card's
        // inline_config_name must match it.
        val game = texts(tile).first { it.isNotBlank() }
        tile.performClick()
        // Card and pay button are looked up once; settle waits until the card shows and the button
        // has a listener.
        val card = page.requireView().findViewById<View>(R.id.cardInlinePurchase)
        val pay = page.requireView().findViewById<View>(R.id.inline_btn_confirm)
        assertTrue(settle { card.isShown && pay.hasOnClickListeners() })
        assertEquals(game, page.requireView().findViewById<TextView>(R.id.inline_config_name).text.toString())

        // The agreement box is set without a click; after pay the order ends CANCELLED and no
        // phone is created.
        page.requireView().findViewById<CheckBox>(R.id.inline_cb_agreement).isChecked = true
        pay.performClick()
        assertTrue(settle { state.orders(user).singleOrNull()?.status == OrderStatus.CANCELLED })
        assertTrue(state.phones(user).isEmpty())
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun aGameBoughtFromTheListIsPaidFromTheCappedSheetWhosePayButtonStaysOnScreen() {
        val user = signIn()
        val (screen, page) = openCustomMade()
        val list = page.mBinding.rvMoreGame
        assertTrue("the games show", settle(10_000) { list.childCount > 0 })
        // ivSwitchLayout switches to the list, whose rows show buyImmediate.
        page.mBinding.ivSwitchLayout.performClick()
        // A finger on the row's 立即购买 reaches the row (the only click the list listens for).
        assertTrue(settle { list.getChildAt(0)?.findViewById<View>(R.id.buyImmediate)?.isShown == true })
        list.getChildAt(0).performClick()

        val sheet = awaitShown<CvmCreatePayPopup>(screen)
        val pay = sheet.findViewById<View>(R.id.btn_confirm)
        assertTrue(settle { pay.isShown && pay.hasOnClickListeners() })
        // getLocationOnScreen fills x then y; the button's bottom, y plus its height, must not
        // pass the decor view's height.
        val at = IntArray(2).also { pay.getLocationOnScreen(it) }
        assertTrue("立即支付 is on the screen", at[1] + pay.height <= screen.window.decorView.height)
        sheet.findViewById<CheckBox>(R.id.cb_agreement).isChecked = true
        pay.performClick()
        assertTrue(settle { state.orders(user).singleOrNull()?.status == OrderStatus.CANCELLED })
    }

    /** The buy screen, as the app opens it, on its custom-made tab. */
    private fun openCustomMade(): Pair<CvmActivity, CustomMadeFragmentNew> {
        val from = host()
        CvmActivity.start(from)
        val screen = startNext<CvmActivity>(from)
        screen.mBinding.layoutCustomMade.performClick()
        return screen to screen.page<CustomMadeFragmentNew>()
    }
}
