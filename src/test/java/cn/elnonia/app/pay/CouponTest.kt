package cn.elnonia.app.pay

import cn.elnonia.app.create.cvm.CvmActivity
import cn.elnonia.app.databinding.DialogExpiringSoonCouponBinding
import cn.elnonia.app.dialog.ExpiringSoonCouponDialog
import cn.elnonia.app.home.HomeTestKit.app
import cn.elnonia.app.home.HomeTestKit.settle
import cn.elnonia.app.home.HomeTestKit.signIn
import cn.elnonia.app.home.HomeTestKit.startNext
import cn.elnonia.app.home.HomeTestKit.state
import cn.elnonia.app.home.VoucherDialog
import cn.elnonia.app.service.vo.CouponItem
import cn.elnonia.app.service.vo.GoodTime
import cn.elnonia.app.service.vo.Rule
import java.math.BigDecimal
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.backend.StandInBackend

/** Coupons: the popups of the buy screen, and the discount and scope rules every price rests on. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class CouponTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    @Test
    fun buyScreenShowsNewCouponsAndExpiringOnesOnlyOnce() {
        val user = signIn()
        val tomorrow = LocalDateTime.now().plusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
        state.addCoupon(user, mapOf("couponName" to "新人券", "couponType" to 2, "parValue" to 500, "popupPageType" to 1))
        state.addCoupon(user, mapOf("couponName" to "快过期", "couponType" to 2, "parValue" to 300, "couponEffectiveEnd" to tomorrow))
        fun open(): CvmActivity {
            val from = host()
            CvmActivity.start(from, chargeType = 1)
            return startNext<CvmActivity>(from).also { settle(3000) }
        }

        val first = open()
        assertEquals(listOf("新人券"), awaitShown<VoucherDialog>(first).data.map { it.couponName })
        DialogExpiringSoonCouponBinding.bind(awaitShown<ExpiringSoonCouponDialog>(first).popupImplView).ivView.performClick()
        settle(500)
        first.finish()

        val again = open()
        assertNull(shown<VoucherDialog>(again))
        assertNull(shown<ExpiringSoonCouponDialog>(again))
    }

    @Test
    fun discountsFollowTheCouponTypeAndScope() {
        fun coupon(type: Int, par: Int, minFen: Int? = null, scopes: String? = null, rules: List<Rule>? = null) = CouponItem(
            couponType = type, parValue = par, conditionsUse = minFen, usable = true, scopeApplication = 1,
            requirement = null, remark = null, rules = rules, scopeApplications = scopes,
        )
        val total = BigDecimal("100.00")
        assertNull(coupon(1, 1000, minFen = 10001).calDiscountPrice(total))
        assertEquals(BigDecimal("10.00"), coupon(1, 1000, minFen = 10000).calDiscountPrice(total))
        assertEquals(BigDecimal("100.00"), coupon(2, 15000).calDiscountPrice(total))
        assertEquals(BigDecimal("15.00"), coupon(3, 85).calDiscountPrice(total))
        // Kept to good 5 (scope 2 = product model): usable for good 5 only.
        val goodFive = coupon(2, 500, scopes = "2", rules = listOf(Rule(2, 5)))
        assertTrue(goodFive.canUsable(5, 1, GoodTime(id = 101)))
        assertFalse(goodFive.canUsable(1, 1, GoodTime(id = 101)))
    }
}
