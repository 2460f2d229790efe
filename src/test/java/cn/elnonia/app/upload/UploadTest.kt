/*
 * Drives the cloud-space upload flow end to end under Robolectric against a shared backend, and
 * checks the UploadViewModel queue, the backend's file records, its stored objects and its request
 * log. Each test signs in its own phone number with a chosen storage quota and opens the cloud
 * space and its files page. It then goes through UploadActivity to queue a file and uses settle to
 * wait until the queue empties or a task reaches STATUS_FAILED. UploadViewModel.uploadList is
 * reached statically and outlives screens, so it is cleared before every test, and every screen is
 * closed after every test.
 */
package cn.elnonia.app.upload

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import cn.elnonia.app.R
import cn.elnonia.app.cloudspace.CloudSpaceActivity
import cn.elnonia.app.cloudspace.UploadListFragment
import cn.elnonia.app.mine.Steps
import cn.elnonia.app.mine.Steps.backend
import cn.elnonia.app.mine.Steps.settle
import cn.elnonia.app.mine.Steps.signIn
import cn.elnonia.app.mine.Steps.state
import cn.elnonia.app.mine.Steps.viewWithText
import cn.elnonia.app.service.vo.FileItemInfo
import cn.elnonia.app.upload.listener.SelectOperatorCallback
import cn.elnonia.app.upload.sub.FileUploadFragment
import com.belbelio.armcloudsdk.manager.UploadFileManager
import com.galnolix.armrtc.v2.innerapi.IUploadFileCallBack
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.backend.BackendState
import standin.backend.MineState
import standin.backend.StandInBackend
import standin.backend.mine

/**
 * Uploading a file to cloud space: UploadActivity queues it, CloudSpaceActivity starts the queue, the file goes
 * through OSS (the SDK pointed at the stand-in) and the server is told it finished. Task states: waiting,
 * uploading, then success (and the row moves to the uploaded list) or failure.
 */
