/*
 * Exercises the sheet an hourly phone's card opens, tagged HomeBottomDialog, plus two features of
 * the monthly sheet, against the test backend. hourly() marks a phone hourly in the backend's
 * extra data and can power it off. openHome waits for the common config before starting
 * MainActivity, then waits for the named cards. Each test taps through a sheet and checks the
 * backend's extra data, its orders, a started intent or a flag. The last test rebuilds
 * MainActivity to see that a shown backup list comes back.
 */
package cn.elnonia.app.home

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.MainActivity
import cn.elnonia.app.R
import cn.elnonia.app.dialog.TimingBootDialog
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.home.HomeTestKit.app
import cn.elnonia.app.home.HomeTestKit.controller
import cn.elnonia.app.home.HomeTestKit.lastToast
import cn.elnonia.app.home.HomeTestKit.phone
import cn.elnonia.app.home.HomeTestKit.settle
import cn.elnonia.app.home.HomeTestKit.signIn
import cn.elnonia.app.home.HomeTestKit.startNext
import cn.elnonia.app.home.HomeTestKit.state
import cn.elnonia.app.home.HomeTestKit.texts
import cn.elnonia.app.home.changezone.ChangeDcZoneActivity
import cn.elnonia.app.home.h2m.H2mActivity
import cn.elnonia.app.home.h2m.H2mPopup
import cn.elnonia.app.databinding.PopupH2mBinding
import cn.elnonia.app.mine.Steps
import cn.elnonia.app.pay.awaitShown
import com.britenia.baseview.BaseConfirmTipsDialog
import com.galtator.bean.cvm.CloudVM
import com.galtator.utils.ExpiredTimerUtils
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.backend.BackendState
import standin.backend.HomeRoutes
import standin.backend.StandInBackend

