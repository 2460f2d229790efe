/*
 * This Robolectric test covers OrderManageActivity against the shared backend. It seeds three
 * orders for one user, each in a different state: a paid renewal, a cancelled purchase and a
 * purchase left unpaid. It then checks that the list shows all three and that the cancelled-status
 * filter leaves only the cancelled one, and that tapping the row opens its detail with the
 * matching order number. The tall h2000dp qualifier gives the list room to lay out every row at
 * once, so the text checks see all of them without scrolling. Screens and polling come from
 * HomeTestKit.
 */
package cn.elnonia.app.mine

import android.content.Intent
import android.view.View
import android.widget.TextView
import cn.elnonia.app.R
import cn.elnonia.app.home.HomeTestKit.app
import cn.elnonia.app.home.HomeTestKit.launch
import cn.elnonia.app.home.HomeTestKit.settle
import cn.elnonia.app.home.HomeTestKit.signIn
import cn.elnonia.app.home.HomeTestKit.startNext
import cn.elnonia.app.home.HomeTestKit.state
import cn.elnonia.app.home.HomeTestKit.texts
import cn.elnonia.app.mine.order.OrderManageActivity
import cn.elnonia.app.mine.order.OrderManageDetailActivity
import cn.elnonia.app.pay.row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.backend.StandInBackend

/** The order list (OrderManageActivity): the user's orders, the status filter and an order's detail. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class OrderManageTest {
    /**
     * Starts the shared backend once for the class, so the orders seeded in state are what the
     * app's list request reads.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    @Test
    fun ordersAreListedFilteredByStatusAndOpenTheirDetail() {
        val user = signIn()
        // Three orders in three states. Only the cancelled one, withdrawn, may survive the filter,
        // and its title is unique among the three so the text checks can tell them apart.
        val renewed = state.createOrder(user, "renew", 5400, mapOf("title" to "续费-标准型", "duration" to "30天"))
        state.payOrder(renewed.orderId)
        val withdrawn = state.createOrder(user, "buy", 990, mapOf("title" to "云手机-标准型", "duration" to "30天"))
        state.cancelOrder(withdrawn.orderId)
        state.createOrder(user, "buy", 6000, mapOf("title" to "云手机-高配型", "duration" to "30天"))

        val screen = launch<OrderManageActivity>(Intent(app, OrderManageActivity::class.java))
        val list = screen.mBinding.rvOrderManage
        assertTrue(settle { texts(list).containsAll(listOf("续费-标准型", "云手机-标准型", "云手机-高配型")) })

        screen.mBinding.layoutFilter.performClick()
        // The tap on the filter bar shows the status dialog, which is the latest dialog
        // Robolectric has seen.
        val filter = ShadowDialog.getLatestDialog()
        filter.findViewById<View>(R.id.tv_status_cancelled).performClick()
        filter.findViewById<View>(R.id.tv_confirm).performClick()
        // The list reloads asynchronously after confirming, so the test polls until the cancelled
        // order is shown and both others are gone.
        assertTrue(settle { texts(list).contains("云手机-标准型") && "云手机-高配型" !in texts(list) && "续费-标准型" !in texts(list) })
        assertTrue("已取消" in texts(list))

        row(list, "云手机-标准型")!!.performClick()
        val detail = startNext<OrderManageDetailActivity>(screen)
        // The detail screen shows the order id as its order number, which ties the tapped row to
        // the cancelled order.
        assertEquals(withdrawn.orderId, detail.findViewById<TextView>(R.id.tv_order_no).text.toString())
    }
}
