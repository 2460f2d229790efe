/*
 * Walks the recording path under Robolectric: the workshop's record button opens
 * RecordingEntryActivity, picking an app opens CvmGalnoLixActivity where the overlay records
 * touches, and 完成 uploads them and opens ReviewPageActivity, from which the draft is test-run,
 * anchored, given parameters and saved. Other tests start partway, from a recording folder or an
 * UploadJobStore entry of the kind the main screen finds after a crash or kill. GalnoLixEngine is
 * prepared in the tests that open the control screen and stopped after every test, and
 * StandInBackend holds the server state the assertions read.
 */
package cn.elnonia.app.workshop

import android.app.ActivityThread
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.activity.CvmGalnoLixActivity
import cn.elnonia.app.home.HomeTestKit.app
import cn.elnonia.app.home.HomeTestKit.phone
import cn.elnonia.app.home.HomeTestKit.signIn
import cn.elnonia.app.home.HomeTestKit.state
import cn.elnonia.app.home.HomeTestKit.tapText
import cn.elnonia.app.home.HomeTestKit.texts
import cn.elnonia.app.workshop.WorkshopTestKit.await
import cn.elnonia.app.workshop.WorkshopTestKit.next
import cn.elnonia.app.workshop.WorkshopTestKit.openWorkshop
import cn.elnonia.app.workshop.review.ReviewPageActivity
import com.belbelio.armcloudsdk.GalnoLixEngine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import android.widget.EditText
import android.widget.TextView
import cn.elnonia.app.R
import cn.elnonia.app.home.HomeTestKit.launch
import cn.elnonia.app.home.HomeTestKit.settle
import cn.elnonia.app.home.HomeTestKit.views
import cn.elnonia.app.workshop.WorkshopTestKit.unfinishedRecording
import cn.elnonia.app.workshop.common.WsConfirmDialog
import cn.elnonia.app.workshop.params.ParamsConfigActivity
import cn.elnonia.app.workshop.params.ParamsConfigPolicy
import cn.elnonia.app.workshop.review.ParamSchema
import com.google.gson.Gson
import cn.elnonia.app.workshop.recording.RecordingArchiver
import cn.elnonia.app.workshop.recording.RecordingUploader
import cn.elnonia.app.workshop.recording.UnfinishedRecordingScanner
import cn.elnonia.app.workshop.recording.UploadJobStore
import cn.elnonia.app.workshop.review.AnchorReviewActivity
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import cn.elnonia.app.workshop.WorkshopTestKit.dialog
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.backend.StandInBackend
import standin.backend.ai
import standin.backend.workshop

