/*
 * Robolectric tests walk the change-config flow: ChangeConfigActivity shows the current config,
 * ChooseConfigActivity returns a chosen one as an activity result, and confirming the quote starts
 * ChangeConfigPayActivity with the price difference. Screens are launched one by one, so each
 * result is handed back by hand with receiveResult against the request that started the chooser.
 * The last test pays through the payment screen and checks that the order stays unpaid. The
 * phone's config changes only after the backend state marks the order paid.
 */
package cn.elnonia.app.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import cn.elnonia.app.R
import cn.elnonia.app.helper.StartActivityForResultContract
import cn.elnonia.app.home.HomeTestKit.app
import cn.elnonia.app.home.HomeTestKit.host
import cn.elnonia.app.home.HomeTestKit.launch
import cn.elnonia.app.home.HomeTestKit.phone
import cn.elnonia.app.home.HomeTestKit.settle
import cn.elnonia.app.home.HomeTestKit.signIn
import cn.elnonia.app.home.HomeTestKit.startNext
import cn.elnonia.app.home.HomeTestKit.state
import cn.elnonia.app.home.HomeTestKit.tapText
import cn.elnonia.app.home.HomeTestKit.texts
import cn.elnonia.app.home.changeconfig.ChangeConfigActivity
import cn.elnonia.app.home.changeconfig.ChangeConfigPayActivity
import cn.elnonia.app.home.changeconfig.ChooseConfigActivity
import cn.elnonia.app.service.vo.GetUpOrDownEquipmentListResp
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendState
import standin.backend.StandInBackend

/** Change config: choose a bigger config, confirm the quoted difference, pay; the payment stays unpaid. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
class ChangeConfigTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    /** ChangeConfigActivity as the monthly menu starts it. */
    private fun openChangeConfig(phone: BackendState.Phone): ChangeConfigActivity =
        launch(Intent(host(), ChangeConfigActivity::class.java).putExtra("_extra_", ChangeConfigActivity.Extras(phone.equipmentId.toString())))

    @Test
    fun upgradeConfirmOpensPaymentForTheQuotedDifference() {
        val user = signIn()
        // The expected quote counts only 30 of these 30.5 days, so the extra half day must not be
        // charged.
        val pad = phone(user, "升级机", days = 30.5)
        val screen = openChangeConfig(pad)
        // Waits for the current config's name before the target row is tapped.
        assertTrue(settle { "标准型" in texts(screen.window.decorView) })

        screen.findViewById<View>(R.id.cl_target).performClick()
        // The start request is kept so the chooser's result can later be delivered against it.
        val request = shadowOf(screen).nextStartedActivity
        val choose = launch<ChooseConfigActivity>(request)
        assertTrue(settle { "高配型" in texts(choose.window.decorView) })
        tapText(choose.window.decorView, "高配型")
        choose.findViewById<View>(R.id.tv_confirm).performClick()
        // Confirming must set RESULT_OK; the result intent carries the chosen config.
        assertEquals(Activity.RESULT_OK, shadowOf(choose).resultCode)
        // Hands the chooser's result back to the change screen by hand.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(choose).resultIntent)
        settle(600)

        screen.findViewById<View>(R.id.tv_confirm).performClick()
        // 30 days left at 1.00 a day, the target costs 2.00 a day: 30.00 to pay.
        assertTrue(settle { "确认升级" in texts(screen.window.decorView) })
        tapText(screen.window.decorView, "确认升级")
        // A second tap, on the common confirm text, follows the upgrade confirmation.
        tapText(screen.window.decorView, app.getString(R.string.commons_confirm))

        val pay = shadowOf(screen).nextStartedActivity
        assertEquals(ChangeConfigPayActivity::class.java.name, pay?.component?.className)
        // The pay screen's arguments travel under the "_extra_" key; !! fails the test if they are
        // missing.
        val extra = pay.getParcelableExtra<ChangeConfigPayActivity.ChangeConfigExtra>("_extra_")!!
        // Config "2" is the one named 高配型 here, and the phone itself stays on config 1 because
        // nothing has been paid yet.
        assertEquals("2", extra.targetConfigId)
        // compareTo is used because BigDecimal.equals also compares scale, so 30.0 and 30.00 would
        // not be equal.
        assertEquals(0, BigDecimal("30.0").compareTo(extra.orderPrice))
        assertEquals(1, state.phone(pad.equipmentId)!!.configId)
    }

    @Test
    fun aChosenConfigHiddenByASearchIsStillTheOneConfirmed() {
        val user = signIn()
        val screen = openChangeConfig(phone(user, "搜索机", days = 30.5))
        assertTrue(settle { "标准型" in texts(screen.window.decorView) })
        screen.findViewById<View>(R.id.cl_target).performClick()
        val choose = launch<ChooseConfigActivity>(shadowOf(screen).nextStartedActivity)
        assertTrue(settle { "高配型" in texts(choose.window.decorView) })
        // 高配型 is selected first; the search that follows is for a different term.
        tapText(choose.window.decorView, "高配型")
        choose.findViewById<EditText>(R.id.ed_search).setText("旗舰")
        choose.findViewById<View>(R.id.tv_search).performClick()
        settle(600)

        choose.findViewById<View>(R.id.tv_confirm).performClick()
        val chosen = shadowOf(choose).resultIntent.getParcelableExtra<GetUpOrDownEquipmentListResp.Wrap.UpOrDownGoodsConfigVo>("_extra_")
        // The result still carries config 2, so the selection survives the filtered list.
        assertEquals(2, chosen?.configId)
    }

    @Test
    fun paymentCreatesAnUnpaidOrderAndTheConfigChangesOnlyOnceItIsPaid() {
        val user = signIn()
        val pad = phone(user, "付款机", days = 30.5)
        // Builds the pay arguments directly: the phone's id, target config "2", false, and a price
        // of 30.0.
        val extra = ChangeConfigPayActivity.ChangeConfigExtra(pad.equipmentId.toString(), "2", false, BigDecimal("30.0"))
        // The intent comes from the same StartActivityForResultContract the app uses, so the extra
        // key matches what the pay screen reads.
        val pay = launch<ChangeConfigPayActivity>(
            StartActivityForResultContract<ChangeConfigPayActivity.ChangeConfigExtra>(ChangeConfigPayActivity::class.java).createIntent(host(), extra))
        // The agreement box is ticked before paying.
        pay.findViewById<CheckBox>(R.id.cb_agreement).isChecked = true
        pay.findViewById<View>(R.id.btn_pay_now).performClick()

        assertTrue(settle { pay.isFinishing })
        val order = state.orders(user).single()
        assertEquals(BackendState.OrderStatus.UNPAID, order.status)
        // The amount is kept in fen: 30.0 × 100 = 3000.
        assertEquals(3000L, order.amountFen)
        // The pay screen finishes without RESULT_OK while the order is unpaid.
        assertTrue(shadowOf(pay).resultCode != Activity.RESULT_OK)
        // A new change screen must still show 标准型 as the current config.
        val before = openChangeConfig(pad)
        assertTrue(settle { "标准型" in texts(before.window.decorView) })

        // Marks the order paid in the backend state directly, not through the app.
        state.payOrder(order.orderId)
        val after = openChangeConfig(pad)
        assertTrue(settle { "高配型" in texts(after.window.decorView) })
        // Only now has the phone moved to config 2.
        assertEquals(2, state.phone(pad.equipmentId)!!.configId)
    }
}
