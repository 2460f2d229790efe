/*
 * Exercises the feedback list, submit and detail screens against the shared StandInBackend.
 * openSubmit taps the list's entry, advances the main looper six seconds, and builds the submit
 * screen from the intent the list started. One test hands a picture back as the gallery result and
 * waits until an object appears under the user's prefix. It then submits text and checks that the
 * stored attachment URL points at an object with the picture's exact bytes. Another submits twice
 * to reach the rate-limit toast. The last seeds a replied item and checks the replied tab, the
 * unread dot, the detail's type and status, and back.
 */
package cn.elnonia.app.mine

import android.app.Activity
import android.content.Intent
import android.net.Uri
import cn.elnonia.app.mine.Steps.backend
import cn.elnonia.app.mine.Steps.settle
import cn.elnonia.app.mine.Steps.signIn
import cn.elnonia.app.mine.Steps.state
import cn.elnonia.app.mine.Steps.toast
import cn.elnonia.app.mine.feedback.FeedbackDetailActivity
import cn.elnonia.app.mine.feedback.FeedbackListActivity
import cn.elnonia.app.mine.feedback.FeedbackSubmitActivity
import com.google.gson.JsonParser
import java.io.File
import org.junit.Assert.assertArrayEquals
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
import standin.backend.MineState
import standin.backend.StandInBackend
import standin.backend.mine

/** Feedback: submitted from the list, with a picture that goes through OSS (the SDK pointed at the stand-in); a reply read. */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    @After
    fun closeScreens() = Steps.closeAll()

    private fun openSubmit(): FeedbackSubmitActivity {
        val list = Steps.open(FeedbackListActivity::class.java)
        list.mBinding.tvSubmitEntry.performClick()
        // The submit button ignores taps within 5 s of the device's start (elapsedRealtime); a phone has been up longer.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6))
        // nextStartedActivity takes the list's queued intent, so each call opens the screen from
        // its own tap.
        return Steps.open(FeedbackSubmitActivity::class.java, shadowOf(list).nextStartedActivity)
    }

    @Test
    fun feedbackWithAPictureIsSubmittedAndThePictureStoredThroughOss() {
        val user = signIn("13900000011")
        // 2048 bytes counting through 0..255 give a known payload for the byte comparison at the
        // end; the file sits in cacheDir so Uri.fromFile can hand it over.
        val picture = File(RuntimeEnvironment.getApplication().cacheDir, "shot.png").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        val submit = openSubmit()

        // The gallery (the host's part) hands back the picked picture.
        val shown = submit.mBinding.llAttachments.childCount
        submit.mBinding.flAddAttach.performClick()
        settle(300)
        val pick = shadowOf(submit).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(submit).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        val mine = "oss/u${user.userId}/"
        // The upload can take several seconds, so settle waits up to 8000 ms for any key under the
        // user's prefix.
        assertTrue("picture uploaded", settle(8000) { synchronized(state.mine) { state.mine.objects.keys.any { it.startsWith(mine) } } })
        assertTrue("thumbnail", settle { submit.mBinding.llAttachments.childCount == shown + 1 })

        submit.mBinding.etContent.setText("云手机画面偶尔卡住")
        submit.mBinding.tvSubmit.performClick()
        assertTrue(settle { submit.isFinishing })
        assertEquals("反馈已收到，我们会尽快处理", toast())

        val item = synchronized(state.mine) { state.mine.feedback.single { it.userId == user.userId } }
        assertEquals("云手机画面偶尔卡住", item.content)
        // attachments is a JSON array; single() requires exactly one URL, and stripping
        // backend.baseUrl plus a slash leaves the object key.
        val url = JsonParser.parseString(item.attachments).asJsonArray.single().asString
        val key = url.removePrefix("${backend.baseUrl}/")
        assertTrue(key, key.startsWith("oss/u${user.userId}/clawcloud/feedback/"))
        assertArrayEquals(picture.readBytes(), synchronized(state.mine) { state.mine.objects[key] })
    }

    @Test
    fun aRateLimitRefusalIsShownAsTheServerWordsIt() {
        signIn("13900000012")
        // The first pass finishes the screen; the second, straight after, gets the server's
        // refusal. settle returns on either outcome, so neither pass stalls.
        repeat(2) {
            val submit = openSubmit()
            submit.mBinding.etContent.setText("第${it}次反馈的内容")
            submit.mBinding.tvSubmit.performClick()
            settle { submit.isFinishing || toast() == "提交过于频繁，请稍后再试" }
        }
        assertEquals("提交过于频繁，请稍后再试", toast())
    }

    @Test
    fun aRepliedItemIsUnderRepliedAndItsDetailNamesItsType() {
        val user = signIn("13900000013")
        // Type code 3 is the value the detail screen must show as the complaint label.
        val item = MineState.Feedback(state.nextId(), user.userId, 3, "客服回复太慢了", null, null, MineRoutes.now())
        synchronized(state.mine) { state.mine.feedback += item }
        MineRoutes.reply(state, item.id, "已为您加急处理")

        val list = Steps.open(FeedbackListActivity::class.java)
        list.mBinding.tabReplied.performClick()
        assertTrue(settle { Steps.viewWithText(list.window.decorView, "客服回复太慢了") != null })
        assertTrue("unread reply", list.window.decorView.findViewById<android.view.View>(cn.elnonia.app.R.id.v_unread_dot)!!.isShown)
        // Climbs from the matched text view to the RecyclerView's direct child, the row that takes
        // the click.
        generateSequence(Steps.viewWithText(list.window.decorView, "客服回复太慢了")) { it.parent as? android.view.View }
            .first { it.parent is androidx.recyclerview.widget.RecyclerView }.performClick()
        val detail = Steps.open(FeedbackDetailActivity::class.java, shadowOf(list).nextStartedActivity)
        assertTrue(settle { detail.mBinding.tvType.text.toString() == "投诉" })
        assertEquals("已回复", detail.mBinding.tvStatus.text.toString())
        assertTrue(Steps.texts(detail.window.decorView).contains("已为您加急处理"))
        // The title bar's back leaves the detail.
        ArrayList<android.view.View>().also { detail.mBinding.feedbackTitle.findViewsWithText(it, "返回", android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }.single().performClick()
        assertTrue(detail.isFinishing)
    }
}
