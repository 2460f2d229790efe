/*
 * Covers two add-ons to a purchase under Robolectric on a tall h2000dp screen: picking the group
 * that new phones join, and reporting apps for a custom-made phone. Each test signs in and starts
 * the screen through its own start helper from a host activity. It then takes the started activity
 * with startNext and drives its views. The group test checks the result passed to the start
 * callback. The apps test checks what PayRoutes recorded in the backend state.
 */
package cn.elnonia.app.create

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import cn.elnonia.app.create.cvm.ImmediateFeedbackActivity
import cn.elnonia.app.create.cvm.PurchaseGroupSelectActivity
import cn.elnonia.app.home.HomeTestKit.app
import cn.elnonia.app.home.HomeTestKit.settle
import cn.elnonia.app.home.HomeTestKit.signIn
import cn.elnonia.app.home.HomeTestKit.startNext
import cn.elnonia.app.home.HomeTestKit.state
import cn.elnonia.app.pay.host
import cn.elnonia.app.pay.row
import cn.elnonia.app.service.vo.ValidEquipmentStat
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import standin.backend.PayRoutes
import standin.backend.StandInBackend

/** What goes with a purchase: the group new phones join, and the apps wanted on a custom-made phone. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class BuyOptionsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    @Test
    fun groupForNewPhonesIsPickedFromTheUsersGroups() {
        val user = signIn()
        val studio = state.addGroup(user, "工作室")
        val host = host()
        // The start helper hands its result to this lambda; picked stays null unless the confirm
        // delivers a group.
        var picked: ValidEquipmentStat? = null
        PurchaseGroupSelectActivity.start(host, 0L) { picked = it }
        val screen = startNext<PurchaseGroupSelectActivity>(host)
        assertTrue(settle { row(screen.mBinding.rvGroup, "工作室") != null })
        row(screen.mBinding.rvGroup, "工作室")!!.performClick()
        screen.mBinding.btnConfirm.performClick()
        // The backend's groupId is widened to Long before it is compared with
        // ValidEquipmentStat's.
        assertEquals(studio.groupId.toLong(), picked?.groupId)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun appsWantedOnACustomMadePhoneAreReported() {
        signIn()
        // An empty temp .apk gives the installed package a real source path; it is deleted when
        // the JVM exits.
        val apk = File.createTempFile("game", ".apk").apply { deleteOnExit() }
        // Installs com.example.game into the shadow package manager with the label Game; the
        // upload grid is expected to list it as Game.apk.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.game"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.example.game"
                sourceDir = apk.path
                publicSourceDir = apk.path
                nonLocalizedLabel = "Game"
            }
        })
        val from = host()
        ImmediateFeedbackActivity.start(from)
        val screen = startNext<ImmediateFeedbackActivity>(from)
        val grid = screen.mBinding.rvCvmUploadApp
        assertTrue(settle { row(grid, "Game.apk") != null })
        row(grid, "Game.apk")!!.performClick()
        screen.mBinding.tvCvmFileUploadAction.performClick()
        assertTrue(settle { screen.isFinishing })
        // The app is expected in the report as the pair of true and its package name.
        assertTrue(PayRoutes.pay(state).reportedApps.contains(true to "com.example.game"))
    }
}
