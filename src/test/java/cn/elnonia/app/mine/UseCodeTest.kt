/*
 * These Robolectric tests cover UseCodeActivity with codes issued by the backend's pay routes.
 * Each test signs a user in, creates phones, groups or codes directly in backend state, and starts
 * the screen from a host activity through startUseCodeActivity. It takes the started screen with
 * startNext and reaches the single, multi or renewal fragment with page. Outcomes are read from
 * backend state (phone count, names, groups, expiry times and beans) and from the latest toast or
 * the result dialog's texts. The tall h2000dp qualifier keeps the lists fully laid out for the
 * text checks.
 */
package cn.elnonia.app.mine

import cn.elnonia.app.R
import cn.elnonia.app.create.adapter.CvmItemData
import cn.elnonia.app.dialog.MultiCodeResultDialog
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.home.HomeTestKit.app
import cn.elnonia.app.home.HomeTestKit.lastToast
import cn.elnonia.app.home.HomeTestKit.phone
import cn.elnonia.app.home.HomeTestKit.settle
import cn.elnonia.app.home.HomeTestKit.signIn
import cn.elnonia.app.home.HomeTestKit.startNext
import cn.elnonia.app.home.HomeTestKit.state
import cn.elnonia.app.home.HomeTestKit.texts
import cn.elnonia.app.home.HomeTestKit.views
import cn.elnonia.app.home.RenewMode
import cn.elnonia.app.mine.dialog.SelectExceedLimitConfirmPopup
import cn.elnonia.app.pay.awaitShown
import cn.elnonia.app.pay.host
import cn.elnonia.app.pay.page
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.impl.AttachListPopupView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.backend.PayRoutes
import standin.backend.StandInBackend

