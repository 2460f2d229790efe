/*
 * Exercises the cloud space screens under Robolectric against the shared StandInBackend, seeding
 * its state directly and then checking both the UI and the backend. open() starts
 * CloudSpaceActivity through its own starter and builds it from the intent Robolectric recorded.
 * page() picks a list fragment by its TYPE_KEY argument, and tick() enters select mode and checks
 * one row. finishedFile() adds a file with status 1 and a download URL on the backend's /oss path.
 * Each test signs in with its own phone number so users do not collide in the shared state, and
 * closeScreens() closes every screen after each test.
 */
package cn.elnonia.app.cloudspace

import android.widget.ProgressBar
import cn.elnonia.app.R
import cn.elnonia.app.databinding.LayoutBuyStorageItemBinding
import cn.elnonia.app.mine.Steps
import cn.elnonia.app.mine.Steps.settle
import cn.elnonia.app.mine.Steps.signIn
import cn.elnonia.app.mine.Steps.state
import cn.elnonia.app.mine.Steps.toast
import cn.elnonia.app.mine.Steps.viewWithText
import com.galtator.bean.cvm.CloudVM
import com.galtator.user.UserManager
import com.galtator.user.util.IUserAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.backend.MineState
import standin.backend.StandInBackend
import standin.backend.mine
import standin.backend.storageUsed