/** Recording a workflow from the workshop tab: record on the control screen, upload, review, test-run and save. */
@RunWith(RobolectricTestRunner::class)
class RecordWorkflowTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // Started once for the class; each test then reads and changes that one shared state.
            StandInBackend.shared()
        }
    }

    /**
     * JUnit runs this after every test, passed or failed, so an engine prepared by one test is not
     * left running into the next.
     */
    @After
    fun stop() = GalnoLixEngine.stop()

    @Test
    fun aRecordedWorkflowIsUploadedReviewedAndSaved() {
        val me = signIn()
        val pad = phone(me, "录制机")
        // Prepared before the workshop opens, so the control screen later finds the engine ready.
        GalnoLixEngine.prepare(app, null)
        val (main, tab) = openWorkshop()

        tab.binding.heroRecordBtn.performClick()
        val entry = next(null, RecordingEntryActivity::class.java)
        await("the phone's apps") { texts(entry.window.decorView).contains("Chrome") }
        tapText(entry.window.decorView, "Chrome")

        val screen = next(null, CvmGalnoLixActivity::class.java)
        // The overlay starts recording asynchronously, so this waits up to 20_000 for it.
        await("recording", 20_000) { screen.recordingOverlay?.isRecording() == true }
        val renderer = screen.mBinding.cvmRenderer
        // The tap point is in screen coordinates: the renderer's on-screen origin plus half its
        // width and a third of its height, e.g. a 720x1280 renderer at (0, 100) gives (360, about
        // 526.7).
        val at = IntArray(2).also(renderer::getLocationOnScreen)
        val x = at[0] + renderer.width / 2f
        val y = at[1] + renderer.height / 3f
        val t = SystemClock.uptimeMillis()
        // A down and then an up 80 ms later at the same point make a single tap, the one step this
        // recording holds.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0))
        // With one step recorded, 完成 ends the recording; with none it would not, as the next test
        // shows.
        tapText(screen.window.decorView, "完成")

        // Upload and step naming take a while, so the review page gets up to 30_000.
        val review = next(null, ReviewPageActivity::class.java, 30_000)
        await("the named steps", 10_000) { (review.findViewById<RecyclerView>(cn.elnonia.app.R.id.rvSteps)!!.adapter?.itemCount ?: 0) > 0 }
        val steps = texts(review.window.decorView)
        // The tap at half the renderer's width shows as a percentage in its step label.
        assertTrue(steps.toString(), steps.any { it.contains("点击 (50%") })
        // single() also checks that the one upload left exactly one recording for this user.
        val recording = state.workshop.recordings.values.single { it.userId == me.userId }
        val workflow = state.ai.workflows.single { it.id == recording.workflowId }
        // Before saving, the workflow is a draft named after the recorded app and tied to the
        // recording phone's config id.
        assertTrue(workflow.draft)
        assertEquals("Chrome 录制", workflow.name)
        assertEquals(pad.configId, state.workshop.extra(workflow).cabinConfigId)

        review.findViewById<View>(cn.elnonia.app.R.id.btnSave)!!.performClick()
        await("saved") { !workflow.draft }
        // Only the first word of each step is compared, so whatever follows the space may vary.
        assertEquals(listOf("打开Chrome", "点击"), workflow.steps.map { it.substringBefore(' ') })
        // The page closes the session when the save's answer reaches it, just after the server's change.
        await("the session closed") { cn.elnonia.app.workshop.review.WorkshopReviewSession.activeRecordingId != recording.id }
        // The page returns to the workshop home, which lists the saved workflow at once.
        (RuntimeEnvironment.getActivityThread() as ActivityThread).instrumentation.callActivityOnNewIntent(main, shadowOf(review).nextStartedActivity)
        // Read after the new intent is delivered, so the name showing means the workshop home
        // refreshed on it.
        await("the saved workflow on the home") { "Chrome 录制" in texts(main.window.decorView) }
    }

    @Test
    fun finishingBeforeAnyStepKeepsTheRecordingGoing() {
        phone(signIn(), "空录机")
        GalnoLixEngine.prepare(app, null)
        val (_, tab) = openWorkshop()
        tab.binding.heroRecordBtn.performClick()
        val entry = next(null, RecordingEntryActivity::class.java)
        await("the phone's apps") { texts(entry.window.decorView).contains("Chrome") }
        tapText(entry.window.decorView, "Chrome")
        val screen = next(null, CvmGalnoLixActivity::class.java)
        await("recording", 20_000) { screen.recordingOverlay?.isRecording() == true }

        // 完成 with no step recorded must leave the overlay recording, checked at once below.
        tapText(screen.window.decorView, "完成")
        assertTrue(screen.recordingOverlay?.isRecording() == true)
        tapText(screen.window.decorView, "退出")
        // Exiting takes a second confirmation in the 退出录制 dialog; only after it does the screen
        // finish.
        tapText(dialog("退出录制")!!.window!!.decorView, "退出")
        assertTrue(screen.isFinishing)
    }

    @Test
    fun anUnfinishedRecordingIsSubmittedFromTheMainScreen() {
        val me = signIn()
        // Leaves a recording folder under session id crashed, which the workshop offers to submit
        // when it opens.
        unfinishedRecording("crashed")
        val (main, _) = openWorkshop()
        await("the offer") { dialog("提交已录") != null }
        tapText(dialog("提交已录")!!.window!!.decorView, "提交已录")

        // The upload runs in the background; a workflowId on the recording shows the server both
        // took it and made a workflow.
        await("the upload", 15_000) { state.workshop.recordings.values.any { it.userId == me.userId && it.workflowId != null } }
        val workflow = state.ai.workflows.single { it.ownerId == me.userId }
        // The typed text appears as the {{text_1}} placeholder, not as its value.
        assertEquals(listOf("点击", "关键页", "输入{{text_1}}"), workflow.steps.map { it.substringBefore(' ') })
        // After the submit the scanner finds nothing, so the offer would not come back on the next
        // opening.
        assertTrue(UnfinishedRecordingScanner.scan(main).isEmpty())
    }

    @Test
    fun anUnfinishedUploadIsContinuedFromTheMainScreen() {
        val me = signIn()
        // pack returns a Result; getOrThrow fails the test at once if the folder cannot be
        // archived.
        val zip = RecordingArchiver.pack(unfinishedRecording("killed"), RecordingArchiver.DeviceMeta(null, "1", "1", "test")).getOrThrow().zip
        // What the uploader had stored when the app was killed before the server took a chunk.
        UploadJobStore.enqueue(UploadJobStore.UploadJob("killed", zip.absolutePath, "killed", 1, zip.length(), "",
            System.currentTimeMillis(), status = UploadJobStore.Status.UPLOADING))
        openWorkshop()
        await("the offer") { dialog("继续上传") != null }
        tapText(dialog("继续上传")!!.window!!.decorView, "继续上传")

        // The status is read from the store, so the continued upload updated its own job entry.
        await("the upload", 15_000) { UploadJobStore.load("killed")?.status == UploadJobStore.Status.COMPLETED }
        assertTrue(state.workshop.recordings.values.any { it.userId == me.userId && it.workflowId != null })
        // The zip is removed once the upload completes.
        assertFalse("the uploaded zip is removed", zip.exists())
    }

    @Test
    fun theReviewMarksTheKeyPageAndAsksForTheSecretInput() {
        val me = signIn()
        val zip = RecordingArchiver.pack(unfinishedRecording("review"), RecordingArchiver.DeviceMeta(null, "1", "1", "test")).getOrThrow().zip
        // Empty callbacks are enough, as the test waits on the backend's state instead.
        RecordingUploader().start(zip, "review", callbacks = object : RecordingUploader.Callbacks {})
        await("uploaded") { state.workshop.recordings.values.any { it.userId == me.userId && it.workflowId != null } }
        val recordingId = state.workshop.recordings.values.single { it.userId == me.userId }.id
        ReviewPageActivity.start(app, recordingId, armSession = true)
        val review = next(null, ReviewPageActivity::class.java)
        await("the key page", 10_000) { texts(review.window.decorView).contains("关键页 1") }

        tapText(review.window.decorView, "关键页 1")
        // The key page asks for AnchorReviewActivity for a result; the test takes that intent,
        // launches the activity itself and hands its result back below.
        val request = shadowOf(review).nextStartedActivityForResult.intent
        val anchor = launch<AnchorReviewActivity>(request)
        // Gives the anchor page time to load before its buttons are pressed.
        settle(1500)
        anchor.findViewById<View>(R.id.btnSecondary)!!.performClick()
        anchor.findViewById<View>(R.id.btnPrimary)!!.performClick()
        // The primary button reads 保存 only after the server check returns, so the next press saves
        // instead of checking again.
        await("checked with the server") { anchor.findViewById<TextView>(R.id.btnPrimary)!!.text == "保存" }
        anchor.findViewById<View>(R.id.btnPrimary)!!.performClick()
        // Delivers the anchor page's result code and intent to the review page, as the system
        // would on return.
        shadowOf(review).receiveResult(request, shadowOf(anchor).resultCode, shadowOf(anchor).resultIntent)
        // Either label counts as the step being marked.
        await("marked") { texts(review.window.decorView).contains("待保存") || texts(review.window.decorView).contains("已改") }

        review.findViewById<View>(R.id.btnSave)!!.performClick()
        val params = next(null, ParamsConfigActivity::class.java)
        val workflow = state.ai.workflows.single { it.ownerId == me.userId }
        // Save has already cleared the draft flag before the parameter page is filled, and stored
        // the anchor with a rule id built from the recording id, e.g. rule-7-1 for recording 7.
        assertFalse(workflow.draft)
        assertEquals(listOf("rule-$recordingId-1"), state.workshop.extra(workflow).anchors.map { it["target_rule_id"] })
        // The secret input is the only field on the parameter page; the value typed becomes its
        // default.
        views(params.window.decorView).filterIsInstance<EditText>().single().setText("hunter2")
        tapText(params.window.decorView, "保存")
        await("the parameter") { state.workshop.extra(workflow).params.single()["default"] == "hunter2" }
    }

    @Test
    fun aDraftWhoseNamingFinishedIsTestRunOnAPhone() {
        val me = signIn()
        val pad = phone(me, "试运行机")
        val zip = RecordingArchiver.pack(unfinishedRecording("trial"), RecordingArchiver.DeviceMeta(null, "1", "1", "test")).getOrThrow().zip
        RecordingUploader().start(zip, "trial", callbacks = object : RecordingUploader.Callbacks {})
        await("uploaded") { state.workshop.recordings.values.any { it.userId == me.userId && it.workflowId != null } }
        ReviewPageActivity.start(app, state.workshop.recordings.values.single { it.userId == me.userId }.id)
        val review = next(null, ReviewPageActivity::class.java)
        await("the named steps", 10_000) { (review.findViewById<RecyclerView>(R.id.rvSteps)!!.adapter?.itemCount ?: 0) > 0 }
        val workflow = state.ai.workflows.single { it.ownerId == me.userId }
        assertTrue(workflow.draft)

        // The test run starts while the workflow is still a draft.
        review.findViewById<View>(R.id.btnTestRun)!!.performClick()
        val banner = review.findViewById<TextView>(R.id.tvBannerText)!!
        await("the test run", 15_000) { banner.text.contains("全部完成") }
        // Reads the tasks under the state.ai lock, the same lock the other tests take when they
        // start tasks; === ties the task to this very workflow object.
        assertTrue(synchronized(state.ai) { state.ai.tasks.values.any { it.workflow === workflow && it.phone.equipmentId == pad.equipmentId && it.status == "success" } })
        assertTrue("still a draft until saved", workflow.draft)
    }

    @Test
    fun aTypedTextWithItsDefaultNeedsNoParameterPage() {
        // The draft's schema as the server sends it, without auto_extracted.
        val params = Gson().fromJson("""[{"name":"text_1","type":"string","default":"你好"}]""", Array<ParamSchema>::class.java).toList()
        // The one parameter already has a default, so the policy asks the user for nothing and the
        // parameter page is not needed.
        assertFalse(ParamsConfigPolicy.requiresUserConfiguration(params))
    }
}