/** Activation codes on UseCodeActivity: one code, a batch of codes, and a batch renewal (one code a phone). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class UseCodeTest {
    companion object {
        /**
         * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. Expiry checks compare against
         * now plus a whole number of days.
         */
        private const val DAY = 24 * 3600 * 1000L

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    /**
     * As these tests use it, a planId gives a code for that plan covering the given number of
     * phones, and beans with no plan gives a bean code.
     */
    private fun issue(planId: Int? = null, phones: Int = 1, beans: Long = 0) =
        PayRoutes.pay(state).issueCode(state, planId, phones, beans)

    @Test
    fun singleCodeRenewsTheChosenPhoneAndSetsUpTheRest() {
        val user = signIn()
        val old = phone(user, "老机", days = 5.0)
        // One code covering 3 phones: it renews the existing phone, and the other two slots become
        // new phones, so the user ends with 3.
        val code = issue(planId = 101, phones = 3)
        val from = host()
        UseCodeActivity.startUseCodeActivity(from, tab = UseCodeActivity.TAB_SINGLE, activationCodes = listOf(code))
        val single = startNext<UseCodeActivity>(from).page<SingleCodeFragment>()
        single.mBinding.query.performClick()
        assertTrue(settle { single.mBinding.tvShoppingName.text.toString() == "标准型 云手机" })
        // Gives the renewable-phone list time to fill before select-all is tapped.
        settle(500)
        single.mBinding.tvSelectAll.performClick()
        single.mBinding.activeNow.performClick()
        assertTrue(settle { state.phones(user).size == 3 })
        // The old phone had 5 days left. Ending beyond now plus 34 days means at least about 30
        // days were added: 5 + 30 = 35 > 34.
        assertTrue(old.expireAtMs > System.currentTimeMillis() + 34 * DAY)
        // The new phones of one config get names a user can tell apart.
        assertEquals(listOf("老机", "标准型-1", "标准型-2"), state.phones(user).map { it.padName })
        assertTrue(settle { lastToast() == app.getString(R.string.redemption_successful) })
    }

    @Test
    fun selectingMorePhonesThanTheCodeCoversAsksFirstAndKeepsNoRemind() {
        val user = signIn()
        phone(user, "甲机", days = 5.0)
        phone(user, "乙机", days = 5.0)
        val from = host()
        UseCodeActivity.startUseCodeActivity(from, tab = UseCodeActivity.TAB_SINGLE, activationCodes = listOf(issue(planId = 101)))
        val screen = startNext<UseCodeActivity>(from)
        val single = screen.page<SingleCodeFragment>()
        single.mBinding.query.performClick()
        // The code covers 1 phone and nothing is selected yet, so the title counts 0 of 1.
        assertTrue(settle { single.mBinding.tvRenewTitle.text.toString() == "续费设备(0/1)" })
        single.mBinding.tvSelectAll.performClick()
        // Select-all would pick 2 phones against a limit of 1, so the app asks for confirmation
        // first.
        val popup = awaitShown<SelectExceedLimitConfirmPopup>(screen)
        popup.findViewById<android.widget.CheckBox>(R.id.cb_no_remind).performClick()
        popup.findViewById<android.view.View>(R.id.tv_dialog_confirm).performClick()
        // After confirming, the selection is capped at the code's limit, giving 1 of 1.
        assertEquals("续费设备(1/1)", single.mBinding.tvRenewTitle.text.toString())
        // Ticking no-remind is stored in MMKV, so later over-selections would not ask again.
        assertTrue(VMOSMMKV.Default.selectExceedLimitNoRemind)
    }

    @Test
    fun batchOfCodesReportsEachCodesOutcome() {
        val user = signIn()
        val from = host()
        // A 300-bean code plus a code the backend never issued: one should succeed and one should
        // fail.
        UseCodeActivity.startUseCodeActivity(from, tab = UseCodeActivity.TAB_MULTI, activationCodes = listOf(issue(beans = 300), "AC0"))
        val screen = startNext<UseCodeActivity>(from)
        screen.page<MultiCodeFragment>().mBinding.activeNowMulti.performClick()
        val result = awaitShown<MultiCodeResultDialog>(screen)
        assertTrue(texts(result).any { it.contains("成功 1; 失败 1") })
        // Only the valid code credits beans, so the balance is exactly 300.
        assertEquals(300L, user.beans)
    }

    @Test
    fun aBatchLandsInTheChosenGroupWhenAnEarlierGroupHasItsName() {
        val user = signIn()
        // Two groups share the same name, and chosen is the later one. Matching by name alone
        // would pick the wrong group.
        state.addGroup(user, "新机")
        val chosen = state.addGroup(user, "新机")
        val from = host()
        UseCodeActivity.startUseCodeActivity(from, tab = UseCodeActivity.TAB_MULTI, activationCodes = listOf(issue(planId = 101)))
        val screen = startNext<UseCodeActivity>(from)
        val multi = screen.page<MultiCodeFragment>()
        settle(500)
        multi.mBinding.llGroupSelect.performClick()
        val list = awaitShown<AttachListPopupView>(screen).findViewById<RecyclerView>(com.lxj.xpopup.R.id.recyclerView)
        // A lambda, so every call reads the popup's children again after settling. A row qualifies
        // when any view under it shows exactly the group name.
        val rows = { (0 until list.childCount).map { list.getChildAt(it) }.filter { views(it).any { v -> (v as? TextView)?.text?.toString() == "新机" } } }
        assertTrue(settle { rows().size == 2 })
        // The second matching row is the later group. The final check proves the new phone went to
        // that group's id.
        rows()[1].performClick()
        multi.mBinding.activeNowMulti.performClick()
        awaitShown<MultiCodeResultDialog>(screen)
        assertEquals(listOf(chosen.groupId), state.phones(user).map { it.groupId })
    }

    @Test
    fun aBeanCodeRenewsNoPhone() {
        val user = signIn()
        val pad = phone(user, "丙机", days = 3.0)
        val from = host()
        // Renewal mode with one chosen phone, which opens the renewal fragment that takes codes
        // typed as text.
        UseCodeActivity.startUseCodeActivity(from, cvmList = listOf(CvmItemData.Renew(pad.equipmentId, null, pad.padName, pad.expireAtMs, RenewMode.Bulk)))
        val screen = startNext<UseCodeActivity>(from)
        val renew = screen.page<MultiCodeRenewFragment>()
        // A bean code cannot renew a phone: the result reports 0 successes and 1 failure, no beans
        // are credited, and the 3-day expiry stays under 4 days.
        renew.mBinding.queryCodeMulti.setText(issue(beans = 300))
        renew.mBinding.activeNowMulti.performClick()
        assertTrue(texts(awaitShown<MultiCodeResultDialog>(screen)).any { it.contains("成功 0; 失败 1") })
        assertEquals(0L, user.beans)
        assertTrue(pad.expireAtMs < System.currentTimeMillis() + 4 * DAY)
    }

    @Test
    fun batchRenewalTakesOneCodeForEachPhone() {
        val user = signIn()
        val phones = listOf(phone(user, "甲机", days = 3.0), phone(user, "乙机", days = 3.0))
        val codes = phones.map { issue(planId = 101) }
        val chosen = phones.map { CvmItemData.Renew(it.equipmentId, null, it.padName, it.expireAtMs, RenewMode.Bulk) }
        val from = host()
        UseCodeActivity.startUseCodeActivity(from, cvmList = chosen)
        val renew = startNext<UseCodeActivity>(from).page<MultiCodeRenewFragment>()
        // One code for two chosen phones: the counts differ, so the app refuses with a toast and
        // neither phone's 3-day expiry moves past 4 days.
        renew.mBinding.queryCodeMulti.setText(codes[0])
        renew.mBinding.activeNowMulti.performClick()
        assertEquals("激活码数量与设备不一致", lastToast())
        assertTrue(phones.all { it.expireAtMs < System.currentTimeMillis() + 4 * DAY })

        // Waits 600 ms before the second tap on the same button.
        settle(600)
        // One code per line, matching the two chosen phones.
        renew.mBinding.queryCodeMulti.setText(codes.joinToString("\n"))
        renew.mBinding.activeNowMulti.performClick()
        // Each phone had 3 days left. Passing now plus 32 days means each got about 30 more: 3 +
        // 30 = 33 > 32.
        assertTrue(settle { phones.all { it.expireAtMs > System.currentTimeMillis() + 32 * DAY } })
        assertTrue(settle { lastToast() == app.getString(R.string.text_active_success) })
    }
}