/** Cloud space: the file list, installing a file on a phone, deleting files, buying storage and the usage shown. */
@RunWith(RobolectricTestRunner::class)
class CloudSpaceTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }

        /**
         * Bytes in a mebibyte, used for the file sizes and for the 50 × 1024 MB capacity check.
         */
        private const val MB = 1024L * 1024
    }

    @After
    fun closeScreens() = Steps.closeAll()

    private val app get() = RuntimeEnvironment.getApplication()

    private fun open(index: Int, phones: ArrayList<CloudVM>? = null): CloudSpaceActivity {
        // The starter records its launch intent on the shadow application; Steps.open builds the
        // activity from that intent, so index and phones arrive in the extras the starter writes.
        CloudSpaceActivity.startCloudSpaceActivity(app, index, phones)
        return Steps.open(CloudSpaceActivity::class.java, shadowOf(app).nextStartedActivity)
    }

    /**
     * single() throws if no fragment, or more than one, carries the given TYPE_KEY.
     */
    private fun CloudSpaceActivity.page(type: Int) =
        supportFragmentManager.fragments.filterIsInstance<UploadListFragment>().single { it.requireArguments().getInt("TYPE_KEY") == type }

    /** Ticks the row of [name] in [page]'s list (select mode on first). */
    private fun tick(page: UploadListFragment, name: String) {
        // Taps ivBatch to enter select mode, then waits 300 ms before looking for the row.
        page.mBinding.ivBatch.performClick()
        settle(300)
        val row = viewWithText(page.mBinding.uploadCompleteList, name)!!
        // Climbs from the matched text view through its parents to the list's direct child, which
        // is the whole row, and clicks that row's check box; first() throws if the text is not
        // inside the list.
        generateSequence(row) { it.parent as? android.view.View }.first { it.parent === page.mBinding.uploadCompleteList }
            .findViewById<android.view.View>(R.id.uploaded_select_check_box).performClick()
    }

    /**
     * fileMd5 is the name's hashCode as text, so two files with the same name get the same value.
     */
    private fun finishedFile(user: standin.backend.BackendState.User, name: String, size: Long) = state.addFile(user,
        mapOf("fileName" to name, "fileType" to 4, "fileMd5" to name.hashCode().toString(), "fileSize" to size, "status" to 1,
            "downloadUrl" to "${StandInBackend.shared().baseUrl}/oss/u${user.userId}/$name"))

    @Test
    fun filesAreListedInstalledOnAPhoneAndDeleted() {
        val user = signIn("13900000051")
        val phone = state.addPhone(user, "装机")
        val file = finishedFile(user, "说明.txt", 1024)
        val target = CloudVM().apply { equipmentId = phone.equipmentId; padCode = phone.padCode }
        // Opens tab index 3 with the one target phone; the file of fileType 4 is then looked for
        // on the page of type 4.
        val space = open(3, arrayListOf(target))
        val page = space.page(4)
        assertTrue(settle { viewWithText(page.mBinding.uploadCompleteList, "说明.txt") != null })

        tick(page, "说明.txt")
        space.mBinding.installOrDownload.performClick()
        assertTrue(settle { toast() == space.getString(R.string.crate_task_success) })
        // Reads the newest pad task while holding state.mine's monitor, as the other reads of mine
        // in this class do.
        val task = synchronized(state.mine) { state.mine.padTasks.last() }
        assertEquals(file.fileId, task["fileId"])
        assertEquals(phone.equipmentId, task["equipmentId"])

        tick(page, "说明.txt")
        space.mBinding.deleteFile.performClick()
        // The delete needs confirming: the latest dialog's commons_delete button is clicked.
        viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, space.getString(R.string.commons_delete))!!.performClick()
        assertTrue(settle { state.files(user).isEmpty() })
        assertTrue(settle { viewWithText(page.mBinding.uploadCompleteList, "说明.txt") == null })
    }

    @Test
    fun storageIsBoughtWithBeansOnlyWhenTheBalanceCoversIt() {
        val user = signIn("13900000052")
        val buy = Steps.open(BuyStorageActivity::class.java)
        // Three storage offers are expected; tapFirst binds the first row to reach its buy button.
        assertTrue(settle { buy.mBinding.storageList.childCount == 3 })
        fun tapFirst() = LayoutBuyStorageItemBinding.bind(buy.mBinding.storageList.getChildAt(0)).tvBuy.performClick()

        // With no beans, the first tap only opens the insufficient_balance dialog, which is
        // dismissed before the top-up.
        tapFirst()
        val refusal = ShadowDialog.getLatestDialog()
        assertTrue(viewWithText(refusal.window!!.decorView, buy.getString(R.string.insufficient_balance)) != null)
        refusal.dismiss()

        state.addBeans(user, 1000) // a top-up made elsewhere
        // updateUserInfo refetches the profile so the app sees the 1000 beans, and the wait checks
        // accountBalance.
        UserManager.getUserAction()!!.updateUserInfo()
        assertTrue(settle { UserManager.getUserInfo()?.accountBalance == 1000L })
        settle(600) // the buy button ignores a second tap within half a second
        tapFirst()
        // The second tap opens a confirmation whose btn_recharge must be enabled before it is
        // clicked.
        assertTrue(settle { buy.findViewById<android.view.View>(R.id.btn_recharge)?.isEnabled == true })
        buy.findViewById<android.view.View>(R.id.btn_recharge).performClick()
        assertTrue(settle { buy.isFinishing })
        assertEquals(buy.getString(R.string.buy_success), toast())
        // 1000 beans less the offer's price leaves 700, so the first offer costs 300; the limit
        // becomes 50 × 1024 MB.
        assertEquals(700L, state.user(user.userId)!!.beans)
        assertTrue(settle { UserManager.getUserInfo()?.storageCapacityLimit == 50L * 1024 * MB })
    }

    @Test
    fun usageShownAndTheLowSpaceStateFollowTheServersFigures() {
        // The user is created without signing in, so that the storage entry and the 700 MB file
        // exist before the app first loads the profile.
        val user = state.registerOrGet("13900000053")
        // The storage entry ends 30 days from now; the comment below reads its capacity as 1 GB.
        synchronized(state.mine) { state.mine.storage[user.userId] = MineState.Storage(1, System.currentTimeMillis() + 30 * MineState.DAY_MS) }
        finishedFile(user, "大文件.zip", 700 * MB)
        signIn("13900000053")
        assertEquals(700 * MB, state.storageUsed(user))

        // 700 MB of 1 GB: 68 % used, and under 512 MB free counts as low.
        assertEquals(IUserAction.CloudSpaceStatus.LOW, UserManager.getUserAction()!!.getCloudSpaceStatus())
        val space = open(0)
        // 700 / 1024 is 68.4 %, shown as 68 on the bar; 1024 − 700 = 324 MB free, below 512 MB.
        assertTrue(settle { space.findViewById<ProgressBar>(R.id.cloud_space_progress).progress == 68 })
    }
}
