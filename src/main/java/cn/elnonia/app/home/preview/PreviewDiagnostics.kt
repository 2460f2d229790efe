/*
 * Gathers counters for the preview pipeline and writes them to the xlog log under one tag. Callers
 * report each request/image cycle, each created image and each failure reason, and call sample
 * repeatedly. sample logs a line whenever the visible count changes. At most once per 15 seconds
 * it also logs a summary with averages, heap use and thread count, then resets the per-window
 * figures. imagesCreated, imagesReleased and inFlight are never reset here, so they stay running
 * totals that event also prints.
 */
package cn.elnonia.app.home.preview

import android.os.Debug
import android.os.SystemClock

import com.tencent.mars.xlog.Log

internal class PreviewDiagnostics {
  companion object {
    private const val TAG = "PreviewDiagnostics"
  }

  var imagesCreated = 0L
  var imagesReleased = 0L
  var inFlight = 0

  /**
   * A linked map keeps reasons in first-seen order in the summary; it is emptied after each
   * summary.
   */
  private val failureReasons = linkedMapOf<String, Long>()

  private var imageSize = "none"
  private var lastVisible = -1
  /**
   * Starts at 0, so the first sample call passes the time gate and logs a summary at once.
   */
  private var nextSampleAt = 0L

  private var cycles = 0L
  private var failures = 0L
  private var totalRequestMs = 0L
  private var totalImageMs = 0L
  private var maxCycleMs = 0L

  fun failure(reason: String) {
    // A reason not seen yet in this window starts at 1.
    failureReasons[reason] = (failureReasons[reason] ?: 0L) + 1
  }

  fun event(name: String) {
    Log.i(
      TAG,
      "event=" + name
          + " version=0.3.17"
          + " inFlight=" + inFlight
          + " created=" + imagesCreated
          + " released=" + imagesReleased
    )
  }

  fun cycle(requestMs: Long, imageMs: Long, succeeded: Boolean) {
    cycles += 1
    if (!succeeded) failures += 1
    totalRequestMs += requestMs
    totalImageMs += imageMs
    // Tracks the slowest single cycle by combined time, e.g. request 120 plus image 80 gives 200.
    maxCycleMs = maxOf(maxCycleMs, requestMs + imageMs)
  }

  fun image(width: Int, height: Int, allocationBytes: Int) {
    imagesCreated += 1
    imageSize = width.toString() + "x" + height + ":" + allocationBytes
  }

  fun sample(visible: Int, active: Int, held: Int) {
    val now = SystemClock.elapsedRealtime()
    // lastVisible starts at -1, so the first call logs unless visible is itself -1.
    if (visible != lastVisible) {
      Log.i(TAG, "visible=" + visible + " active=" + active + " held=" + held)
      lastVisible = visible
    }
    // Later calls within 15 seconds log only visibility changes.
    if (now < nextSampleAt) return
    nextSampleAt = now + 15_000
    val runtime = Runtime.getRuntime()
    // Avoids dividing by zero when no cycles ran in the window, e.g. 900 ms over 3 cycles averages
    // 300, and 0 over 0 cycles prints 0.
    val deviceCount = cycles.coerceAtLeast(1)
    Log.i(TAG, "failureReasons=" + failureReasons)
    Log.i(
      TAG,
      "sample visible=" + visible
          + " active=" + active
          + " inFlight=" + inFlight
          + " held=" + held
          + " cycles=" + cycles
          + " failures=" + failures
          + " requestAvgMs=" + (totalRequestMs / deviceCount)
          + " imageAvgMs=" + (totalImageMs / deviceCount)
          + " maxCycleMs=" + maxCycleMs
          + " image=" + imageSize
          + " created=" + imagesCreated
          + " released=" + imagesReleased
          + " javaUsed=" + (runtime.totalMemory() - runtime.freeMemory())
          + " javaMax=" + runtime.maxMemory()
          + " nativeUsed=" + Debug.getNativeHeapAllocatedSize()
          + " threads=" + Thread.getAllStackTraces().size
    )
    // Only window figures reset here, so each summary covers the time since the previous one.
    cycles = 0
    failures = 0
    totalRequestMs = 0
    totalImageMs = 0
    maxCycleMs = 0
    failureReasons.clear()
  }
}
