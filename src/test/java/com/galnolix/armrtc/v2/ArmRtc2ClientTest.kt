/*
 * Each test works against one shared backend and a fresh user and phone, which phone() creates in
 * the backend state before tokens are minted for them. The client under test is driven through
 * GalnoLixEngine, through ArmRtc2Client directly, or through its parts (RtcWebSocket,
 * VirtualPublishController). Results are read from two places: the Events listener on the client
 * side, and the backend's instance record and log on the server side. await polls both while
 * pumping the main looper. The last two tests hold a suspended step open with CompletableDeferred
 * gates, so a disconnect or stop lands while that step is still running.
 */
package com.galnolix.armrtc.v2

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.belbelio.armcloudsdk.GalnoLixEngine
import com.belbelio.armcloudsdk.config.PhonePlayConfig
import com.belbelio.armcloudsdk.control.PlexTokenProvider
import com.belbelio.armcloudsdk.def.BackendType
import com.galnolix.armrtc.v2.auth.AccessTokenProvider
import com.galnolix.armrtc.v2.auth.AccessTokenRequestContext
import com.galnolix.armrtc.v2.auth.AccessTokenValue
import com.galnolix.armrtc.v2.auth.TokenManager
import com.galnolix.armrtc.v2.bean.SystemKeyStrokeEnum
import com.galnolix.armrtc.v2.http.VirtualPublishSessionResponse
import com.galnolix.armrtc.v2.http.VirtualPublishSourceMetadata
import com.galnolix.armrtc.v2.innerapi.IPlayerListener
import com.galnolix.armrtc.v2.publish.PublishPipeline
import com.galnolix.armrtc.v2.publish.VirtualPublishController
import com.galnolix.armrtc.v2.ws.RtcWebSocket
import com.galnolix.armrtc.v2.ws.WsState
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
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
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.backend.BackendState
import standin.backend.StandInBackend
import standin.backend.StreamRoutes

/**
 * The PLEX v2 session against the stand-in stream server: a phone started through GalnoLixEngine takes keys, and
 * ArmRtc2Client's rules for token refresh, start failures and recovery, and the idle timeout.
 */
