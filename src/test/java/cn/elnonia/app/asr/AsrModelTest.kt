/*
 * Drives the speech model's download and the AI panel's voice input under Robolectric against one
 * StandInBackend, started once for the class. Each test begins from AiTestKit.freshDevice(). The
 * first test makes the active network unmetered Wi-Fi and starts the background download. It then
 * counts the backend's logged GETs of the model zip until three new ones appear and the manager
 * logs its 放弃 line. The second test unpacks the served zip by hand into the model folder and sets
 * the ready-version marker, then drives the mic button through listening and stopping.
 */
package cn.elnonia.app.asr

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import cn.elnonia.app.aiassistant.AiTestKit
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.home.HomeTestKit.app
import cn.elnonia.app.home.HomeTestKit.lastToast
import cn.elnonia.app.home.HomeTestKit.settle
import cn.elnonia.app.home.HomeTestKit.signIn
import cn.elnonia.app.home.HomeTestKit.tapText
import cn.elnonia.app.home.HomeTestKit.views
import java.io.File
import java.util.zip.ZipInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.backend.AiRoutes
import standin.backend.StandInBackend

/** The speech model's download with its SHA-256 check, and the voice input that runs on the model. */
@RunWith(RobolectricTestRunner::class)
class AsrModelTest {
    /**
     * Holds the backend in a lateinit field so downloads() can read its request log; it is set
     * once, before any test of the class runs.
     */
    companion object {
        private lateinit var backend: StandInBackend

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            backend = StandInBackend.shared()
        }
    }

    @Before
    fun fresh() {
        AiTestKit.freshDevice()
    }

    /**
     * Counts log entries equal to the zip's GET line; tests compare against a count taken first,
     * since the log of the shared backend may already hold requests from other tests.
     */
    private fun downloads() = backend.logged.count { it == "GET /asr/small-ctc-zh-v1.zip" }

    @Test
    fun aZipThatFailsTheHashCheckIsDiscardedAfterThreeTries() {
        // The host is on Wi-Fi: MainActivity's download only runs on an unmetered network.
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
        // Baseline for this test: it needs three requests beyond this count, one per attempt.
        val before = downloads()

        AsrModelManager.ensureReadyInBackground(app)
        // Both conditions are required: three requests can be counted before the manager has
        // logged the line containing 放弃, which it writes when it stops retrying.
        assertTrue(settle(15_000) { downloads() >= before + 3 && ShadowLog.getLogsForTag("AsrModelManager").any { it.msg.contains("放弃") } })

        // The first sha256 line must show 实际= with the served zip's own hash, so the bytes arrived
        // unchanged and the mismatch lies with the value the manager compares against.
        val checked = ShadowLog.getLogsForTag("AsrModelManager").first { it.msg.contains("sha256") }.msg
        assertTrue("the served zip arrived whole and its hash was compared", checked.contains("实际=${AiRoutes.asrZipSha256}"))
        // After the discard nothing remains: the model is not ready, no zip named by MODEL_VERSION
        // is left under cacheDir/asr_dl, and there is no tokens file in the model folder.
        assertFalse(AsrModelManager.isReady(app))
        assertFalse(File(app.cacheDir, "asr_dl/model-${AsrModelManager.MODEL_VERSION}.zip").exists())
        assertFalse(File(AsrModelManager.modelDir(app), AsrConfig.TOKENS_FILE).exists())
    }

    @Test
    fun theVoiceInputNeedsTheModelAndListensWithTheDownloadedOne() {
        // Signs in and grants RECORD_AUDIO up front, so the mic taps need no permission prompt.
        signIn()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val screen = AiTestKit.openPanel()
        val panel = screen.window.decorView
        // Finds the mic by its content description 语音输入 among every view of the panel's window; it
        // is a local function because it is tapped twice.
        fun mic() = views(panel).first { it.contentDescription == "语音输入" }.performClick()

        // With no model on the device, the tap only raises a toast containing "model file not
        // found", and the panel keeps its greeting.
        mic()
        assertTrue(settle { lastToast()?.contains("model file not found") == true })
        assertTrue(AiTestKit.shown(screen, "你好，我可以帮你操作云机"))

        // What a finished download leaves: the zip's files in the model folder and the version marker.
        val dir = File(AsrModelManager.modelDir(app)).apply { mkdirs() }
        // Writes each entry flat into the model folder under its own name, reading entries until
        // nextEntry returns null.
        ZipInputStream(AiRoutes.asrZip.inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.forEach { File(dir, it.name).writeBytes(zip.readBytes()) }
        }
        // isReady is asserted only once both the unpacked files and the version marker are in
        // place.
        VMOSMMKV.Default.asrModelReadyVersion = AsrModelManager.MODEL_VERSION
        assertTrue(AsrModelManager.isReady(app))

        mic()
        // The second tap shows 正在听… once the engine starts, and after a further 500 ms the prompt
        // 请说出你的需求 shows the mic running on the unpacked model.
        assertTrue(settle { AiTestKit.shown(screen, "正在听…") })
        settle(500)
        assertTrue("the engine loaded the downloaded model and the mic runs", AiTestKit.shown(screen, "请说出你的需求"))
        // The last toast is still the one from the first tap, so this tap raised no new error
        // toast.
        assertTrue(lastToast()!!.contains("model file not found"))
        // Tapping 说完了 ends the listening, and the panel shows its greeting again.
        tapText(panel, "说完了")
        assertEquals(true, AiTestKit.shown(screen, "你好，我可以帮你操作云机"))
    }
}
