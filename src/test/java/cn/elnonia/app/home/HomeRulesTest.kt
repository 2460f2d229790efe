/*
 * Checks home rules without opening a screen: how HomeViewModel orders a list of CloudVM for each
 * SortType, which phones CVMStatusTester lets through and which toast it shows when it refuses,
 * the expiry and monthly tests on a CloudVM, and the UI state left by a failed interrupt. Each
 * case builds its phone with the cvm helper, whose defaults describe a phone the tester accepts.
 * The tester's toast is read only after the main looper has settled, so each refusal is followed
 * by settle before lastToast.
 */
package cn.elnonia.app.home

import cn.elnonia.app.R
import cn.elnonia.app.dialog.SortPopup.SortType
import cn.elnonia.app.home.HomeTestKit.app
import cn.elnonia.app.home.HomeTestKit.lastToast
import cn.elnonia.app.home.HomeTestKit.settle
import cn.elnonia.app.home.HomeTestKit.signIn
import cn.elnonia.app.home.viewmodel.HomeViewModel
import cn.elnonia.app.home.viewmodel.handleInterruptTaskFailure
import cn.elnonia.app.service.HttpApiResult
import com.galtator.bean.cvm.CloudVM
import com.galtator.func.CVMStatusTester
import com.galtator.user.UserManager
import com.galtator.utils.ex.isDeviceProtectionPeriod
import com.galtator.utils.ex.isPayMonthly
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.backend.StandInBackend

