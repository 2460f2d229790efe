/*
 * Robolectric tests cover three device changes started from the monthly menu: moving a phone's
 * data-centre zone, replacing it with another machine type, and updating its ROM image. Each test
 * launches its screen with extras, picks an option, and confirms through a dialog tapped by the
 * common confirm text. It then waits until HomeRoutes shows the change in the backend state.
 */
package cn.elnonia.app.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import cn.elnonia.app.R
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
import cn.elnonia.app.home.changezone.ChangeDcZoneActivity
import cn.elnonia.app.home.changezone.ChooseZoneActivity
import cn.elnonia.app.home.changezone.ZoneExtras
import cn.elnonia.app.home.repalcedevice.ReplaceDeviceActivity
import cn.elnonia.app.home.rom.ImageUpdateActivity
import cn.elnonia.app.home.rom.UpdateInExtra
import com.galtator.bean.cvm.CloudVM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import standin.backend.HomeRoutes
import standin.backend.StandInBackend

/** The monthly menu's device changes: data-centre zone, machine type (replace) and ROM image. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
class DeviceChangesTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // Runs once per class, so the shared backend is obtained before any screen starts.
            StandInBackend.shared()
        }
    }

    /**
     * A getter, so each use reads the string from the app's resources.
     */
    private val confirm get() = app.getString(R.string.commons_confirm)

    @Test
    fun zoneChosenAndConfirmedMovesThePhonesDataCentre() {
        val user = signIn()
        val pad = phone(user, "迁移机")
        val from = host()
        // ZoneExtras carries only the phone's equipment id.
        ChangeDcZoneActivity.startSelf(from, ZoneExtras(pad.equipmentId))
        val screen = startNext<ChangeDcZoneActivity>(from)
        // 上海一区 must show as the current zone before any change.
        assertTrue(settle { "上海一区" in texts(screen.window.decorView) })

        screen.findViewById<View>(R.id.cl_target).performClick()
        val request = shadowOf(screen).nextStartedActivity
        val choose = launch<ChooseZoneActivity>(request)
        // 广州 is typed into the search before the test waits for 广州一区 to appear.
        choose.findViewById<EditText>(R.id.ed_search).setText("广州")
        assertTrue(settle { "广州一区" in texts(choose.window.decorView) })
        tapText(choose.window.decorView, "广州一区")
        choose.findViewById<View>(R.id.tv_confirm).performClick()
        // The chooser's result is handed back to the zone screen by hand, against the kept
        // request.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(choose).resultIntent)
        settle(600)
        // The screen's confirm comes first, then a short settle, then the dialog's common confirm.
        screen.findViewById<View>(R.id.tv_confirm).performClick()
        settle(300)
        tapText(screen.window.decorView, confirm)

        // The zone named 广州一区 is stored as dc id dc-gz, and the phone's fields report it by name.
        assertTrue(settle { HomeRoutes.extra(state, pad).dc == "dc-gz" })
        assertEquals("广州一区", HomeRoutes.phoneFields(state, pad)["dcName"])
    }

    @Test
    fun replacingWithAnotherTypeOfThePlanChangesTheMachineAndKeepsTheApps() {
        val user = signIn()
        val pad = phone(user, "换机机")
        // The package is removed before replacing. It must still be absent afterwards, which shows
        // the app list was kept rather than refilled.
        HomeRoutes.extra(state, pad).apps.removeAll { it.first == "com.tencent.mm" }
        val screen = launch<ReplaceDeviceActivity>(Intent(host(), ReplaceDeviceActivity::class.java)
            .putExtra("_extra_", ReplaceDeviceActivity.Extras(pad.equipmentId.toString())))
        // 标准型二代 is offered as another machine type of the same plan.
        assertTrue(settle { "标准型二代" in texts(screen.window.decorView) })
        tapText(screen.window.decorView, "标准型二代")
        screen.findViewById<View>(R.id.btn_confirm_change).performClick()
        settle(300)
        tapText(screen.window.decorView, confirm)

        // The new type shows up as configId 4, and the replacement counter goes to 1.
        assertTrue(settle { state.phone(pad.equipmentId)!!.configId == 4 })
        assertEquals(1, HomeRoutes.extra(state, pad).replacementCount)
        assertTrue(HomeRoutes.extra(state, pad).apps.none { it.first == "com.tencent.mm" })
    }

    @Test
    fun romUpdateMovesThePhoneToTheLatestImage() {
        val user = signIn()
        val pad = phone(user, "升级镜像机")
        // Puts the phone on the first image in IMAGES; the update is expected to move it to the
        // last.
        HomeRoutes.extra(state, pad).imageId = HomeRoutes.IMAGES.first().first
        // The screen gets a CloudVM with only equipment id, pad code and supplier type set.
        val vm = CloudVM().apply { equipmentId = pad.equipmentId; padCode = pad.padCode; supplierType = "7" }
        val screen = launch<ImageUpdateActivity>(Intent(host(), ImageUpdateActivity::class.java).putExtra("_extra_", UpdateInExtra(vm)))
        // Waits until the update-now button is shown before tapping it.
        assertTrue(settle { screen.findViewById<View>(R.id.tv_update_now).isShown })
        screen.findViewById<View>(R.id.tv_update_now).performClick()
        settle(300)
        tapText(screen.window.decorView, confirm)

        assertTrue(settle { HomeRoutes.extra(state, pad).imageId == HomeRoutes.IMAGES.last().first })
        // The image screen finishes once the update has gone through.
        assertTrue(settle { screen.isFinishing })
    }
}
