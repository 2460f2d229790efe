// Stand-in for the cloud-phone backend, the AI servers and the stream servers: an HTTP and WebSocket server on
// 127.0.0.1 (okhttp's MockWebServer) with in-memory state. The real servers command cloud phones; this one only
// answers the app's calls so that its code runs. Payments stay unpaid; sign-in codes are made here and logged.
package standin.backend

import java.net.InetAddress
import okhttp3.mockwebserver.MockWebServer

/**
 * The running stand-in. [shared] starts it once on a free port of 127.0.0.1 and points the app at it through
 * the system property `app.server` (read by `cn.elnonia.app.BuildConfig.host`). Call [shared] before the app's
 * classes read BuildConfig: in a Robolectric test, from a `@BeforeClass` method (it runs in the sandbox before
 * the Application is created). Robolectric loads these classes in its sandbox class loader, which it reuses for
 * every test of the same SDK and configuration, so there is one backend per JVM in practice.
 */
class StandInBackend private constructor() {
    private val logLines = mutableListOf<String>()

    val state = BackendState(::log)
    val router = Router(this)
    private val server = MockWebServer()

    /** e.g. "http://127.0.0.1:43210" — what `app.server` is set to. */
    val baseUrl: String

    init {
        AREAS.forEach { it.register(router) }
        server.dispatcher = router
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        baseUrl = "http://127.0.0.1:${server.port}"
        System.setProperty(PROPERTY, baseUrl)
        log("listening on $baseUrl")
        // Reading BuildConfig here pins its URL fields to this server; a value from before shows that the app's
        // classes read BuildConfig before the stand-in started.
        val serverUrl = runCatching {
            Class.forName("cn.elnonia.app.BuildConfig", true, javaClass.classLoader).getField("SERVER_URL").get(null) as String?
        }.getOrNull()
        if (serverUrl != null && !serverUrl.startsWith(baseUrl)) {
            log("WARNING: BuildConfig was read before the stand-in started; the app talks to $serverUrl")
        }
        CoreRoutes.publishOperatorData(this)
    }

    /** Logs to standard output and keeps the line for [log]. */
    fun log(line: String) {
        synchronized(logLines) { logLines += line }
        println("[stand-in] $line")
    }

    /** Everything logged so far (requests, SMS codes, orders). */
    val logged: List<String> get() = synchronized(logLines) { logLines.toList() }

    companion object {
        /** The one setting that points every server the app talks to at this machine. */
        const val PROPERTY = "app.server"

        /**
         * The areas of the backend; each file adds its routes with one line here.
         */
        private val AREAS: List<Routes> = listOf(
            CoreRoutes,
            HomeRoutes,
            PayRoutes,
            MineRoutes,
            StreamRoutes,
            AiRoutes,
            WorkshopRoutes,
        )

        @Volatile
        private var instance: StandInBackend? = null

        /** The backend of this JVM, started on first use. */
        @JvmStatic
        fun shared(): StandInBackend = instance ?: synchronized(this) { instance ?: StandInBackend().also { instance = it } }
    }
}