/** The menu of an hourly phone (zone change, backup, scheduled boot, hourly to monthly) and the monthly menu's server clock. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
class HourlyMenuTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    private lateinit var main: MainActivity
    private val home: HomeFragment get() = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().first()

    /** An hourly phone of [user] (as one bought with beans), on unless [off]. */
    private fun hourly(user: BackendState.User, name: String, off: Boolean = false) =
        phone(user, name).also { HomeRoutes.extra(state, it).hourly = true; if (off) it.status = 2 }

    /** Opens the main screen with the app's common config loaded and waits until the list shows [names]. */
    private fun openHome(vararg names: String) {
        // Waits until VmosHelper holds the common config before starting MainActivity.
        assertTrue(settle { VmosHelper.getCommonConfig() != null })
        MainActivity.startMainActivityActivity(app)
        main = startNext()
        assertTrue("home list shows ${names.toList()}", settle(10_000) { names.all { card(it) != null } })
        // Drains starts made while loading, so the zone-change check reads only the start its own
        // tap caused.
        while (shadowOf(main).nextStartedActivity != null) Unit
    }

    private fun card(name: String): View? {
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull() ?: return null
        val position = home.mAdapterData.indexOfFirst { it is CloudVM && it.padName == name }
        if (position < 0) return null
        val list = main.findViewById<RecyclerView>(R.id.rv_home)
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        // The name check rejects a holder still bound to another phone.
        return list.findViewHolderForAdapterPosition(position)?.itemView
            ?.takeIf { it.findViewById<TextView>(R.id.tv_item_home_cvm_name).text.toString() == name }
    }

    /** The menu sheet of the phone [name] ("HomeBottomDialog" for hourly phones), once its actions are known. */
    private fun openMenu(name: String, tag: String = "HomeBottomDialog"): View {
        card(name)!!.findViewById<View>(R.id.iv_item_home_cvm_menu).performClick()
        var menu: View? = null
        // The sheet is found by tag among HomeFragment's child fragments. The extra second after
        // its view exists lets its state-dependent entries fill in.
        assertTrue(settle { home.childFragmentManager.findFragmentByTag(tag)?.view?.also { menu = it } != null })
        settle(1000)
        return menu!!
    }

    @Test
    fun zoneChangeAsksForTheHourlyPhoneOffAndOpensOnceItIs() {
        val user = signIn()
        hourly(user, "开着的")
        val off = hourly(user, "关着的", off = true)
        openHome("开着的", "关着的")

        // A running hourly phone is refused a zone change with a toast.
        openMenu("开着的").findViewById<View>(R.id.tv_server_room).performClick()
        assertEquals(app.getString(R.string.shutdown_before_change_zone), lastToast())
        // Lets the first sheet and its toast pass before the second menu is opened.
        settle(500)

        openMenu("关着的").findViewById<View>(R.id.tv_server_room).performClick()
        // For the powered-off phone the tap starts ChangeDcZoneActivity at once, carrying the
        // phone's equipmentId in ZoneExtras.
        val started = shadowOf(main).nextStartedActivity
        assertEquals(ChangeDcZoneActivity::class.java.name, started?.component?.className)
        assertEquals(off.equipmentId, started.getParcelableExtra<cn.elnonia.app.home.changezone.ZoneExtras>("_extra_")!!.equipmentId)
    }

    @Test
    fun aFinishedBackupShowsItsSizeInTheMenu() {
        val user = signIn()
        hourly(user, "备份机")
        openHome("备份机")
        openMenu("备份机").findViewById<View>(R.id.cl_vm_backup).performClick()
        settle(300)
        (ShadowDialog.getLatestDialog() as BaseConfirmTipsDialog).findViewById<View>(R.id.dialog_confirm).performClick()
        // The backend records the backup on the phone as taskType 4, the value the status tester
        // treats as a backup.
        assertTrue(settle { HomeRoutes.extra(state, state.phones(user).single()).taskType == 4 })

        // The list the app reads again carries the task's result: three apps of 96 MB.
        home.fetchCVMGroupDataWithCalculatedDelay()
        // Waits until the reloaded adapter data carries the backup task.
        assertTrue(settle { home.mAdapterData.any { it is CloudVM && it.taskType == 4 } })
        val status = openMenu("备份机").findViewById<TextView>(R.id.tv_dialog_home_cvm_status_value)
        // 3 apps × 96 MB = 288 MB, shown with one decimal as "288.0MB".
        assertEquals(app.getString(R.string.home_cvm_dialog_backup_success, "288.0MB"), status.text.toString())
    }

    @Test
    fun scheduledBootIsOfferedAndSetForAnHourlyPhoneThatIsOff() {
        val user = signIn()
        val pad = hourly(user, "定时机", off = true)
        openHome("定时机")
        // The scheduled-boot entry is shown only because this hourly phone is off.
        val timing = openMenu("定时机").findViewById<View>(R.id.set_timing_container)
        assertTrue(timing.isShown)
        timing.performClick()
        assertTrue(settle { ShadowDialog.getLatestDialog() is TimingBootDialog })
        // Confirms the dialog's default time; the backend then stores a startupTime for the phone.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_timing).performClick()

        assertTrue(settle { HomeRoutes.extra(state, pad).startupTime != null })
    }

    @Test
    fun hourlyToMonthlyTakesBeansAtTheUsersBeanDiscount() {
        // Signed in with the profile the server sends: 500 beans and the bean discount.
        val phone = "1396%03d0001".format(ProcessHandle.current().pid() % 1000)
        // Beans are added before signing in, so the profile the server sends already holds 500.
        state.addBeans(state.registerOrGet(phone), 500)
        // Steps.signIn takes the app's own sign-in path instead of HomeTestKit.signIn, so the
        // profile with its bean discount comes from the server.
        val user = Steps.signIn(phone)
        val pad = hourly(user, "转包月机")
        openHome("转包月机")
        openMenu("转包月机").findViewById<View>(R.id.tv_hourly_to_monthly).performClick()
        // Builds, from main, the screen the tap asked to start.
        val screen = startNext<H2mActivity>(main)
        assertEquals("共500, 折扣100%", screen.findViewById<TextView>(R.id.tv_beans_tip).text.toString())
        val goods = screen.findViewById<RecyclerView>(R.id.rv_goods)
        assertTrue(settle { goods.findViewHolderForAdapterPosition(0) != null })
        // Picks the first plan, the 30-day one the total below is based on.
        goods.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle(300)

        screen.findViewById<View>(R.id.tv_beans_choose).performClick()
        // awaitShown waits for the bean popup; its view is then bound to reach the input field.
        val beans = PopupH2mBinding.bind(awaitShown<H2mPopup>(screen).popupImplView)
        beans.etBeans.setText("500")
        beans.tvConfirm.performClick()
        settle(300)
        screen.findViewById<View>(R.id.tv_pay_now).performClick()

        // The 30-day plan (30.00) less 500 beans at 100%: 25.00, an order that stays unpaid.
        assertTrue(settle { state.orders(user).any { it.kind == "h2m" } })
        val order = state.orders(user).single { it.kind == "h2m" }
        // 3000 fen less 500 beans at a 100% discount leaves 2500 fen, so each bean counts as one
        // fen.
        assertEquals(2500L, order.amountFen)
        // The order names the converted phone by its equipmentId in its detail.
        assertEquals(listOf(pad.equipmentId), order.detail["equipmentIds"])
    }

    @Test
    fun theMonthlyMenuSetsItsExpiryClockByTheServersDate() {
        val user = signIn()
        phone(user, "包月机")
        // Reflection clears the private synced flag of ExpiredTimerUtils, so only the sheet opened
        // below can set it again.
        val synced = ExpiredTimerUtils::class.java.getDeclaredField("synced").apply { isAccessible = true }
        synced.setBoolean(ExpiredTimerUtils, false)
        openHome("包月机")
        openMenu("包月机", "MonthlyBottomDialog")
        assertTrue(settle { synced.getBoolean(ExpiredTimerUtils) })
    }

    @Test
    fun theMonthlyMenuShowsThePhonesServerRoom() {
        val user = signIn()
        phone(user, "机房机")
        openHome("机房机")
        val room = openMenu("机房机", "MonthlyBottomDialog").findViewById<TextView>(R.id.tv_server_room)
        // The monthly sheet shows the server room name the backend sends for the phone.
        assertTrue(room.isShown)
        assertEquals("上海一区", room.text.toString())
    }

    @Test
    fun theBackupListShownWhenTheScreenIsRebuiltComesBackAsABackupList() {
        val user = signIn()
        hourly(user, "重建机")
        assertTrue(settle { VmosHelper.getCommonConfig() != null })
        MainActivity.startMainActivityActivity(app)
        // Built through controller rather than startNext, so that the test keeps the
        // ActivityController that recreate needs.
        val screen = controller(MainActivity::class.java, shadowOf(app).nextStartedActivity)
        main = screen.get()
        assertTrue(settle(10_000) { card("重建机") != null })
        while (shadowOf(main).nextStartedActivity != null) Unit
        // As the menu's backup entry shows it, beside the menu.
        ShowBackUpRestoreListDialog(HourlyBottomDialog.SELECT_TYPE_BACKUP).show(home.childFragmentManager, needDismissBottomDialog = true)
        // The dialog is shown directly, not through the sheet, with the backup select type, and is
        // awaited by its tag.
        assertTrue(settle { home.childFragmentManager.findFragmentByTag(ShowBackUpRestoreListDialog.TAG) != null })

        // recreate destroys and rebuilds MainActivity, and the fragment manager restores the
        // dialog under the same tag.
        screen.recreate()
        main = screen.get()
        settle(1000)
        // main was reassigned to the rebuilt activity, so home reads the new HomeFragment.
        val list = home.childFragmentManager.findFragmentByTag(ShowBackUpRestoreListDialog.TAG)!!
        // shownOnly is false, so the texts are read whether or not the restored dialog has been
        // laid out yet.
        assertTrue(app.getString(R.string.home_cvm_backup_data) in texts(list.requireView(), false))
    }
}
