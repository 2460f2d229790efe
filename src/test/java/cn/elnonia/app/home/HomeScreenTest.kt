/*
 * Drives the home tab of MainActivity under Robolectric against the test backend. Each test signs
 * in a fresh user, adds phones to BackendState and opens the main screen. It then taps cards,
 * sheets and dialogs, and checks the backend's phones and recorded operations, the intents
 * started, or the last toast. openHome, card and openMenu form the shared path. card returns null
 * until a row is laid out with the right name, so settle can poll it. openHome drains the activity
 * starts made while loading, so each later nextStartedActivity check sees only what the test
 * itself caused.
 */
package cn.elnonia.app.home

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.MainActivity
import cn.elnonia.app.R
import cn.elnonia.app.activity.CvmGalnoLixActivity
import cn.elnonia.app.adapter.HomeCVMAdapter
import cn.elnonia.app.dialog.DayHourChooseDialog
import cn.elnonia.app.home.HomeTestKit.app
import cn.elnonia.app.home.HomeTestKit.grant
import cn.elnonia.app.home.HomeTestKit.lastToast
import cn.elnonia.app.home.HomeTestKit.launch
import cn.elnonia.app.home.HomeTestKit.phone
import cn.elnonia.app.home.HomeTestKit.settle
import cn.elnonia.app.home.HomeTestKit.signIn
import cn.elnonia.app.home.HomeTestKit.startNext
import cn.elnonia.app.home.HomeTestKit.state
import cn.elnonia.app.home.HomeTestKit.tapText
import cn.elnonia.app.home.HomeTestKit.texts
import cn.elnonia.app.home.HomeTestKit.views
import cn.elnonia.app.home.authorization.AuthorizationRenewalActivity
import cn.elnonia.app.home.authorization.AuthorizationRenewalExtras
import com.britenia.baseview.DialogActivity
import com.britenia.baseview.MessageAlertDialog
import com.britenia.baseview.SingleLineInputDialog
import com.galtator.bean.cvm.CloudVM
import com.galtator.utils.ex.PodsCache
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.backend.HomeRoutes
import standin.backend.StandInBackend