@RunWith(RobolectricTestRunner::class)
class UploadTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // Called only so the shared backend exists before any test runs; the return value is
            // not kept.
            StandInBackend.shared()
        }
    }

    /**
     * Runs after every test, so no activity started by one test is still open when the next
     * begins.
     */
    @After
    fun closeScreens() = Steps.closeAll()

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun emptyQueue() {
        // The queue is held on UploadViewModel rather than on a screen, so a task left from an
        // earlier test would otherwise still be there and break the isEmpty checks.
        UploadViewModel.uploadList.value?.clear()
        shadowOf(app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE")
    }

    private fun user(phone: String, storageGb: Long): BackendState.User {
        val user = state.registerOrGet(phone)
        // registerOrGet maps a repeated phone to the same user, and this entry replaces any
        // earlier one: storageGb is the quota and the expiry is 30 DAY_MS from now, written under
        // the same state.mine lock the tests take when reading.
        synchronized(state.mine) { state.mine.storage[user.userId] = MineState.Storage(storageGb, System.currentTimeMillis() + 30 * MineState.DAY_MS) }
        signIn(phone)
        return user
    }

    private fun filesPage(): Pair<CloudSpaceActivity, UploadListFragment> {
        // nextStartedActivity pops the intent this call just recorded, so each filesPage call
        // opens a new CloudSpaceActivity; single throws unless exactly one UploadListFragment has
        // TYPE_KEY 4.
        CloudSpaceActivity.startCloudSpaceActivity(app, 3)
        val space = Steps.open(CloudSpaceActivity::class.java, shadowOf(app).nextStartedActivity)
        return space to space.supportFragmentManager.fragments.filterIsInstance<UploadListFragment>()
            .single { it.requireArguments().getInt("TYPE_KEY") == 4 }
    }

    /** From the cloud space's upload button: the file page picks [file] and its button uploads it. */
    private fun upload(space: CloudSpaceActivity, file: File): UploadActivity {
        space.mBinding.chooseUpload.performClick()
        val upload = Steps.open(UploadActivity::class.java, shadowOf(space).nextStartedActivity)
        // Settles for 300 before selecting, so the upload screen's current fragment is in place;
        // the cast to FileUploadFragment throws if another fragment is current.
        settle(300)
        upload.onSelected(FileItemInfo(file.absolutePath))
        upload.onBottomButtonClick(SelectOperatorCallback.SelectConfig(false, 3), upload.getCurrentFragment() as FileUploadFragment)
        return upload
    }

    /**
     * The log covers every test in the class, but each test signs in a different phone, so
     * counting puts under this user's oss/u<userId>/ prefix counts only this test's transfers.
     */
    private fun puts(user: BackendState.User) = backend.logged.count { it.startsWith("OSS put oss/u${user.userId}/") }

    @Test
    fun aFileIsUploadedThroughOssAndListed_andTheSameFileIsNotSentAgain() {
        val user = user("13900000061", storageGb = 1)
        val file = File(app.cacheDir, "报告.pdf").apply { writeBytes(Random.nextBytes(300 * 1024)) }
        val (space, page) = filesPage()
        filesPage() // a second cloud space screen: its files page sees the same upload, which is still reported once
        // Read before the first upload, so the later difference leaves out finish reports made by
        // earlier tests.
        val finishes = backend.logged.count { it.endsWith("/padTask/updateCloudFileFinish") }

        val upload = upload(space, file)
        // settle with a condition returns whether the condition came true, so asserting it turns a
        // timeout into a failure.
        assertTrue(settle { upload.isFinishing })
        // Both must hold: the row appears in the uploaded list and the waiting queue is empty.
        assertTrue("listed", settle(10_000) { viewWithText(page.mBinding.uploadCompleteList, "报告.pdf") != null && UploadViewModel.uploadList.value!!.isEmpty() })
        val stored = state.files(user).single()
        assertEquals(1, stored.fields["status"])
        assertEquals(file.length(), stored.fields["fileSize"])
        // downloadUrl is the backend base URL followed by the object key, so stripping the prefix
        // leaves the key under which the bytes were stored.
        val key = (stored.fields["downloadUrl"] as String).removePrefix("${backend.baseUrl}/")
        assertArrayEquals(file.readBytes(), synchronized(state.mine) { state.mine.objects[key] })
        assertEquals(1, puts(user))

        // The server already holds this content: the task succeeds without a second transfer or file.
        upload(space, file)
        // An empty queue with still one record and one put shows the repeat finished without
        // transferring again.
        assertTrue(settle(5000) { UploadViewModel.uploadList.value!!.isEmpty() })
        assertEquals(1, state.files(user).size)
        assertEquals(1, puts(user))
        // The difference covers both uploads and both open files pages, and must total exactly one
        // finish report.
        assertEquals(1, backend.logged.count { it.endsWith("/padTask/updateCloudFileFinish") } - finishes) // reported once
    }

    @Test
    fun aPutThatOssRefusesFailsItsTask() {
        user("13900006063", storageGb = 1)
        val (space, _) = filesPage()
        upload(space, File(app.cacheDir, "一.bin").apply { writeBytes(Random.nextBytes(4096)) })
        // The first upload has to finish before the credentials are cleared, so the second is the
        // one that meets the refusal.
        assertTrue(settle(10_000) { UploadViewModel.uploadList.value!!.isEmpty() })

        // The server no longer knows the credentials the app holds, so OSS answers 403 to the next put.
        synchronized(state.mine) { state.mine.credentials.clear() }
        upload(space, File(app.cacheDir, "二.bin").apply { writeBytes(Random.nextBytes(4096)) })
        // singleOrNull is null while the queue holds zero or several tasks, so this holds only
        // when the single remaining task has failed.
        assertTrue(settle { UploadViewModel.uploadList.value!!.singleOrNull()?.status == FileUploadTask.STATUS_FAILED })
    }

    @Test
    fun anUploadBeyondTheStorageFailsItsTask() {
        val user = user("13900000062", storageGb = 0)
        val file = File(app.cacheDir, "大包.bin").apply { writeBytes(Random.nextBytes(4096)) }
        val (space, _) = filesPage()

        // With almost no space left the app warns first; the user uploads anyway.
        val upload = upload(space, file)
        // The warning is the latest dialog; its button is found by the continue_upload text inside
        // the dialog's window.
        val warning = ShadowDialog.getLatestDialog()
        viewWithText(warning.window!!.decorView, upload.getString(R.string.continue_upload))!!.performClick()
        assertTrue(settle { UploadViewModel.uploadList.value!!.singleOrNull()?.status == FileUploadTask.STATUS_FAILED })
        // The task fails before any transfer: no file record and no OSS put for this user.
        assertTrue(state.files(user).isEmpty())
        assertEquals(0, puts(user))
    }

    @Test
    fun anSdkUploadWhoseScreenIsDestroyedCallsThatScreenNoMore() {
        val screen = object : LifecycleOwner {
            // createUnsafe builds a registry without the main-thread check; starting it RESUMED
            // makes the owner look like a live screen when uploadFile is called.
            val registry = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }
            override val lifecycle: Lifecycle get() = registry
        }
        // An AtomicInteger counts callbacks of every kind, whatever thread they arrive on.
        val calls = AtomicInteger()
        val callback = object : IUploadFileCallBack {
            override fun onUpdateStart() { calls.incrementAndGet() }
            override fun onUpdateSuccess(mapData: Map<String, String>) { calls.incrementAndGet() }
            override fun onUpdateFail(e: Throwable) { calls.incrementAndGet() }
            override fun onUpdateProgressChange(progress: Int) { calls.incrementAndGet() }
            override fun onUpdateByteChange(totalByte: Long, updateByte: Long) { calls.incrementAndGet() }
            override fun onUpdateEnd() { calls.incrementAndGet() }
            override fun onError(code: Int, msg: String) { calls.incrementAndGet() }
        }
        val file = File(app.cacheDir, "sdk.bin").apply { writeBytes(Random.nextBytes(4096)) }
        UploadFileManager(app).uploadFile(screen, "AC001", "token", file, "/sdcard/Download", callback)
        // Destroyed right after the call and before settle lets queued work run, so any callback
        // counted later came after the screen was gone.
        screen.registry.currentState = Lifecycle.State.DESTROYED

        // False means the condition never held: no callback of any kind arrived within the wait.
        assertFalse(settle(3000) { calls.get() > 0 })
    }
}
