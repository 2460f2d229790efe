package cn.elnonia.app.create

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import cn.elnonia.app.R
import cn.elnonia.app.create.cvm.CvmActivity
import cn.elnonia.app.create.cvm.fragment.CustomMadeFragmentNew
import cn.elnonia.app.home.HomeTestKit.settle
import cn.elnonia.app.home.HomeTestKit.signIn
import cn.elnonia.app.home.HomeTestKit.startNext
import cn.elnonia.app.home.HomeTestKit.state
import cn.elnonia.app.home.HomeTestKit.texts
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

/** The custom-made tab of the buy screen in grid mode: a game tapped in the grid is bought from the card under it. */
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
        val from = host()
        CvmActivity.start(from)
        val screen = startNext<CvmActivity>(from)
        screen.mBinding.layoutCustomMade.performClick()
        val page = screen.page<CustomMadeFragmentNew>()
        val grid = page.mBinding.rvMoreGame
        assertTrue("the grid shows games", settle(10_000) { grid.childCount > 0 })

        val tile = grid.getChildAt(0)
        val game = texts(tile).first { it.isNotBlank() }
        tile.performClick()
        val card = page.requireView().findViewById<View>(R.id.cardInlinePurchase)
        val pay = page.requireView().findViewById<View>(R.id.inline_btn_confirm)
        assertTrue(settle { card.isShown && pay.hasOnClickListeners() })
        assertEquals(game, page.requireView().findViewById<TextView>(R.id.inline_config_name).text.toString())

        page.requireView().findViewById<CheckBox>(R.id.inline_cb_agreement).isChecked = true
        pay.performClick()
        assertTrue(settle { state.orders(user).singleOrNull()?.status == OrderStatus.CANCELLED })
        assertTrue(state.phones(user).isEmpty())
    }
}
