package cn.elnonia.app

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BuildSmokeTest {
    @Test
    fun resourcesLoad() {
        val ctx = RuntimeEnvironment.getApplication()
        assertEquals("Wi-Fi", ctx.getString(R.string.wifi))
    }
}
