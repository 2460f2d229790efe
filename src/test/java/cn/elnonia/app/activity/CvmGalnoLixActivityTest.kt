package cn.elnonia.app.activity

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.R
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vo.AuthorizeOtherUserRequest
import cn.elnonia.app.service.vo.UserInfoResponse
import com.belbelio.armcloudsdk.GalnoLixEngine
import com.britenia.baseview.MessageAlertDialog
import com.galtator.bean.cvm.CloudVM
import com.galtator.user.UserManager
import com.galtator.utils.ex.PodsCache
import com.galtator.utils.ex.isPayMonthly
import com.lzf.easyfloat.EasyFloat
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import standin.backend.BackendState
import standin.backend.StandInBackend
import standin.backend.StreamRoutes

/**
 * The control screen against the stand-in backend and stream server: entering a phone from the list, the
 * navigation keys, clipboard and local input, the float ball's tabs, the idle recycle, the expiry gates and a granted phone.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen, so the float ball's panel has room for its pages
class CvmGalnoLixActivityTest {
    companion object {
        private lateinit var backend: StandInBackend

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            backend = StandInBackend.shared()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val stream get() = StreamRoutes.stream(backend.state)
    private lateinit var user: BackendState.User
    private lateinit var home: FragmentActivity
    private val screens = mutableListOf<ActivityController<out FragmentActivity>>()

    @Before
    fun signIn() {
        user = backend.state.registerOrGet("137%08d".format(backend.state.nextId()))
        UserManager.setCurrentUserInfo(UserInfoResponse.DataBean().apply {
            userId = user.userId
            token = backend.state.newToken(user)
            mobilePhone = user.mobilePhone
        })
        // What the start-up does once the user has agreed to the privacy policy (InitSdkHelper).
        GalnoLixEngine.prepare(app, null)
        home = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { screens += it }.get()
    }

    /** The host closes what this test opened. */
    @After
    fun close() {
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        GalnoLixEngine.stop()
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun await(what: String, timeoutMs: Long = 20_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle()
            Thread.sleep(20)
        }
    }

    /** The home's phone list as HomeFragment.openGalnoLix keeps it (monthly phones past their term left out). */
    private fun phoneList(): List<CloudVM> = runBlocking { ServiceManager.retrofit.userCVMGroupList("7") }.data!!
        .flatMap { it.userPads }
        .filter { it.canRenderStream() && !(it.isPayMonthly() && it.signExpirationTimeTamp <= System.currentTimeMillis()) }

    /** Taps [phone] in the home list as openGalnoLix does: the list goes to PodsCache, the screen starts. */
    private fun enter(phone: BackendState.Phone, list: List<CloudVM> = phoneList()): ActivityController<CvmGalnoLixActivity> {
        list.forEach { it.isSelected = it.padCode == phone.padCode }
        PodsCache.cloudVMList = ArrayList(list)
        CvmGalnoLixActivity.start(home, phone.padCode)
        val intent = shadowOf(home).nextStartedActivity
        return Robolectric.buildActivity(CvmGalnoLixActivity::class.java, intent).setup().windowFocusChanged(true).also { screens += it }
    }

    /** The phone's stream once the screen shows it. */
    private fun streaming(phone: BackendState.Phone): StreamRoutes.Instance {
        val instance = stream.instance(phone.padCode)
        await("stream of ${phone.padCode}") { instance.subscriptions.size == 1 && instance.connected && GalnoLixEngine.getStatus() == 4 }
        Thread.sleep(200)
        idle()
        return instance
    }

    /** Opens the float ball's panel on [tab] (transitionName of its tab) and returns the screen's views. */
    private fun ballTab(screen: CvmGalnoLixActivity, tab: String): View {
        val decor = screen.window.decorView
        if (decor.findViewById<View>(R.id.lay_tabs) == null) {
            idle(1_000)
            EasyFloat.getFloatView(RenderState.FLAG_FLOAT_BALL)!!.findViewById<View>(R.id.cl_float_ball).performClick()
            idle(200)
        }
        val tabs = decor.findViewById<ViewGroup>(R.id.lay_tabs)
        (0 until tabs.childCount).map(tabs::getChildAt).first { it.transitionName == tab }.performClick()
        idle(200)
        return decor
    }

    /** The float balls in the windows of this process, as the screen shows them. */
    private fun floatBalls(): Int {
        val windows = WindowManagerGlobal::class.java.getDeclaredField("mViews").apply { isAccessible = true }
        return (windows.get(WindowManagerGlobal.getInstance()) as List<*>).count { (it as View).findViewById<View>(R.id.cl_float_ball) != null }
    }

    /** The user leaves the screen; the host destroys it. */
    private fun leave(controller: ActivityController<CvmGalnoLixActivity>) {
        controller.get().finish()
        controller.pause().stop().destroy()
        screens -= controller
        idle(300)
    }

    private fun latestDialogText(): String? =
        (ShadowDialog.getLatestDialog() as? MessageAlertDialog)?.takeIf { it.isShowing }
            ?.findViewById<TextView>(R.id.dialog_message)?.text?.toString()

    @Test
    fun enteringAPhoneStreamsItAndTheNavigationKeysReachIt() {
        val phone = backend.state.addPhone(user, "云手机A")
        val screen = enter(phone).get()
        val instance = streaming(phone)
        assertTrue(stream.tokens.values.any { it.instanceCode == phone.padCode && it.userId == user.userId })
        assertTrue(EasyFloat.getFloatView(RenderState.FLAG_FLOAT_BALL) != null)

        listOf(R.id.fl_back, R.id.fl_home, R.id.fl_task).forEach { screen.mBinding.navView.findViewById<View>(it).performClick() }
        await("keys on the phone") { instance.keys == listOf(4, 3, 187) }
    }

    @Test
    fun clipboardAndLocalInputPassBetweenThePhoneAndTheCloudPhone() {
        VMOSMMKV.Default.isLocalInputEnable = true
        VMOSMMKV.Default.isClipboardToCVM = true
        VMOSMMKV.Default.isClipboardToRealPhone = true
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "hello"))
        val phone = backend.state.addPhone(user)
        val controller = enter(phone)
        val instance = streaming(phone)
        // Once connected, the phone's clipboard is put on the cloud phone's clipboard.
        await("clipboard on the cloud phone") { "hello" in instance.texts("clipboard") }

        // Back on the screen with local input on, the clipboard text is typed into the cloud phone.
        controller.pause().resume()
        idle(300)
        await("text typed on the cloud phone") { instance.texts("input") == listOf("hello") }

        // What the cloud phone copies comes to the phone's clipboard.
        instance.broadcast("clipboard", mapOf("content" to "from the cloud"))
        await("clipboard from the cloud") { clipboard.primaryClip?.getItemAt(0)?.text?.toString() == "from the cloud" }

        // The float ball's clipboard panel shows in the tools' place; a kept text is typed into the cloud phone.
        val decor = ballTab(controller.get(), "vm_manage")
        decor.findViewById<View>(R.id.lay_paste).performClick()
        idle(200)
        assertFalse(decor.findViewById<View>(R.id.lay_quality_level).isShown)
        decor.findViewById<RecyclerView>(R.id.rv_clip).getChildAt(0).findViewById<View>(R.id.iv_1).performClick()
        await("kept text typed") { instance.texts("input").last() == "from the cloud" }
    }

    @Test
    fun floatBallTabsChangeQualityLocalInputAndPhone() {
        VMOSMMKV.Default.isLocalInputEnable = true
        val phone = backend.state.addPhone(user, "云手机A")
        val other = backend.state.addPhone(user, "云手机B")
        val screen = enter(phone).get()
        val instance = streaming(phone)

        // Tab 1: another quality level restarts the stream at that level.
        var decor = ballTab(screen, "vm_manage")
        val before = instance.quality
        val levels = decor.findViewById<ViewGroup>(R.id.lay_quality_level)
        levels.getChildAt(if (levels.getChildAt(0).isSelected) 3 else 0).performClick()
        await("quality change") { instance.starts.get() == 2 }
        assertTrue(before != instance.quality)
        await("panel closed") { screen.window.decorView.findViewById<View>(R.id.lay_tabs) == null }

        // Tab 2: local input off tells the cloud phone to use its own keyboard.
        decor = ballTab(screen, "vm_setting")
        decor.findViewById<View>(R.id.local_input_button).performClick()
        await("keyboard type") {
            instance.received.any { it.get("touchType").asString == "eventSdk" && it.get("content").asString.contains("\"isLocalKeyBoard\":false") }
        }
        assertFalse(VMOSMMKV.Default.isLocalInputEnable)

        // Tab 3: another phone of the list replaces this screen with its own.
        decor = ballTab(screen, "vm_list")
        val rows = decor.findViewById<RecyclerView>(R.id.rv)
        idle(100)
        (0 until rows.childCount).map(rows::getChildAt).first { it.findViewById<TextView>(R.id.tv_name).text == "云手机B" }.performClick()
        assertTrue(screen.isFinishing)
        assertEquals(other.padCode, shadowOf(screen).nextStartedActivity.getStringExtra("EXTRA_CURR_POD_CODE"))
        await("old stream closed") { instance.subscriptions.isEmpty() && instance.streamId == null }
    }

    @Test
    fun chosenQualityIsAskedForOnTheNextConnect() {
        VMOSMMKV.Default.byteDanceStreamProfileId = 12801 // the default level, 2
        val phone = backend.state.addPhone(user)
        val controller = enter(phone)
        val instance = streaming(phone)
        // The highest level: 蓝光.
        ballTab(controller.get(), "vm_manage").findViewById<ViewGroup>(R.id.lay_quality_level).getChildAt(0).performClick()
        await("quality change") { instance.starts.get() == 2 }
        leave(controller)

        enter(phone)
        await("stream again") { instance.starts.get() == 3 }
        val highest = mapOf("streaming_fps_level" to "4", "streaming_bitrate_level" to "5", "streaming_resolution_level" to "4")
        assertEquals(highest, instance.quality)
        assertTrue(backend.logged.last { it.contains("asks for") }.endsWith("fps level 4, bitrate level 5, resolution level 4"))
    }

    @Test
    fun noFloatBallIsLeftOnceTheScreenCloses() {
        val phone = backend.state.addPhone(user)
        val controller = enter(phone)
        streaming(phone)
        assertEquals(1, floatBalls())
        leave(controller)
        assertEquals(0, floatBalls())
    }

    @Test
    fun expiredStreamTokenIsReplacedThroughTheAppsOwnRecovery() {
        val phone = backend.state.addPhone(user)
        enter(phone)
        val instance = streaming(phone)
        val tokens = { stream.tokens.values.filter { it.instanceCode == phone.padCode } }
        val refusals = { backend.logged.count { it.contains("401 40101") } }
        val before = refusals()
        // The stream server stops taking the token and the room connection drops.
        stream.expireTokens(phone.padCode)
        instance.dropConnections()
        await("stream on a new token") { tokens().size == 2 && instance.starts.get() == 2 && instance.connected }
        Thread.sleep(2_000)
        idle()
        assertEquals("the expired token is not tried again", 1, refusals() - before)
        assertNull(latestDialogText())
    }

    @Test
    fun leavingAfterTheStreamTokenExpiredStillStopsTheStream() {
        val lifetime = stream.tokenLifetimeMs
        stream.tokenLifetimeMs = 8_000 // just more than the 5 s the app wants left on a token it connects with
        try {
            val phone = backend.state.addPhone(user)
            val controller = enter(phone)
            val instance = streaming(phone)
            val token = stream.tokens.values.single { it.instanceCode == phone.padCode }
            Thread.sleep((token.expiresAtMs - System.currentTimeMillis()).coerceAtLeast(0) + 200)
            leave(controller)
            await("unsubscribed and stopped") { instance.subscriptions.isEmpty() && instance.streamId == null }
        } finally {
            stream.tokenLifetimeMs = lifetime
        }
    }

    @Test
    fun cameraOnFeedsThePhoneThroughAVirtualPublish() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val facing = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(facing).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", facing)
        VMOSMMKV.permission().putBoolean("CAMERA_PERMISSION", true)
        try {
            val phone = backend.state.addPhone(user)
            enter(phone)
            val instance = streaming(phone)
            // The app switches the phone's inject mode with the STS reply's admin credentials.
            await("inject mode") { instance.injectMode == "virtual" }
            // An app on the cloud phone opens its camera: the SDK publishes the phone's camera to it.
            instance.broadcast("videoControl", mapOf("isOpen" to true))
            await("virtual publish") { instance.received.any { it.get("key")?.asString == "virtualInjectControl" } }
            assertTrue(instance.publisher != null)
        } finally {
            VMOSMMKV.permission().putBoolean("CAMERA_PERMISSION", false)
        }
    }

    @Test
    fun idleStreamIsRecycledAndReconnectStreamsAgain() {
        stream.idleTimeoutSeconds = 5
        try {
            val phone = backend.state.addPhone(user)
            enter(phone)
            val instance = streaming(phone)
            idle(4_000)
            assertEquals("screen", instance.streamId)
            idle(1_500)
            await("stream recycled") { instance.streamId == null }
            await("timeout dialog") { latestDialogText()?.contains("长时间未操作") == true }

            ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_confirm).performClick()
            await("stream again") { instance.starts.get() == 2 && instance.subscriptions.size == 1 }
        } finally {
            stream.idleTimeoutSeconds = 300
        }
    }

    @Test
    fun monthlyPhoneWhoseTermEndedCannotBeEntered() {
        val phone = backend.state.addPhone(user, "云手机A")
        val expiring = backend.state.addPhone(user, "云手机C").apply { expireAtMs = System.currentTimeMillis() + 3_000 }
        val listed = phoneList()
        val screen = enter(phone, listed).get()
        val instance = streaming(phone)
        Thread.sleep((expiring.expireAtMs - System.currentTimeMillis()).coerceAtLeast(0) + 100)

        // Its term ended while this screen was open: the float ball does not switch to it.
        val decor = ballTab(screen, "vm_list")
        val rows = decor.findViewById<RecyclerView>(R.id.rv)
        idle(100)
        (0 until rows.childCount).map(rows::getChildAt).first { it.findViewById<TextView>(R.id.tv_name).text == "云手机C" }.performClick()
        assertFalse(screen.isFinishing)
        assertNull(shadowOf(screen).nextStartedActivity)
        assertEquals("screen", instance.streamId)

        // Entered from a list that still shows it, the backend gives no stream token for it.
        GalnoLixEngine.stop()
        enter(expiring, listed)
        await("refusal") { latestDialogText()?.contains("1031") == true }
        assertTrue(stream.tokens.values.none { it.instanceCode == expiring.padCode })
    }

    @Test
    fun aPhoneGrantedToTheUserIsCheckedAndThenStreamed() {
        val owner = backend.state.registerOrGet("137%08d".format(backend.state.nextId()))
        val phone = backend.state.addPhone(owner, "授权机")
        val me = UserManager.getCurrentUserInfo()
        // The owner grants it from their account, as the grant screen does.
        UserManager.setCurrentUserInfo(UserInfoResponse.DataBean().apply { userId = owner.userId; token = backend.state.newToken(owner) })
        runBlocking { ServiceManager.retrofit.authorizeOtherUser(AuthorizeOtherUserRequest(user.mobilePhone, listOf(phone.equipmentId), 1, 1, 0)) }
        UserManager.setCurrentUserInfo(me)

        val listed = phoneList()
        assertTrue(listed.single { it.padCode == phone.padCode }.isGrantedToMe)
        val from = backend.logged.size
        enter(phone, listed)
        streaming(phone)
        val log = backend.logged.drop(from)
        val checked = log.indexOf("GET /clawcloud/api/userEquipment/getEquipmentPermissionsStatus")
        assertTrue(log.toString(), checked >= 0 && checked < log.indexOf("POST /clawcloud/api/padmanage/padCoreOption/getSecurityToken"))
        assertTrue(stream.tokens.values.any { it.instanceCode == phone.padCode && it.userId == user.userId })
    }
}