@RunWith(RobolectricTestRunner::class)
class ArmRtc2ClientTest {
    companion object {
        /**
         * Set once per class, so its state and log build up across tests; each test makes its own
         * user and phone rather than reusing earlier ones.
         */
        private lateinit var backend: StandInBackend

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            backend = StandInBackend.shared()
        }
    }

    /**
     * Read through RuntimeEnvironment on each use, because Robolectric gives every test a new
     * Application.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val stream get() = StreamRoutes.stream(backend.state)
    /**
     * Every client a test plays is collected here, so release() frees it even when an assertion
     * fails partway through the test.
     */
    private val clients = mutableListOf<ArmRtc2Client>()

    /** What the player listener heard. */
    private class Events : IPlayerListener {
        // The test thread reads these inside await loops while the listener may be called on other
        // threads, hence the atomic and copy-on-write types.
        val played = AtomicInteger()
        val errors = CopyOnWriteArrayList<Int>()
        override fun onServiceInit(extras: Map<String, Any>?) {}
        override fun onNetworkChanged(state: Int) {}
        // Only the codes are kept; the tests compare the whole list of codes, so one extra error
        // fails them.
        override fun onError(code: Int, msg: String) { errors += code }
        override fun onPlaySuccess(videoStreamProfileId: Int) { played.incrementAndGet() }
        override fun networkQualityRtt(rtt: Int) {}
        override fun onWarning(code: Int, msg: String) {}
        override fun onMultiCloudPhoneJoin(padCode: String) {}
        override fun onMultiCloudPhoneLeave(padCode: String) {}
    }

    @Before
    fun onlineNetwork() {
        // The host's network: connected and validated, as the recovery rules wait for one.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Built through Robolectric's shadow and attached to the active network, so
        // ConnectivityManager reports that network as having internet and being validated.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @After
    fun release() {
        // Clients are released first, then the engine is stopped; the stop covers the test that
        // starts its phone through GalnoLixEngine instead of play().
        clients.forEach { it.release() }
        GalnoLixEngine.stop()
    }

    /** A user's phone that is on. */
    private fun phone(): Pair<BackendState.User, BackendState.Phone> {
        // nextId() makes each user new; the format pads it to eight digits after "139", so id 42
        // gives "13900000042".
        val user = backend.state.registerOrGet("139%08d".format(backend.state.nextId()))
        return user to backend.state.addPhone(user)
    }

    /**
     * Unlike the workshop kit's await, this loop runs on real time and returns at once if done()
     * is already true.
     */
    private fun await(what: String, timeoutMs: Long = 20_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Each round runs the main looper's pending tasks, then sleeps 20 ms so background
            // threads can progress; the 20 000 ms default allows about 1 000 rounds.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Plays [padCode] on a client configured as NewGalnoLixControlImpl does. */
    private fun play(padCode: String, provider: AccessTokenProvider, events: Events, recycleSeconds: Int = 300) =
        ArmRtc2Client(app).also { client ->
            clients += client
            // configure must come before play, since play uses the provider and base URL set here.
            client.configure(provider, backend.baseUrl)
            // recycleSeconds becomes autoRecycleTime; the idle-timeout test passes 2 instead of
            // the default 300.
            client.play(ArmRtc2Config.Builder().padCode(padCode).userId("Android_test").clientType("Android")
                .enableCamera(false).apply { streamType = "video"; autoRecycleTime = recycleSeconds }.build(), events)
        }

    /**
     * Wraps a freshly minted token, with its expiry, in the engine's PlexTokenProvider, which
     * play() accepts as an AccessTokenProvider.
     */
    private fun tokenOf(user: BackendState.User, phone: BackendState.Phone): PlexTokenProvider {
        val token = stream.mint(user, phone)
        return PlexTokenProvider(backend.baseUrl, token.token, token.expiresAtMs)
    }

    @Test
    fun keyEventFromTheEngineReachesThePhone() {
        val (user, phone) = phone()
        val token = stream.mint(user, phone)
        // setup() drives the activity through create, start and resume, so the container can be
        // attached as live content.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val container = FrameLayout(activity).also { activity.setContentView(it) }
        val events = Events()
        // prepare must run before start.
        GalnoLixEngine.prepare(app, null)
        GalnoLixEngine.start(
            PhonePlayConfig.Builder().context(activity).backendType(BackendType.PLEX_V2).padCode(phone.padCode)
                .plexBaseUrl(backend.baseUrl).plexAccessToken(token.token).plexInstanceId(phone.padCode)
                .plexTokenExpiresAtMs(token.expiresAtMs).userId("Android_test").clientType("Android")
                .container(container).streamType("video").build(),
            events,
        )
        val instance = stream.instance(phone.padCode)
        // Waits for both sides: the listener's play success and the backend seeing the connection.
        await("play success") { events.played.get() == 1 && instance.connected }
        assertEquals(4, GalnoLixEngine.getStatus())
        assertEquals(1, instance.subscriptions.size)
        assertEquals(setOf("streaming_fps_level", "streaming_bitrate_level", "streaming_resolution_level"), instance.quality.keys)

        Thread.sleep(200)
        GalnoLixEngine.sendKeyEvent(SystemKeyStrokeEnum.BACK)
        // Compares the whole list, so a key delivered twice fails the test.
        await("the key on the phone") { instance.keys == listOf(4) }

        GalnoLixEngine.stop()
        // Checked right after stop() with no waiting, so the status changes at once, while the
        // server-side teardown is awaited below.
        assertEquals(1, GalnoLixEngine.getStatus())
        // The client is released right after stop(); the teardown still reaches the server.
        await("unsubscribed and stopped") { instance.subscriptions.isEmpty() && instance.streamId == null }
        // Covers the whole session, the stop included.
        assertEquals(emptyList<Int>(), events.errors)
    }

    @Test
    fun rejectedTokenIsRefreshedAndTheRequestRetried() {
        val (user, phone) = phone()
        // The order matters: stale is minted and then expired before fresh is minted.
        val stale = stream.mint(user, phone).also { stream.expireTokens(phone.padCode) }
        val fresh = stream.mint(user, phone)
        val fetched = CopyOnWriteArrayList<String?>()
        // Hands out the stale token first (the client still thinks it is good), then a fresh one.
        val provider = object : AccessTokenProvider {
            override suspend fun fetch(context: AccessTokenRequestContext): AccessTokenValue {
                val token = if (fetched.isEmpty()) stale.token else fresh.token
                fetched += token
                // The expiry is one hour (3 600 000 ms) ahead, so the client takes the stale token
                // as good and sends it, and only the server's 401 can reveal it.
                return AccessTokenValue(token, System.currentTimeMillis() + 3_600_000, backend.baseUrl)
            }
        }
        val events = Events()
        play(phone.padCode, provider, events)
        val instance = stream.instance(phone.padCode)
        await("play success") { events.played.get() == 1 && instance.connected }
        // distinct() collapses repeated fresh fetches, so this checks only that stale came first
        // and fresh after it.
        assertEquals(listOf(stale.token, fresh.token), fetched.distinct())
        assertEquals(1, instance.starts.get())
        // The backend log shows the stale token really reached the server and was rejected, rather
        // than being skipped on the client.
        assertTrue(backend.logged.any { it.contains("401 40101") })
    }

    @Test
    fun startFailureIsRetriedOnlyWhenTheServerMayRecover() {
        // A token of another phone is refused (403): reported at once, nothing retried.
        val (user, phone) = phone()
        // A second phone of the same user, whose token is then used to play the first phone.
        val other = backend.state.addPhone(user)
        val refused = Events()
        play(phone.padCode, tokenOf(user, other), refused)
        await("error") { refused.errors.isNotEmpty() }
        // One code only: a refusal must not lead to repeated attempts that each report again.
        assertEquals(listOf(40300), refused.errors)

        // A phone that is off answers 503: the client retries and plays once the phone is on again.
        phone.status = 2
        // The backend log is shared across tests, so failures are counted from the baseline taken
        // in before.
        val failures = { backend.logged.count { it.contains("503 50300") } }
        val before = failures()
        val events = Events()
        play(phone.padCode, tokenOf(user, phone), events)
        // Two or more 503s after the baseline show that the client retried.
        await("failed starts") { failures() - before >= 2 }
        assertEquals(0, events.played.get())
        phone.status = 1
        // Allows more than the 20 s default, since playing again depends on the client's next
        // retry after the phone comes back on.
        await("recovered", timeoutMs = 30_000) { events.played.get() == 1 }
        // The 503s were retried silently; none of them reached the listener.
        assertEquals(emptyList<Int>(), events.errors)
    }

    @Test
    fun idleTimeoutStopsTheStreamUnlessInputArrives() {
        val (user, phone) = phone()
        val events = Events()
        val client = play(phone.padCode, tokenOf(user, phone), events, recycleSeconds = 2)
        val instance = stream.instance(phone.padCode)
        await("play success") { events.played.get() == 1 && instance.connected }
        // The test relies on the idle timer running on the main looper, whose clock idleFor
        // advances without real waiting.
        val looper = shadowOf(Looper.getMainLooper())

        looper.idleFor(Duration.ofMillis(1_500))
        // With a 2 s timeout, 1.5 s have passed since play; the key restarts the count, so 1.0 s
        // later, 2.5 s after play, no timeout has fired yet.
        client.sendKeyEvent(SystemKeyStrokeEnum.HOME)
        looper.idleFor(Duration.ofMillis(1_000))
        assertEquals(emptyList<Int>(), events.errors)
        assertEquals("screen", instance.streamId)

        // 1.1 s more makes 2.1 s since the key, past the 2 s limit, so the timeout error and the
        // stream stop are now expected.
        looper.idleFor(Duration.ofMillis(1_100))
        assertEquals(listOf(10007), events.errors)
        await("stream stopped") { instance.streamId == null }
    }

    @Test
    fun disconnectWhileTheTokenIsFetchedOpensNoSocket() {
        val (user, phone) = phone()
        val token = stream.mint(user, phone)
        // Counted down when fetch is entered, so the test knows the connect is waiting on the
        // token.
        val asked = CountDownLatch(1)
        // Holds fetch suspended until the test lets it return.
        val tokenReady = CompletableDeferred<Unit>()
        val provider = object : AccessTokenProvider {
            override suspend fun fetch(context: AccessTokenRequestContext): AccessTokenValue {
                asked.countDown()
                tokenReady.await()
                return AccessTokenValue(token.token, token.expiresAtMs, backend.baseUrl)
            }
        }
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        try {
            // The socket is built directly, with its own TokenManager and scope, so no
            // ArmRtc2Client is involved.
            val ws = RtcWebSocket(TokenManager(provider, backend.baseUrl), phone.padCode, scope)
            ws.connect()
            assertTrue(asked.await(5, TimeUnit.SECONDS))
            // disconnect happens while fetch is still suspended, and only then is the token
            // released; swapping these two lines would test an ordinary connect.
            ws.disconnect()
            tokenReady.complete(Unit)
            // Gives the resumed fetch time to open a socket, if it were going to.
            Thread.sleep(500)
            assertFalse(stream.instance(phone.padCode).connected)
            assertEquals(WsState.Disconnected, ws.state.value)
        } finally {
            // Cancels whatever coroutines the socket left in the scope, even when an assertion
            // fails.
            scope.cancel()
        }
    }

    @Test
    fun stopWhileThePublishIsPreparedLeavesNothingPublishing() {
        // preparing marks that prepareOffer has been entered; offerReady holds it there until the
        // test has called stop().
        val preparing = CompletableDeferred<Unit>()
        val offerReady = CompletableDeferred<Unit>()
        // Counts calls to the session lambda passed to the controller below.
        val sessionCalls = AtomicInteger()
        // The camera pipeline needs a device, so it answers with a fixed offer once let go.
        val pipeline = object : PublishPipeline {
            override suspend fun prepareOffer(
                cameraRequested: Boolean, audioRequested: Boolean, cameraFrontRequested: Boolean?,
            ): PublishPipeline.PrepareResult {
                preparing.complete(Unit)
                offerReady.await()
                return PublishPipeline.PrepareResult("offer", VirtualPublishSourceMetadata(720, 1280, 30, 2000, 64, "H264", "opus"))
            }
            override suspend fun applyAnswer(answerSdp: String) {}
            override fun close() {}
        }
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        val controller = VirtualPublishController("pad", { "u1" },
            { _, _, _, _ -> sessionCalls.incrementAndGet(); VirtualPublishSessionResponse(answerSdp = "answer") },
            { true }, { pipeline }, scope, leaseIntervalMs = 20)
        try {
            runBlocking {
                // Launched in the Default scope rather than in runBlocking's, so start suspends in
                // prepareOffer while the test thread goes on to call stop().
                val start = scope.launch { controller.start(cameraRequested = true, audioRequested = false) }
                preparing.await()
                // stop() lands while the offer is still being prepared; the offer is released only
                // after it.
                controller.stop()
                offerReady.complete(Unit)
                start.join()
            }
            // Waits 200 ms, ten times the 20 ms lease interval, so any late work after the
            // interrupted start has a chance to run.
            Thread.sleep(200)
            assertFalse(controller.isPublishing)
            // Exactly one session call was made: the prepared offer was sent once, and nothing
            // during the wait called again.
            assertEquals(1, sessionCalls.get())
        } finally {
            scope.cancel()
        }
    }
}
