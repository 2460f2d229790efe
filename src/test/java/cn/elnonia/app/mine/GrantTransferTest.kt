/*
 * Tests the grant and transfer pages of GrantTransferActivity against the shared StandInBackend.
 * find walks the view tree depth-first from the decor view and returns the first shown view of a
 * class. pickDevice opens the device popup, clicks the row holding a pad name and confirms. The
 * grant test gives a device 26.5 hours left and checks that the duration picker clamps to 1 day 2
 * hours. It checks that an unregistered number is refused, then records a 26-hour grant that
 * MineRoutes.grantee reports. The transfer test enters the password and the SMS code, then checks
 * that the same equipment id moved to the receiver.
 */
package cn.elnonia.app.mine

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.R
import cn.elnonia.app.dialog.DayHourChooseDialog
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.mine.Steps.settle
import cn.elnonia.app.mine.Steps.signIn
import cn.elnonia.app.mine.Steps.state
import cn.elnonia.app.mine.Steps.toast
import cn.elnonia.app.mine.Steps.viewWithText
import cn.elnonia.app.mine.granttransfer.GrantTransferActivity
import cn.elnonia.app.mine.granttransfer.GrantTransferDeviceSelectPopup
import cn.elnonia.app.mine.granttransfer.grant.DeviceGrantFragment
import cn.elnonia.app.mine.granttransfer.transfer.DeviceTransferFragment
import cn.elnonia.app.mine.granttransfer.transfer.PhoneSmsVerifyPopup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.MineRoutes
import standin.backend.StandInBackend
import standin.backend.mine

