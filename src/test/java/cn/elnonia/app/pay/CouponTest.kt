/*
 * Drives the coupon flows end to end under Robolectric against the shared StandInBackend. Each
 * test signs in a user, seeds coupons into the backend state, opens screens through the app's own
 * start calls, and waits with settle until popups or prices appear. Popups are found as views over
 * the activity window with shown and awaitShown, and their view bindings are bound to the popup's
 * view to reach its buttons. The last test calls CouponItem's pricing and scope methods directly,
 * with no screen.
 */
package cn.elnonia.app.pay

import android.content.Intent
import android.webkit.CookieManager
import android.webkit.WebView
import cn.elnonia.app.MainActivity
import cn.elnonia.app.R
import cn.elnonia.app.create.UsableCouponPopup
import cn.elnonia.app.create.cvm.ComboPurchaseDetailPopup
import cn.elnonia.app.create.cvm.CvmActivity
import cn.elnonia.app.create.cvm.fragment.ComboFragment
import cn.elnonia.app.databinding.LayoutVoucherDialogBinding
import cn.elnonia.app.databinding.PopupComboPurchaseDetailBinding
import cn.elnonia.app.databinding.PopupUsableCouponsBinding
import cn.elnonia.app.home.HomeTestKit.launch
import cn.elnonia.app.home.HomeTestKit.phone
import cn.elnonia.app.webview.WebViewActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Shadows.shadowOf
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

