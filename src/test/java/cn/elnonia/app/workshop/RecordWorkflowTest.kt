package cn.elnonia.app.workshop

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
import org.robolectric.RobolectricTestRunner
import standin.backend.StandInBackend
import standin.backend.ai
import standin.backend.workshop

/** Recording a workflow from the workshop tab: record on the control screen, upload, review and save. */
@RunWith(RobolectricTestRunner::class)
class RecordWorkflowTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    @After
    fun stop() = GalnoLixEngine.stop()

    @Test
    fun aRecordedWorkflowIsUploadedReviewedAndSaved() {
        val me = signIn()
        val pad = phone(me, "录制机")
        GalnoLixEngine.prepare(app, null)
        val (_, tab) = openWorkshop()

        tab.binding.heroRecordBtn.performClick()
        val entry = next(null, RecordingEntryActivity::class.java)
        await("the phone's apps") { texts(entry.window.decorView).contains("Chrome") }
        tapText(entry.window.decorView, "Chrome")

        val screen = next(null, CvmGalnoLixActivity::class.java)
        await("recording", 20_000) { screen.recordingOverlay?.isRecording() == true }
        val renderer = screen.mBinding.cvmRenderer
        val at = IntArray(2).also(renderer::getLocationOnScreen)
        val x = at[0] + renderer.width / 2f
        val y = at[1] + renderer.height / 3f
        val t = SystemClock.uptimeMillis()
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0))
        tapText(screen.window.decorView, "完成")

        val review = next(null, ReviewPageActivity::class.java, 30_000)
        await("the named steps", 10_000) { (review.findViewById<RecyclerView>(cn.elnonia.app.R.id.rvSteps)!!.adapter?.itemCount ?: 0) > 0 }
        val steps = texts(review.window.decorView)
        assert(steps.any { it.startsWith("点击") }) { steps }
        val recording = state.workshop.recordings.values.single { it.userId == me.userId }
        val workflow = state.ai.workflows.single { it.id == recording.workflowId }
        assert(workflow.draft)
        assertEquals("Chrome 录制", workflow.name)
        assertEquals(pad.configId, state.workshop.extra(workflow).cabinConfigId)

        review.findViewById<View>(cn.elnonia.app.R.id.btnSave)!!.performClick()
        await("saved") { !workflow.draft }
        assertEquals(listOf("打开Chrome", "点击"), workflow.steps.map { it.substringBefore(' ') })
        assertFalse(cn.elnonia.app.workshop.review.WorkshopReviewSession.activeRecordingId == recording.id)
    }
}
