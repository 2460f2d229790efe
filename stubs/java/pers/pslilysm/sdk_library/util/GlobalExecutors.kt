// Stand-in for sdk_library's GlobalExecutors (pers.pslilysm.sdk_library.util): a shared executor for IO work.
package pers.pslilysm.sdk_library.util

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicInteger

object GlobalExecutors {
    private val count = AtomicInteger()
    private val io: ScheduledExecutorService by lazy {
        Executors.newScheduledThreadPool(4) { r ->
            Thread(r, "global-io-${count.incrementAndGet()}").apply { isDaemon = true }
        }
    }

    @JvmStatic
    fun io(): ScheduledExecutorService = io
}