/**
 * Coupons: the operator's new-user campaign and the coupon page, the popups of the buy screen, choosing a coupon when
 * paying, and the discount and scope rules every price rests on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class CouponTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // Gets the shared backend before any test of the class runs, so it is up before the
            // first sign-in or request.
            StandInBackend.shared()
        }
    }

    @Test
    fun buyScreenShowsNewCouponsAndExpiringOnesOnlyOnce() {
        val user = signIn()
        // The expiry is one day ahead, in the backend's date format, so the coupon is still valid
        // and the expiring-coupon popup is expected to show for it.
        val tomorrow = LocalDateTime.now().plusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
        // Only this coupon carries popupPageType 1, and the assertion below expects the new-coupon
        // popup to list it alone.
        state.addCoupon(user, mapOf("couponName" to "新人券", "couponType" to 2, "parValue" to 500, "popupPageType" to 1))
        state.addCoupon(user, mapOf("couponName" to "快过期", "couponType" to 2, "parValue" to 300, "couponEffectiveEnd" to tomorrow))
        // Each call starts a new buy screen from host(), builds the activity the app started, then
        // gives its requests time to finish.
        fun open(): CvmActivity {
            val from = host()
            CvmActivity.start(from, chargeType = 1)
            return startNext<CvmActivity>(from).also { settle(3000) }
        }

        val first = open()
        assertEquals(listOf("新人券"), awaitShown<VoucherDialog>(first).data.map { it.couponName })
        // Taps the expiring-coupon popup's ivView and lets the tap be handled before finishing the
        // screen, so the second opening sees what the first one left behind.
        DialogExpiringSoonCouponBinding.bind(awaitShown<ExpiringSoonCouponDialog>(first).popupImplView).ivView.performClick()
        settle(500)
        first.finish()

        // The same coupons are still held, yet the second opening must show neither popup, so each
        // is shown only once.
        val again = open()
        assertNull(shown<VoucherDialog>(again))
        assertNull(shown<ExpiringSoonCouponDialog>(again))
    }

    @Test
    fun theCampaignGivesANewUserACouponOnHomeAndItsPageListsTheUsersOwn() {
        val me = signIn()
        phone(me, "云机") // a user with a phone is offered no new-user gift before the coupon popup
        // This coupon belongs to a different user, and the coupon page must not list it.
        state.addCoupon(state.registerOrGet("13911110000"), mapOf("couponName" to "别人的券", "couponType" to 2, "parValue" to 100))
        // Points the app's coupon-page address at a page the backend serves, so the detail link
        // opens something the test can read.
        state.values["systemConfig.coupon_list_page_url"] = "${StandInBackend.shared().baseUrl}/h5/coupons"
        MainActivity.startMainActivityActivity(app)
        val main = startNext<MainActivity>()
        val popup = awaitShown<VoucherDialog>(main)
        // The test seeded no coupon for this user, so this one is expected to come from the
        // campaign when the home screen loads.
        assertEquals(listOf("新人专享券"), popup.data.map { it.couponName })

        LayoutVoucherDialogBinding.bind(popup.popupImplView).ivViewDetail.performClick()
        var started: Intent? = null
        // Other activities may be queued ahead of the web page, so the queue is drained until an
        // intent for WebViewActivity turns up.
        assertTrue(settle { generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull {
            it.component?.className == WebViewActivity::class.java.name }?.also { started = it } != null })
        val web = launch<WebViewActivity>(started!!).findViewById<WebView>(R.id.webView)
        // What the page's WebView sends: its URL with the cookies the app set for the page.
        val url = shadowOf(web).lastLoadedUrl
        // Robolectric's WebView renders nothing, so the page is fetched with OkHttp using the
        // loaded URL and the cookies the app set for it, as the WebView would send them.
        val page = OkHttpClient().newCall(Request.Builder().url(url).header("Cookie", CookieManager.getInstance().getCookie(url)).build())
            .execute().use { it.body!!.string() }
        // The page must show the campaign coupon's line, and the next line checks that the other
        // user's coupon is left out.
        assertTrue(page, page.contains("新人专享券 · 满9元减5元"))
        assertFalse(page.contains("别人的券"))
    }

    @Test
    fun theCouponChosenInTheCouponListPricesThePurchase() {
        val user = signIn()
        // A 3.00 coupon on the 9.90 first purchase gives 6.90, the price expected below.
        state.addCoupon(user, mapOf("couponName" to "立减3元", "couponType" to 2, "parValue" to 300, "scopeApplication" to 1))
        val from = host()
        CvmActivity.start(from, chargeType = 1)
        val screen = startNext<CvmActivity>(from)
        val combo = screen.page<ComboFragment>()
        // The buy button only gets its listener once the combo data has loaded, hence the long
        // wait.
        assertTrue(settle(10_000) { combo.mBinding.tvConfirmBuy.hasOnClickListeners() })
        settle(500)
        combo.mBinding.tvConfirmBuy.performClick()
        val popup = PopupComboPurchaseDetailBinding.bind(awaitShown<ComboPurchaseDetailPopup>(screen).popupImplView)
        // True once the payable amount shows the formatted price and the pay button is enabled
        // again.
        fun pays(yuan: String) = settle { popup.tvPayAmount.text == app.getString(R.string.format_rmb, yuan) && popup.btnConfirm.isEnabled }
        // The first purchase (9.90) comes with the coupon the server finds best, once the buy limits are read (they fetch it again).
        settle(1500)
        assertTrue(pays("6.90"))
        // The list is expected to hold a single row, the seeded coupon; tapping it and confirming
        // flips whether it is chosen.
        fun tapCouponInTheList() {
            popup.layoutCoupon.performClick()
            val list = PopupUsableCouponsBinding.bind(awaitShown<UsableCouponPopup>(screen).popupImplView)
            assertTrue(settle { list.rvCoupons.childCount == 1 })
            list.rvCoupons.getChildAt(0).performClick()
            list.tvConfirm.performClick()
            settle(500)
        }
        tapCouponInTheList()
        // The first tap drops the coupon the server picked, giving 9.90. The second tap puts it
        // back, giving 6.90.
        assertTrue(pays("9.90"))
        tapCouponInTheList()
        assertTrue(pays("6.90"))
        settle(3000) // the pay button takes one tap in three seconds
        popup.btnConfirm.performClick()
        // The single order created must be for 690 fen, the discounted 6.90.
        assertTrue(settle { state.orders(user).singleOrNull()?.amountFen == 690L })
    }

    @Test
    fun discountsFollowTheCouponTypeAndScope() {
        // Builds a usable coupon with scopeApplication 1; minFen goes to conditionsUse, and scopes
        // and rules stay null unless given.
        fun coupon(type: Int, par: Int, minFen: Int? = null, scopes: String? = null, rules: List<Rule>? = null) = CouponItem(
            couponType = type, parValue = par, conditionsUse = minFen, usable = true, scopeApplication = 1,
            requirement = null, remark = null, rules = rules, scopeApplications = scopes,
        )
        val total = BigDecimal("100.00")
        // For type 1 with par 1000, the 100.00 total must reach conditionsUse in fen: a minimum of
        // 10001 yields no discount, while 10000 yields 10.00.
        assertNull(coupon(1, 1000, minFen = 10001).calDiscountPrice(total))
        assertEquals(BigDecimal("10.00"), coupon(1, 1000, minFen = 10000).calDiscountPrice(total))
        // Type 2 with par 15000 is expected to cap at the 100.00 total. Type 3 with par 85 is
        // expected to take 15.00 off 100.00.
        assertEquals(BigDecimal("100.00"), coupon(2, 15000).calDiscountPrice(total))
        assertEquals(BigDecimal("15.00"), coupon(3, 85).calDiscountPrice(total))
        // Kept to good 5 (scope 2 = product model): usable for good 5 only.
        val goodFive = coupon(2, 500, scopes = "2", rules = listOf(Rule(2, 5)))
        // canUsable is called with the same plan both times; only good 5 matches the rule, and
        // good 1 is refused.
        assertTrue(goodFive.canUsable(5, 1, GoodTime(id = 101)))
        assertFalse(goodFive.canUsable(1, 1, GoodTime(id = 101)))
    }
}
