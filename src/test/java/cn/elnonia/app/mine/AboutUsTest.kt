/*
 * Drives the About screen against the shared StandInBackend, which is started once per class. The
 * test signs in, writes a log file under LogConfiguration.logPath and waits for the version-check
 * label. It then taps the logo eight times and checks that exactly one object was stored under the
 * user's prefix, with the expected key shape, holding that same file in a zip. Steps.closeAll ends
 * the opened screens after each test.
 */
package cn.elnonia.app.mine

import android.os.Looper
import cn.elnonia.app.helper.log.LogConfiguration
import cn.elnonia.app.mine.Steps.settle
import cn.elnonia.app.mine.Steps.signIn
import cn.elnonia.app.mine.Steps.state
import cn.elnonia.app.mine.Steps.toast
import java.io.File
import java.time.Duration
import java.util.zip.ZipInputStream
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.backend.StandInBackend
import standin.backend.mine

/** About: the version check, and the hidden log export (eight taps on the logo) that zips the logs into OSS. */
@RunWith(RobolectricTestRunner::class)
class AboutUsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    @After
    fun closeScreens() = Steps.closeAll()

    @Test
    fun eightTapsOnTheLogoUploadTheZippedLogs() {
        val user = signIn("13900000071")
        // The 512 bytes of value 7 are a known payload that the zip entry is compared against byte
        // for byte; mkdirs runs first because the log directory may not exist yet.
        val log = File(LogConfiguration.logPath, "app_20240101.xlog").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(512) { 7 }) }
        val about = Steps.open(AboutUsActivity::class.java)
        assertTrue(settle { about.mBinding.tvUpdateState.text.toString() == "已是最新版本" })

        // Eight taps within three seconds, on a phone that has been up for a while (the count reads the uptime).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        repeat(8) { about.mBinding.logo.performClick() }
        assertTrue(settle(8000) { toast() == "日志上传成功" })

        // single() fails unless exactly one object sits under this user's prefix, so the tap
        // sequence must have uploaded one archive and no more.
        val (key, zip) = synchronized(state.mine) { state.mine.objects.entries.single { it.key.startsWith("oss/u${user.userId}/") } }
        assertTrue(key, key.contains("/appMarket/appLogs/vmosLogs/device_log_") && key.endsWith("_13900000071.zip"))
        ZipInputStream(zip.inputStream()).use { entries ->
            assertEquals(log.name, entries.nextEntry!!.name.substringAfterLast('/'))
            // Only the entry's last path segment is compared by name, so the folder the zip puts
            // the file in does not matter.
            assertArrayEquals(log.readBytes(), entries.readBytes())
        }
    }
}
