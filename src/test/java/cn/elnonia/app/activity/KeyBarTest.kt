/*
 * Drives the phone control screen (CvmGalnoLixActivity) under Robolectric against a backend that
 * runs in the test process. Each test signs in a new user, enters a phone the way the home list
 * does and waits until its stream shows. It then works the key bar, the switch panel or the float
 * ball, and checks the screen, the saved settings and what the backend's stream instance recorded.
 * Every activity opened is kept in screens, and close tears them down in reverse along with the
 * flags that outlive a test. The main looper is paused, so waits alternate idling it with real
 * sleeps while the stream connects on other threads.
 */
package cn.elnonia.app.activity

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.R
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vo.UserInfoResponse
import com.belbelio.armcloudsdk.GalnoLixEngine
import com.galtator.user.UserManager
import com.galtator.utils.ex.PodsCache
import com.lzf.easyfloat.EasyFloat
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import standin.backend.BackendState
import standin.backend.StandInBackend
import standin.backend.StreamRoutes

/** The control screen's key bar: switching to another phone from it, hiding it from the float ball, turning with the phone. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class KeyBarTest {
    /**
     * The backend is fetched once per class, before any test, and every test reads its state
     * through this one reference.
     */
    companion object {
        private lateinit var backend: StandInBackend

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            backend = StandInBackend.shared()
        }
    }

    /**
     * This is a getter rather than a stored value, so each use reads the application of the test
     * that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var user: BackendState.User
    /**
     * Controllers are kept in opening order, so close can destroy the control screen before the
     * home screen that started it.
     */
    private val screens = mutableListOf<ActivityController<out FragmentActivity>>()

    @Before
    fun signIn() {
        // Each test gets a new number: "136" followed by nextId padded to eight digits, so id 42
        // gives "13600000042".
        user = backend.state.registerOrGet("136%08d".format(backend.state.nextId()))
        // The app's requests carry this user's id and a new token, so this must happen before
        // enter lists the user's phones.
        UserManager.setCurrentUserInfo(UserInfoResponse.DataBean().apply {
            userId = user.userId
            token = backend.state.newToken(user)
            mobilePhone = user.mobilePhone
        })
        // The engine is prepared before any screen is built, and close stops it.
        GalnoLixEngine.prepare(app, null)
    }

    /**
     * The host closes what this test opened. What outlives a test is put back: the key bar shows again, and the
     * switch's wait before connecting is cleared as entering a phone from the home list clears it.
     */
    @After
    fun close() {
        // runCatching lets the remaining screens close even if one teardown throws; pause, stop
        // and destroy follow the lifecycle order.
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        GalnoLixEngine.stop()
        VMOSMMKV.Default.isNavBarHide = false
        CvmGalnoLixActivity.IS_NEED_WAIT = false
    }

    /**
     * Advances the paused main looper's clock by ms and runs the tasks that fall due; with 0 it
     * runs only what is due now.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Polls done for up to 20 seconds of wall-clock time, idling the main looper and sleeping 20
     * ms between checks so background threads can progress. On timeout it fails with a message
     * naming what.
     */
    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle()
            Thread.sleep(20)
        }
    }

    /** Enters [phone] as the home list does (its phones in PodsCache) and waits until its stream shows. */
    private fun enter(phone: BackendState.Phone): CvmGalnoLixActivity {
        // Fetches the user's groups from the service and flattens their pads; only the entered
        // phone is marked selected.
        val list = runBlocking { ServiceManager.retrofit.userCVMGroupList("7") }.data!!.flatMap { it.userPads }
        list.forEach { it.isSelected = it.padCode == phone.padCode }
        // The list is copied into PodsCache, where the control screen and its switch panel look up
        // the user's phones.
        PodsCache.cloudVMList = ArrayList(list)
        // Under Robolectric, start only records the intent on the home screen's shadow; that
        // intent is then replayed below to build the control screen.
        val home = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { screens += it }.get()
        CvmGalnoLixActivity.start(home, phone.padCode)
        val controller = Robolectric.buildActivity(CvmGalnoLixActivity::class.java, shadowOf(home).nextStartedActivity)
            .setup().windowFocusChanged(true).also { screens += it }
        val instance = StreamRoutes.stream(backend.state).instance(phone.padCode)
        // Both sides must agree: the backend's instance saw a connection, and the engine's status
        // reached 4.
        await("stream of ${phone.padCode}") { instance.connected && GalnoLixEngine.getStatus() == 4 }
        // A further second of looper time lets delayed work the screen posts after connecting run
        // before the test acts.
        idle(1_000)
        return controller.get()
    }

    @Test
    fun theKeyBarsSwitchOpensThePanelAndAnotherPhoneReplacesThisScreen() {
        val phone = backend.state.addPhone(user, "云手机A")
        // A second phone gives the panel two rows, one of them a phone to switch to.
        val other = backend.state.addPhone(user, "云手机B")
        val screen = enter(phone)
        val panel = screen.mBinding.cloudSwitchPanel
        assertFalse("the switcher is closed on entry", panel.isShown)

        val switch = screen.mBinding.navView.findViewById<View>(R.id.fl_switch)
        // The switch key is disabled until the stream shows, so clicking earlier would do nothing.
        await("the switch key, once the stream shows") { switch.isEnabled }
        switch.performClick()
        idle(500)
        assertTrue(panel.isShown)
        val rows = panel.findViewById<RecyclerView>(R.id.rv_switch_devices)
        // The rows are bound after the phone list loads, so the test waits until both are laid
        // out.
        await("the phone list") { rows.childCount == 2 }
        (0 until rows.childCount).map(rows::getChildAt)
            .first { it.findViewById<TextView>(R.id.tv_device_name).text == "云手机B" }.performClick()

        // Picking another phone finishes this screen and starts a new one that carries the other
        // phone's pad code.
        assertTrue(screen.isFinishing)
        assertEquals(other.padCode, shadowOf(screen).nextStartedActivity.getStringExtra("EXTRA_CURR_POD_CODE"))
    }

    @Test
    fun thePanelsTopQualityAsksForTheBallsTopAndIsMarkedOnceOn() {
        // Set before entering, so the screen starts from this level and a move to the top level
        // shows as a change.
        VMOSMMKV.Default.byteDanceStreamProfileId = 12801 // the default level, 2
        val phone = backend.state.addPhone(user)
        val screen = enter(phone)
        val switch = screen.mBinding.navView.findViewById<View>(R.id.fl_switch)
        await("the switch key, once the stream shows") { switch.isEnabled }
        switch.performClick()
        idle(500)
        screen.findViewById<View>(R.id.tv_quality_super).performClick()
        val instance = StreamRoutes.stream(backend.state).instance(phone.padCode)
        // These are the three level values the backend should record once the top quality is
        // applied.
        val highest = mapOf("streaming_fps_level" to "4", "streaming_bitrate_level" to "5", "streaming_resolution_level" to "4")
        await("the ball's top level (蓝光)") { instance.quality == highest }

        // Opened again, the panel marks the level that is on.
        screen.mBinding.cloudSwitchPanel.hide(false)
        switch.performClick()
        idle(500)
        assertTrue(screen.findViewById<View>(R.id.tv_quality_super).isSelected)
    }

    @Test
    fun aLandscapePhoneTurnsTheScreenToTheLandscapeKeyBarWithoutRestartingTheStream() {
        val stream = StreamRoutes.stream(backend.state)
        // A screen wider than tall makes the control screen ask for landscape; finally restores
        // 720 by 1280 so later tests see a portrait phone.
        stream.phoneScreen = 1280 to 720
        try {
            val phone = backend.state.addPhone(user)
            val screen = enter(phone)
            await("the screen asks for landscape") { screen.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE }
            // setQualifiers changes only the resources, and configurationChange then delivers the
            // new configuration to the existing activity.
            RuntimeEnvironment.setQualifiers("+land") // the phone turns its screen as asked
            @Suppress("UNCHECKED_CAST") val controller = screens.last() as ActivityController<CvmGalnoLixActivity>
            controller.configurationChange(Configuration(app.resources.configuration), app.resources.displayMetrics)
            await("the landscape key bar") { screen.mBinding.navViewLand.isShown && !screen.mBinding.navView.isShown }
            // Checking identity proves the turn was handled in place rather than by recreating the
            // activity.
            assertTrue("the same screen takes the turn", controller.get() === screen)

            screen.mBinding.navViewLand.findViewById<View>(R.id.fl_back).performClick()
            val instance = stream.instance(phone.padCode)
            await("the back key on the phone") { instance.keys == listOf(4) }
            // One start and one subscription show that the stream was neither restarted nor
            // subscribed again by the turn.
            assertEquals("one stream, one subscription", 1 to 1, instance.starts.get() to instance.subscriptions.size)
        } finally {
            stream.phoneScreen = 720 to 1280
        }
    }

    @Test
    fun hidingTheNavigationBarFromTheFloatBallHidesTheKeyBar() {
        val screen = enter(backend.state.addPhone(user))
        val keys = screen.mBinding.navView
        assertTrue(keys.isShown)
        assertFalse("the landscape bar stays hidden in portrait", screen.mBinding.navViewLand.isShown)

        // The float ball is added after entering, so the test waits until EasyFloat can find it by
        // its flag.
        await("the float ball") { EasyFloat.getFloatView(RenderState.FLAG_FLOAT_BALL) != null }
        EasyFloat.getFloatView(RenderState.FLAG_FLOAT_BALL)!!.findViewById<View>(R.id.cl_float_ball).performClick()
        // The looper is idled inside the check, because the panel's views are added by posted
        // work.
        await("the float ball's panel") { idle(50); screen.window.decorView.findViewById<ViewGroup>(R.id.lay_tabs) != null }
        val tabs = screen.window.decorView.findViewById<ViewGroup>(R.id.lay_tabs)
        (0 until tabs.childCount).map(tabs::getChildAt).first { it.transitionName == "vm_setting" }.performClick()
        idle(200)
        screen.window.decorView.findViewById<View>(R.id.swc_navi_bar).performClick()
        idle(200)

        // The assertions are made after the panel closes, once the switch's change has had time to
        // apply.
        screen.onBackPressedDispatcher.onBackPressed() // closes the float ball's panel
        idle(500)
        // The choice is saved in VMOSMMKV, and close resets it so later tests start with the key
        // bar shown.
        assertTrue(VMOSMMKV.Default.isNavBarHide)
        assertFalse(keys.isShown)
        assertFalse(screen.mBinding.navViewLand.isShown)
    }
}