/** Granting a device to another user for a time, and transferring a device, from GrantTransferActivity. */
@RunWith(RobolectricTestRunner::class)
class GrantTransferTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    @After
    fun closeScreens() = Steps.closeAll()

    private fun open() = Steps.open(GrantTransferActivity::class.java)

    private inline fun <reified T : View> GrantTransferActivity.shown(): T? = find(window.decorView, T::class.java)

    /**
     * Returns v itself when it is an instance of cls and shown. Otherwise it returns the first
     * match among its children in order, or null when none matches or v is not a ViewGroup.
     */
    private fun <T : View> find(v: View, cls: Class<T>): T? = if (cls.isInstance(v) && v.isShown) cls.cast(v)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), cls) } }

    /** Picks [padName] in the device picker the page opens from [selectRow]. */
    private fun GrantTransferActivity.pickDevice(selectRow: View, padName: String) {
        selectRow.performClick()
        assertTrue(settle { shown<GrantTransferDeviceSelectPopup>()?.let { viewWithText(it, padName) } != null })
        val popup = shown<GrantTransferDeviceSelectPopup>()!!
        // Climbs from the pad name's text to the RecyclerView's direct child, the row that selects
        // the device.
        generateSequence(viewWithText(popup, padName)) { it.parent as? View }.first { it.parent is RecyclerView }.performClick()
        popup.findViewById<View>(R.id.btn_confirm).performClick()
        // Gives the popup time to close and the page time to show the picked device before the
        // caller goes on.
        settle(500)
    }

    @Test
    fun aGrantIsCappedByTheDeviceExpiryAndRecordedForTheGrantee() {
        val owner = signIn("13900000021")
        state.registerOrGet("13900000022")
        // 26 × 3,600,000 + 30 × 60,000 ms puts the expiry 26.5 hours from now.
        state.addPhone(owner, "授权机").expireAtMs = System.currentTimeMillis() + 26 * 3600_000L + 30 * 60_000L
        val activity = open()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<DeviceGrantFragment>().single()
        settle(500)
        activity.pickDevice(page.mBinding.clSelectDevice, "授权机")

        // The device ends in 26.5 hours: the picker offers at most 1 day 2 hours and clamps a longer choice.
        page.mBinding.clGrantDuration.performClick()
        assertTrue(settle { activity.shown<DayHourChooseDialog>() != null })
        val dialog = activity.shown<DayHourChooseDialog>()!!
        assertEquals(2 + 4, dialog.binding.wheel1.adapter!!.itemCount) // days 0..1 and the wheel's two blank rows each side
        // Asks for 5 days 10 hours, far past the limit; the label must then read 1 day 2 hours.
        dialog.setCurrentDate(5, 10)
        dialog.binding.tvConfirm.performClick()
        assertTrue(settle { page.mBinding.tvDurationCount.text.toString() == activity.getString(R.string.day_hour, "1", "2") })

        page.mBinding.cbAgree.isChecked = true
        page.mBinding.etPhone.editText.setText("13900000029")
        page.mBinding.btnConfirm.performClick()
        assertTrue(settle { toast() == "该手机号未注册" })
        settle(600) // the button ignores a second tap within half a second

        page.mBinding.etPhone.editText.setText("13900000022")
        page.mBinding.btnConfirm.performClick()
        assertTrue(settle { toast() == activity.getString(R.string.grant_success) })
        val grant = synchronized(state.mine) { state.mine.grants.single { it.fromUserId == owner.userId } }
        assertEquals(state.userByPhone("13900000022")!!.userId, grant.toUserId)
        // 1 day 2 hours is 26 × 3,600,000 ms, so the stored length is the clamped choice and not
        // the full 26.5 hours left.
        assertEquals(26 * 3600_000L, grant.endMs - grant.startMs)
        assertEquals(grant.toUserId, MineRoutes.grantee(state, state.phones(owner).single())) // the grant the stream server checks
    }

    @Test
    fun theGrantStartHelperOpensTheScreenThatHostsTheGrantPage() {
        val from = open()
        DeviceGrantFragment.startSelf(from)
        assertEquals(GrantTransferActivity::class.java.name, Steps.nextStarted(from)?.component?.className)
    }

    @Test
    fun aTransferNeedsThePasswordAndTheSmsCodeAndMovesTheDevice() {
        val owner = signIn("13900000031", password = "pass1234")
        val receiver = state.registerOrGet("13900000032")
        val phone = state.addPhone(owner, "转让机")
        // Set before the screen opens, so the flag is already stored when the transfer page reads
        // it; confirm then leads to the SMS popup the test waits for.
        VMOSMMKV.default().putBoolean("device_transfer_popup_no_remind", true)
        val activity = open()
        activity.mBinding.tvTabTransfer.performClick()
        settle(500)
        val page = activity.supportFragmentManager.fragments.filterIsInstance<DeviceTransferFragment>().single()
        activity.pickDevice(page.mBinding.clSelectDevice, "转让机")
        page.mBinding.cbAgree.isChecked = true
        page.mBinding.etPhone.editText.setText("13900000032")
        page.mBinding.btnConfirm.performClick()

        assertTrue(settle { activity.shown<PhoneSmsVerifyPopup>() != null })
        val verify = activity.shown<PhoneSmsVerifyPopup>()!!
        // Tapping the code timer asks the backend for a code; the wait below ends once
        // state.smsCode holds one for the owner's phone.
        verify.findViewById<View>(R.id.verify_code_time).performClick()
        assertTrue(settle { state.smsCode(owner.mobilePhone) != null })
        verify.binding.password.editText.setText("pass1234")
        verify.binding.verifyCode.editText.setText(state.smsCode(owner.mobilePhone))
        verify.binding.tvConfirm.performClick()

        assertTrue(settle { toast() == activity.getString(R.string.transfer_success) })
        assertTrue(state.phones(owner).isEmpty())
        // The two ids are compared so that the receiver must hold the very device the owner had,
        // not just one with the same name.
        assertEquals(phone.equipmentId, state.phones(receiver).single { it.padName == "转让机" }.equipmentId) // the same device
        assertTrue(activity.isFinishing)
    }
}