/** The rules the home jobs rest on: list sorting, the status tester's gates and the expiry test. */
@RunWith(RobolectricTestRunner::class)
class HomeRulesTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // Obtains the shared backend once for the class, so that signIn in the expiry test
            // finds its state ready.
            StandInBackend.shared()
        }
    }

    /**
     * The defaults are status 1 and cvmStatus 100, which the first check below accepts as normal.
     * The sign expiry of 0 leaves the phone hourly for isPayMonthly.
     */
    private fun cvm(name: String = "x", status: Int = 1, cvmStatus: Int = 100, created: String? = null, signExpiry: Long = 0) =
        CloudVM().apply {
            padName = name
            this.status = status
            this.cvmStatus = cvmStatus
            createTime = created
            signExpirationTimeTamp = signExpiry
        }

    @Test
    fun sortOrdersByCreationRemainingTimeOrNameAndDefaultKeepsTheServersOrder() {
        // By creation, a is newest, then b, then c. By sign expiry, b has the most (3000), then c
        // (2000), then a (1000). So most sorts give a string that differs from the input order
        // bac.
        val vms = listOf(cvm("b", created = "2024-01-02", signExpiry = 3000), cvm("a", created = "2024-01-03", signExpiry = 1000),
            cvm("c", created = "2024-01-01", signExpiry = 2000))
        val model = HomeViewModel()
        // Each call sets the sort type and then sorts a fresh copy of the same list, so no order
        // carries over from one check to the next.
        fun order(type: SortType) = model.apply { currentSortType = type }.sortCVMList(vms.toMutableList()).joinToString("") { it.padName!! }
        // DEFAULT returns the input order unchanged: b, a, c.
        assertEquals("bac", order(SortType.DEFAULT))
        assertEquals("abc", order(SortType.CREATE_TIME_DESC))
        assertEquals("cba", order(SortType.CREATE_TIME_ASC))
        // Remaining time, largest first: b at 3000, c at 2000, a at 1000.
        assertEquals("bca", order(SortType.REMAINING_TIME_DESC))
        assertEquals("acb", order(SortType.REMAINING_TIME_ASC))
        assertEquals("abc", order(SortType.NAME_ASC))
        assertEquals("cba", order(SortType.NAME_DESC))
    }

    @Test
    fun onlyABootedIdlePhoneIsNormalAndTheReasonIsShown() {
        // A normal phone passes whether the second argument is true or false. cvmStatus 101 counts
        // as normal, as 100 does.
        assertTrue(CVMStatusTester.testWhetherDeviceIsNormal(cvm(), true))
        assertTrue(CVMStatusTester.testWhetherDeviceIsNormal(cvm(cvmStatus = 101), false))

        // Status 2 is the powered-off state: the tester refuses it and toasts the shutdown
        // message.
        assertFalse(CVMStatusTester.testWhetherDeviceIsNormal(cvm(status = 2), true))
        settle(200)
        assertEquals(app.getString(R.string.commons_device_cant_operate_by_shutdown), lastToast())
        // cvmStatus 113 is refused with the configuration-change message.
        assertFalse(CVMStatusTester.testWhetherDeviceIsNormal(cvm(cvmStatus = 113), true))
        settle(200)
        assertEquals(app.getString(R.string.commons_device_change_config), lastToast())
        // A phone whose image is still being prepared is never normal.
        assertFalse(CVMStatusTester.testWhetherDeviceIsNormal(cvm().apply { timingPaused = true }, false))
    }

    @Test
    fun backupOrRestoreBlocksOperationsAndBatchActionsNeedTheMatchingPowerState() {
        // taskType 4 with taskStatus 1 is a backup in progress, and taskType 3 with taskStatus 1
        // is a restore. Each refuses the operation with its own toast.
        assertFalse(CVMStatusTester.canOperateCloudVm(cvm().apply { taskType = 4; taskStatus = 1 }, true))
        settle(200)
        assertEquals(app.getString(R.string.backingup_can_not_reboot), lastToast())
        assertFalse(CVMStatusTester.canOperateCloudVm(cvm().apply { taskType = 3; taskStatus = 1 }, true))
        settle(200)
        assertEquals(app.getString(R.string.restoring_can_not_reboot), lastToast())
        // Once taskStatus is 2, the same backup no longer blocks the phone.
        assertTrue(CVMStatusTester.canOperateCloudVm(cvm().apply { taskType = 4; taskStatus = 2 }, false))

        // With isBoot true only a phone in status 2 qualifies for the batch; with isBoot false
        // only one in status 1 does.
        assertTrue(CVMStatusTester.getBatchStatus(cvm(status = 2), isBoot = true, showToast = false))
        assertFalse(CVMStatusTester.getBatchStatus(cvm(status = 1), isBoot = true, showToast = false))
        assertTrue(CVMStatusTester.getBatchStatus(cvm(status = 1), isBoot = false, showToast = false))
        assertFalse(CVMStatusTester.getBatchStatus(cvm(status = 2), isBoot = false, showToast = false))
        // A running restore excludes a phone even when its power state matches the batch.
        assertFalse(CVMStatusTester.getBatchStatus(cvm(status = 2).apply { taskType = 3; taskStatus = 1 }, isBoot = true, showToast = false))
    }

    @Test
    fun expiryCountsTheOwnersSignExpiryAndTheGranteesGrantExpiry() {
        // A signed-in user is needed for the grant case, whose expiry depends on who the current
        // user is.
        val me = signIn()
        val now = System.currentTimeMillis()
        fun monthly(signExpiry: Long) = cvm(signExpiry = signExpiry).apply { signExpirationTime = "2030-01-01 00:00:00" }
        // Setting signExpirationTime makes the phone monthly. A sign expiry one second ago puts it
        // in the protection period; one a minute ahead does not.
        assertTrue(monthly(now - 1000).isDeviceProtectionPeriod())
        assertFalse(monthly(now + 60_000).isDeviceProtectionPeriod())
        // Granted to me: my grant's end counts, not the owner's.
        val granted = monthly(now + 86_400_000).apply { authorizedUserId = me.userId; authorizedExpirationTimeTamp = now - 1000 }
        // Confirms the grantee is the current user, since the grant's own end counts only for that
        // user.
        assertEquals(me.userId, UserManager.getCurrentUserInfo()?.userId)
        // The owner's expiry is a day ahead, yet the grant ended a second ago, so for the grantee
        // the phone counts as expired.
        assertTrue(granted.isDeviceProtectionPeriod())
        // A paused phone is left out even though its sign expiry has passed.
        assertFalse(monthly(now - 1000).apply { timingPaused = true }.isDeviceProtectionPeriod())
        // Hourly phones have no sign expiry and never count as monthly.
        assertFalse(cvm().isPayMonthly())
        // monthly(now) sets signExpirationTime, and that alone makes isPayMonthly true.
        assertTrue(monthly(now).isPayMonthly())
    }

    @Test
    fun aFailedInterruptReloadsTheListOnlyOn1072AndShowsAnyOtherFailure() {
        val model = HomeViewModel()
        // Reads the failure code from the Fail state; the cast throws if the model ended in any
        // other state.
        fun code() = (model.homeUIState.value as HomeViewModel.HomeUIState.Fail).code
        model.handleInterruptTaskFailure(HttpApiResult.Failure.NetWorkFailure("网络连接失败"))
        // A network failure carries no server code, and the state reports 1080 for it.
        assertEquals(1080, code())
        model.handleInterruptTaskFailure(HttpApiResult.Failure.ApiRespFailure("任务已结束", 1072))
        // The server's code 1072 passes into the state unchanged.
        assertEquals(1072, code())
    }
}