/** The home list (MainActivity tab 0) against the stand-in backend: list, search, menu actions, view modes, expiry gates. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
class HomeScreenTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    /**
     * Set by openHome, which must run first in each test because every other helper reads it.
     */
    private lateinit var main: MainActivity
    /**
     * Throws when MainActivity holds no HomeFragment. card does its own lookup that returns null
     * instead, because it is polled while the screen is still building.
     */
    private val home: HomeFragment get() = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().first()
    private val list: RecyclerView get() = main.findViewById(R.id.rv_home)

    /** Opens the main screen as the app does after sign-in and waits until the list shows [names]. */
    private fun openHome(vararg names: String) {
        // Started from the application context, so the intent is recorded on the application's
        // shadow, where startNext finds it.
        MainActivity.startMainActivityActivity(app)
        main = startNext()
        // Allows up to ten seconds, since the list arrives from network threads that settle lets
        // run.
        assertTrue("home list shows ${names.toList()}", settle(10_000) { names.all { card(it) != null } })
        // Drains every activity start recorded while loading. Without this, the assertNull after
        // tapping an expired phone would see a start the test did not cause.
        while (shadowOf(main).nextStartedActivity != null) Unit
    }

    /** The card of the phone named [name] in the home list, scrolled into view; null when the list doesn't hold it. */
    private fun card(name: String): View? {
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull() ?: return null
        // Searches the adapter data rather than the views, because rows off screen have no view;
        // data items that are not CloudVM are skipped.
        val position = home.mAdapterData.indexOfFirst { it is CloudVM && it.padName == name }
        if (position < 0) return null
        list.scrollToPosition(position)
        // A short idle lets RecyclerView lay out after the scroll; without it the holder for the
        // new position may not exist yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        // The name check rejects a holder still bound to another phone, so a returned card always
        // shows the name asked for.
        return list.findViewHolderForAdapterPosition(position)?.itemView
            ?.takeIf { it.findViewById<TextView>(R.id.tv_item_home_cvm_name).text.toString() == name }
    }

    private fun openMenu(name: String): MonthlyBottomDialog {
        // Throws if the card is not laid out, so callers open the menu only after openHome has
        // seen the card.
        card(name)!!.findViewById<View>(R.id.iv_item_home_cvm_menu).performClick()
        var menu: MonthlyBottomDialog? = null
        // The sheet is a child fragment of HomeFragment. settle polls until it is added and its
        // view created, and keeps it in menu.
        assertTrue(settle { (home.childFragmentManager.findFragmentByTag("MonthlyBottomDialog") as? MonthlyBottomDialog)?.also { menu = it }?.view != null })
        return menu!!
    }

    @Test
    fun listShowsEveryGroupsPhonesWithRenewCountdownAndSearchFilters() {
        val user = signIn()
        val work = state.addGroup(user, "工作组")
        // Two days left puts 甲机 inside the renew countdown window; the twenty days below keep 乙机
        // outside it.
        phone(user, "甲机", days = 2.0)
        phone(user, "乙机", days = 20.0, groupId = work.groupId)
        // Only 甲机 is awaited here, since 乙机 belongs to another group.
        openHome("甲机")
        // The home list opens on the group chosen last; the drawer's "all devices" shows every group.
        main.findViewById<View>(R.id.btn_drawer_all_devices).performClick()
        assertTrue(settle { card("甲机") != null && card("乙机") != null })
        // The renew button counts down only in the last three days.
        assertTrue(card("甲机")!!.findViewById<View>(R.id.tv_renew).isShown)
        assertFalse(card("乙机")!!.findViewById<View>(R.id.tv_renew).isShown)

        // Typing into the search box filters the list: 甲机 disappearing within six seconds is the
        // signal, while 乙机 must remain.
        main.findViewById<EditText>(R.id.ed_search).setText("乙")
        assertTrue(settle(6000) { card("甲机") == null })
        assertNotNull(card("乙机"))
    }

    @Test
    fun renameFromTheMonthlyMenuIsSavedAndShown() {
        val user = signIn()
        val pad = phone(user, "丙机")
        openHome("丙机")
        // Opens the rename input from the monthly sheet. The 300 ms settle lets the dialog appear
        // before it is taken as the latest dialog.
        openMenu("丙机").requireView().findViewById<View>(R.id.rename_icon).performClick()
        settle(300)
        val input = ShadowDialog.getLatestDialog() as SingleLineInputDialog
        input.editText.setText("丁机")
        input.findViewById<View>(R.id.dialog_confirm).performClick()

        // Checks the backend's name first, then that the list reloaded with the new name.
        assertTrue(settle { state.phone(pad.equipmentId)?.padName == "丁机" })
        assertTrue(settle { card("丁机") != null })
    }

    @Test
    fun rebootFromTheMonthlyMenuReachesThePhone() {
        val user = signIn()
        val pad = phone(user, "戊机")
        openHome("戊机")
        openMenu("戊机").requireView().findViewById<View>(R.id.cl_vm_reboot).performClick()
        settle(300)
        (ShadowDialog.getLatestDialog() as MessageAlertDialog).findViewById<View>(R.id.dialog_confirm).performClick()

        // HomeRoutes.ops lists the operations the backend received, each written as an action and
        // a padCode.
        assertTrue(settle { "reboot ${pad.padCode}" in HomeRoutes.ops(state) })
    }

    @Test
    fun batchRebootFromTheHomeMenuReachesEverySelectedPhone() {
        val user = signIn()
        val a = phone(user, "批一")
        val b = phone(user, "批二")
        openHome("批一", "批二")
        rebootAllFromTheBatchMenu()

        // containsAll tolerates other entries in the log, such as operations left by earlier
        // tests.
        assertTrue(settle { HomeRoutes.ops(state).containsAll(listOf("reboot ${a.padCode}", "reboot ${b.padCode}")) })
    }

    @Test
    fun aViewOnlyGrantedPhoneShowsItsScreenAndABatchRebootWithItSaysWhyItFailed() {
        // The owner signs in first to own the lent phone. Signing in again makes me the current
        // user, who opens the home list.
        val owner = signIn()
        val lent = phone(owner, "观看机")
        val me = signIn()
        val own = phone(me, "批三")
        // Type 2 is a view-only grant, lasting one day.
        grant(lent, me, 2)
        openHome("批三", "观看机")
        // A screenshot request for the lent phone in the backend log shows that a view-only phone
        // still displays its screen. Screenshots load after the list, hence up to 15 seconds.
        assertTrue(settle(15_000) { StandInBackend.shared().logged.any { it.endsWith("screenshot/${lent.padCode}.png") } })

        rebootAllFromTheBatchMenu()

        var prompt: Intent? = null
        // The failure is reported in a DialogActivity started from main, which is polled until it
        // appears.
        assertTrue(settle { shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == DialogActivity::class.java.name }?.also { prompt = it } != null })
        val shown = texts(launch<DialogActivity>(prompt!!).window.decorView)
        // The shown texts must include both the failure title and the sentence naming the
        // view-only phone.
        assertTrue(shown.toString(), shown.containsAll(listOf(app.getString(R.string.home_cvm_reboot_failure), "观看机为仅观看授权，不能操作")))
        // Neither phone was rebooted: a view-only phone in the selection stops the whole batch,
        // including the user's own phone.
        assertTrue(HomeRoutes.ops(state).none { it == "reboot ${own.padCode}" || it == "reboot ${lent.padCode}" })
    }

    /** Home's menu > 批量管理 > 全选 > 下一步 > 重启, confirmed. */
    private fun rebootAllFromTheBatchMenu() {
        // Each settle lets the next popup or bar appear before its view is looked up.
        main.findViewById<View>(R.id.cl_batch_operate).performClick()
        settle(300)
        main.window.decorView.findViewById<View>(R.id.menu_batch).performClick()
        settle(1000)
        main.findViewById<View>(R.id.btn_batch_all).performClick()
        settle(1000)
        // After selecting all, "next" opens the batch sheet as a child fragment of HomeFragment,
        // which is polled until its view exists.
        main.findViewById<View>(R.id.cl_batch_next).performClick()
        var sheet: BatchOperateBottomDialog? = null
        assertTrue(settle { (home.childFragmentManager.findFragmentByTag("BatchOperateBottomDialog") as? BatchOperateBottomDialog)?.also { sheet = it }?.view != null })
        // tapText clicks the nearest clickable ancestor of the reboot label, which asks for
        // confirmation.
        tapText(sheet!!.requireView(), app.getString(R.string.commons_reboot))
        (ShadowDialog.getLatestDialog() as MessageAlertDialog).findViewById<View>(R.id.dialog_confirm).performClick()
    }

    @Test
    fun renewGrantOpensTheRenewalWithTheGrantsOwnEnd() {
        val user = signIn()
        val pad = phone(user, "授权机")
        // 2 × 24 × 3600 × 1000 = 172,800,000 ms, so the grant ends two days from now.
        val grantEnd = System.currentTimeMillis() + 2 * 24 * 3600 * 1000L
        // Puts a grant on the phone directly in the backend, so that the monthly sheet offers the
        // grant renewal.
        HomeRoutes.extra(state, pad).apply { granteeId = "99999"; granteePhone = "13700000000"; grantExpireMs = grantEnd }
        openHome("授权机")
        openMenu("授权机").requireView().findViewById<View>(R.id.tv_renew_grant).performClick()

        var started: Intent? = null
        assertTrue(settle { shadowOf(main).nextStartedActivity?.also { started = it } != null })
        assertEquals(AuthorizationRenewalActivity::class.java.name, started!!.component?.className)
        // The renewal screen's arguments travel as one parcelable under the key "_extra_".
        val extras = started!!.getParcelableExtra<AuthorizationRenewalExtras>("_extra_")!!
        assertEquals("13700000000", extras.authorizedPhone)
        // The renewal screen refuses a renewal that runs past the phone's own expiry, measured from this value.
        assertEquals(grantEnd, extras.authorizedExpirationTime)

        // The chosen renewal reads as its days and hours.
        val renewal = launch<AuthorizationRenewalActivity>(started!!)
        val duration = renewal.findViewById<TextView>(R.id.tv_renewal_duration)
        // Tapping the duration opens a DayHourChooseDialog inside the renewal window, found by
        // walking its shown views.
        duration.performClick()
        var picker: DayHourChooseDialog? = null
        assertTrue(settle { views(renewal.window.decorView).filterIsInstance<DayHourChooseDialog>().firstOrNull()?.also { picker = it } != null })
        // Picks 1 day and 2 hours. Confirming writes the day format of 1 followed by the hour
        // format of 2 into the duration.
        picker!!.setCurrentDate(1, 2)
        picker!!.binding.tvConfirm.performClick()
        assertTrue(settle { duration.text.toString() == app.getString(R.string.commons_day_format, 1) + app.getString(R.string.commons_hour_format, 2) })
    }

    @Test
    fun expiredMonthlyPhoneIsNeitherEnteredNorOfferedForSwitching() {
        val user = signIn()
        // days = -1.0 sets expireAtMs one day in the past.
        phone(user, "旧机", days = -1.0)
        val valid = phone(user, "新机")
        openHome("旧机", "新机")

        // Tapping the screenshot enters a phone. For the expired phone nothing starts, which can
        // be checked only because openHome drained earlier starts.
        card("旧机")!!.findViewById<View>(R.id.iv_item_home_cvm_screenshot).performClick()
        settle(300)
        assertNull(shadowOf(main).nextStartedActivity)

        card("新机")!!.findViewById<View>(R.id.iv_item_home_cvm_screenshot).performClick()
        settle(300)
        val started = shadowOf(main).nextStartedActivity
        assertEquals(CvmGalnoLixActivity::class.java.name, started?.component?.className)
        // The control screen opens on the tapped phone's padCode.
        assertEquals(valid.padCode, started.getStringExtra("EXTRA_CURR_POD_CODE"))
        // The list the control screen switches between leaves the expired phone out.
        assertEquals(listOf(valid.padCode), PodsCache.cloudVMList!!.map { it.padCode })
    }

    @Test
    fun viewModeSetsTheColumnsAndPenetrateNeedsAPhoneThatMayStream() {
        val user = signIn()
        phone(user, "过期机", days = -1.0)
        // Status 2 is the powered-off state, set before the list loads.
        phone(user, "关机机").status = 2
        openHome("过期机", "关机机")
        val decor = main.window.decorView

        // The viewing button opens the view-mode popup, whose entries are looked up through the
        // window's decor view.
        main.findViewById<View>(R.id.iv_home_viewing).performClick()
        settle(1000)
        decor.findViewById<View>(R.id.ll_four).performClick()
        settle(1000)
        // The four-slot mode lays the cards out in two columns.
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)

        main.findViewById<View>(R.id.iv_home_viewing).performClick()
        settle(1000)
        // With one phone expired and the other off, no phone may stream. Penetrate is therefore
        // refused: the slot type stays FOUR and a toast says the group has no booted phone.
        decor.findViewById<View>(R.id.ll_penetrate).performClick()
        settle(300)
        assertEquals(HomeCVMAdapter.ViewSlotType.FOUR, home.homeViewModel.mCurrViewSlotType.value)
        assertEquals(app.getString(R.string.no_booted_pod_this_group), lastToast())
    }
}
