/*
 * Keeps live screenshot previews refreshing for the device rows currently on screen in a home
 * RecyclerView, driven by the owner's lifecycle. onResume starts a polling coroutine that runs
 * every 100 ms: it rechecks the settings, finds the visible eligible rows, and starts one refresh
 * coroutine per visible device. Each refresh loop fetches a screenshot URL, loads it through Glide
 * into a CustomTarget, and shows it only if the row is still visible. The devices, targets and
 * displayedBitmaps maps tie each view to its running job and its Glide target, and releaseImage
 * undoes both. A small LRU cache of frames under 60 seconds old lets rebound rows show a picture
 * at once, and devices answered with fallback or unapplied custom params go into legacyDevices and
 * are skipped from then on.
 */
package cn.elnonia.app.home.preview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.util.LruCache

import androidx.core.content.edit
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import cn.elnonia.app.R
import cn.elnonia.app.adapter.HomeCVMAdapter
import cn.elnonia.app.service.ScreenshotUrl
import cn.elnonia.app.service.ScreenshotUrlRequest
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.widget.CvmScreenshotView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CloudVM
import com.galtator.user.UserManager

import java.util.IdentityHashMap
import java.util.concurrent.CancellationException

import kotlin.coroutines.resume

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Construction alone registers the observer in init, so the controller starts polling on the next
 * resume and unhooks itself from the adapter in onDestroy.
 */
class VisiblePreviewController(
    private val activity: FragmentActivity,
    private val owner: LifecycleOwner,
    private val recycler: RecyclerView,
    private val adapter: HomeCVMAdapter,
) : DefaultLifecycleObserver {
    private val preferences = activity.getSharedPreferences("list_live_preview", Context.MODE_PRIVATE)
    private val diagnostics = PreviewDiagnostics()
    /**
     * One entry per visible pad code; invisibleSince is 0 while the row is seen, otherwise the
     * elapsedRealtime at which it was first found missing.
     */
    private data class DeviceRefresh(val image: CvmScreenshotView, val equipmentId: Int, val job: Job, var invisibleSince: Long = 0L)
    private val devices = linkedMapOf<String, DeviceRefresh>()
    /**
     * Pad codes excluded from realtime previews; cleared only when the user id changes.
     */
    private val legacyDevices = linkedSetOf<String>()
    private var polling: Job? = null
    /**
     * Identity maps because they are keyed by view instance; targets holds the Glide target whose
     * bitmap the view shows, so it must be cleared when replaced or released.
     */
    private val targets = IdentityHashMap<CvmScreenshotView, CustomTarget<Bitmap>>()
    private val displayedBitmaps = IdentityHashMap<CvmScreenshotView, Bitmap>()
    private data class CachedFrame(val bitmap: Bitmap, val customParamsApplied: Boolean, val savedAt: Long)
    /**
     * Budget is 8 MiB by allocationByteCount, and loadScreenshot only stores frames of at most 2
     * MiB, so at least four frames fit.
     */
    private val frames = object : LruCache<String, CachedFrame>(8 * 1024 * 1024) {
        override fun sizeOf(key: String, value: CachedFrame) = value.bitmap.allocationByteCount
    }
    private data class Settings(val quality: PreviewQuality.ImageQuality, val rotation: Int, val userId: String?)
    /**
     * Compared against a fresh settings() on each poll tick; any difference releases every running
     * device.
     */
    private var activeSettings = settings()

    /**
     * An explicit "enabled" flag wins; otherwise the old "quality" key enables unless it is "OFF";
     * with neither stored, previews are on.
     */
    private val enabled get() = preferences.getBoolean("enabled", preferences.getString("quality", null)?.let { it != "OFF" } ?: true)
    /**
     * Example: user "42", equipment 7, pad code "AB" gives "42:7:AB"; a null user gives
     * "null:7:AB".
     */
    private fun frameKey(device: CloudVM, userId: String?): String = "$userId:${device.equipmentId}:${device.padCode}"

    init {
        adapter.supportsRealtimeScreenshot = { device -> device.padCode !in legacyDevices }
        adapter.restorePreviewFrame = { device, image ->
            val userId = settings().userId
            if (enabled && userId != null && device.padCode !in legacyDevices && device.isCanUse && device.isGalnoLix && !image.hasScreenshot()) {
                frames[frameKey(device, userId)]?.takeIf { SystemClock.elapsedRealtime() - it.savedAt < 60_000L }?.let {
                    image.setSignedScreenshotBitmap(it.bitmap, it.customParamsApplied)
                }
            }
        }
        owner.lifecycle.addObserver(this)
    }

    /**
     * Read fresh on every call so preference or user changes are noticed by the poll loop within
     * one tick.
     */
    private fun settings(): Settings {
        val quality = PreviewQuality.resolveQuality(preferences.getString("screenshot_quality", null))
        val rotation = PreviewQuality.resolveRotation(preferences.getInt("screenshot_rotation", 0))
        return Settings(quality, rotation, UserManager.getUserInfo()?.userId?.toString())
    }

    fun updateEnabled(value: Boolean) {
        // Dropping the old "quality" key leaves the explicit flag in charge; the running poll loop
        // picks it up through the enabled getter.
        preferences.edit { putBoolean("enabled", value).remove("quality") }
        diagnostics.event("enabled:$value")
    }


    override fun onResume(owner: LifecycleOwner) {
        // Cancels any earlier polling first, so a repeated resume never leaves two loops running.
        pause()
        diagnostics.event("resume")
        polling = owner.lifecycleScope.launch {
            while (isActive) {
                settings().also {
                    if (it != activeSettings) {
                        // immediate becomes preserveFrame for releaseImage: the last frame is kept
                        // only when previews stay on for the same user, so a user switch blanks
                        // the views instead.
                        val immediate = enabled && activeSettings.userId == it.userId
                        if (activeSettings.userId != it.userId) {
                            frames.evictAll()
                            legacyDevices.clear()
                        }
                        activeSettings = it
                        devices.values.forEach { refresh ->
                            refresh.job.cancel()
                            releaseImage(refresh.image, immediate)
                        }
                        devices.clear()
                    }
                }
                val visible = if (enabled) findVisibleDevices() else emptyMap()
                val currentDevices = adapter.data.filterIsInstance<CloudVM>().filter { it.isCanUse }
                val currentKeys = currentDevices.map { frameKey(it, activeSettings.userId) }.toSet()
                val now = SystemClock.elapsedRealtime()
                // Keeps only frames for devices still usable in the adapter and saved within the
                // last 60 seconds.
                frames.snapshot().filterNot { it.key in currentKeys && now - it.value.savedAt < 60_000L }.keys.forEach(frames::remove)
                // Iterates over a copy of the keys because entries are removed inside the loop.
                for (key in devices.keys.toList()) {
                    val refresh = devices[key] ?: continue
                    val current = visible[key]
                    // Short grace period before releasing an image that just left the screen
                    if (current == null && enabled && refresh.image.tag == refresh.equipmentId) {
                        val time = SystemClock.elapsedRealtime()
                        if (refresh.invisibleSince == 0L) refresh.invisibleSince = time
                        if (time - refresh.invisibleSince < 500L) continue
                    } else refresh.invisibleSince = 0L
                    // Releases when the row is gone, or its view or equipment changed; the frame
                    // is preserved only when it just scrolled off and the view still carries this
                    // equipment's tag.
                    if (current == null || current.second != refresh.image || current.first.equipmentId != refresh.equipmentId) {
                        refresh.job.cancel()
                        releaseImage(refresh.image, current == null && refresh.image.tag == refresh.equipmentId)
                        devices.remove(key)
                    }
                }
                for ((code, device) in visible) if (code !in devices) {
                    val frame = frames[frameKey(device.first, activeSettings.userId)]
                    // Seeds a freshly visible view from a cached frame before the first realtime
                    // fetch finishes.
                    if (!device.second.hasScreenshot() && frame != null && SystemClock.elapsedRealtime() - frame.savedAt < 60_000L) {
                        device.second.setSignedScreenshotBitmap(frame.bitmap, frame.customParamsApplied)
                    }
                    // Launched in the polling scope, so these jobs are children of polling and
                    // cancelling it in pause stops them too.
                    devices[code] = DeviceRefresh(device.second, device.first.equipmentId, launch {
                        // Settings are captured per job; the check before display skips a result
                        // fetched under settings that have since changed.
                        val settings = activeSettings
                        while (isActive) {
                            val started = SystemClock.elapsedRealtime()
                            diagnostics.inFlight++
                            var success = false
                            var apiTime = 0L
                            var displayTime = 0L
                            try {
                                // A null URL (no user, business error, legacy response or unusable
                                // link) just ends this cycle, and the loop retries after the
                                // interval.
                                screenshotUrl(device.first, settings).also {
                                    apiTime = SystemClock.elapsedRealtime() - started
                                }?.let {
                                    if (settings == settings() && stillVisible(code, device)) {
                                        val displayStarted = SystemClock.elapsedRealtime()
                                        success = loadScreenshot(code, device, it, settings)
                                        displayTime = SystemClock.elapsedRealtime() - displayStarted
                                    }
                                }
                            } catch (exception: CancellationException) {
                                throw exception
                            } catch (exception: Exception) {
                                diagnostics.failure(exception.javaClass.simpleName)
                                Log.w(TAG, "preview failed equipmentId=${device.first.equipmentId} type=${exception.javaClass.simpleName}")
                            } finally {
                                diagnostics.inFlight--
                                diagnostics.cycle(apiTime, displayTime, success)
                            }
                            val interval = PreviewQuality.resolveInterval(
                                preferences.getLong("refresh_interval_ms", 5000L),
                            )
                            // Subtracts the cycle's own duration so cycles start about one
                            // interval apart, e.g. interval 5000 and a 1200 ms cycle wait 3800 ms;
                            // never less than 50 ms.
                            delay((interval - (SystemClock.elapsedRealtime() - started)).coerceAtLeast(50L))
                        }
                    })
                }
                diagnostics.sample(visible.size, devices.size, targets.size)
                delay(100L)
            }
        }
    }

    override fun onPause(owner: LifecycleOwner) = pause()

    /**
     * Releases without preserving frames, so views still showing our bitmap are blanked.
     */
    fun pause() {
        diagnostics.event("pause")
        polling?.cancel()
        polling = null
        devices.values.forEach { it.job.cancel() }
        devices.clear()
        // Copies the keys because releaseImage removes from targets.
        targets.keys.toList().forEach { releaseImage(it) }
    }

    /**
     * Cached frames are dropped and both adapter hooks nulled, so the adapter stops calling into
     * this controller.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        diagnostics.event("destroy")
        pause()
        frames.evictAll()
        adapter.restorePreviewFrame = null
        adapter.supportsRealtimeScreenshot = null
        owner.lifecycle.removeObserver(this)
    }

    /**
     * Maps pad code to device and screenshot view for attached rows whose device is usable,
     * isGalnoLix, status 1, non-blank and not legacy, and whose view has a non-empty global
     * visible rect.
     */
    private fun findVisibleDevices(): Map<String, Pair<CloudVM, CvmScreenshotView>> {
        // Nothing counts as visible while the list is hidden or not laid out.
        if (!recycler.isShown || recycler.width == 0 || recycler.height == 0) return emptyMap()
        val result = linkedMapOf<String, Pair<CloudVM, CvmScreenshotView>>()
        repeat(recycler.childCount) { index ->
            val itemView = recycler.getChildAt(index)
            // getOrNull covers adapter positions that are -1 or past the data, skipping such rows.
            val device = adapter.data.getOrNull(recycler.getChildAdapterPosition(itemView)) as? CloudVM
            val code = device?.takeIf { it.isGalnoLix && it.status == 1 && it.isCanUse }?.padCode
                ?.takeIf { it.isNotBlank() && it !in legacyDevices } ?: return@repeat
            val image = itemView.findViewById<CvmScreenshotView>(R.id.iv_item_home_cvm_screenshot) ?: return@repeat
            val visibleRect = Rect()
            if (image.isShown && image.getGlobalVisibleRect(visibleRect) && !visibleRect.isEmpty) result[code] = device to image
        }
        return result
    }

    private fun stillVisible(code: String, target: Pair<CloudVM, CvmScreenshotView>): Boolean {
        // Rescans each time, so a scroll or rebind since the request started is detected; same
        // view and equipment id are both required.
        val current = findVisibleDevices()[code] ?: return false
        return enabled && current.second == target.second && current.first.equipmentId == target.first.equipmentId
    }

    private suspend fun screenshotUrl(device: CloudVM, requestedSettings: Settings): ScreenshotUrl? {
        requestedSettings.userId ?: return null
        val result = httpCall2(false) {
            getScreenshotUrl(ScreenshotUrlRequest(
                device.equipmentId,
                requestedSettings.quality.fullQuality,
                requestedSettings.quality.scale,
                requestedSettings.rotation,
            ))
        }
        // A business error drops the cached frame so an outdated picture is not restored.
        if (!result.isOk()) {
            frames.remove(frameKey(device, requestedSettings.userId))
            diagnostics.event("screenshot_response equipment=${device.equipmentId} code=${result.code}")
            diagnostics.failure("screenshot_business_${result.code}")
            return null
        }
        val data = result.data
        // Marks the device legacy, drops its frame and rebinds its row; the next
        // findVisibleDevices excludes it, so the poll loop releases its job.
        if (data != null && (data.fallback || !data.customParamsApplied)) {
            device.padCode?.let { legacyDevices.add(it) }
            frames.remove(frameKey(device, requestedSettings.userId))
            adapter.data.indexOfFirst { (it as? CloudVM)?.equipmentId == device.equipmentId }
                .takeIf { it >= 0 }?.let(adapter::notifyItemChanged)
            diagnostics.event("screenshot_legacy equipment=${device.equipmentId}")
            return null
        }
        diagnostics.event(
            "screenshot_response equipment=${device.equipmentId} scale=${requestedSettings.quality.scale} quality=${requestedSettings.quality.fullQuality} " +
                "rotate=${requestedSettings.rotation} applied=${data?.customParamsApplied} fallback=${data?.fallback} " +
                "effectiveScale=${data?.effectiveParams?.get("scale")} effectiveQuality=${data?.effectiveParams?.get("fullQuality")}",
        )
        // The URL is checked against the current time in epoch seconds; a null usableUrl yields
        // null.
        return data?.takeIf { it.usableUrl(System.currentTimeMillis() / 1000) != null }
    }

    private suspend fun loadScreenshot(
        code: String,
        target: Pair<CloudVM, CvmScreenshotView>,
        screenshot: ScreenshotUrl,
        requestedSettings: Settings,
    ): Boolean = suspendCancellableCoroutine { continuation ->
        val view = target.second
        val manager = Glide.with(activity)
        // Requests the view's size, at least 1 px each way so a view not yet laid out still gives
        // a valid size.
        val custom = object : CustomTarget<Bitmap>(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1)) {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // A late or stale bitmap is discarded by clearing this target, posted so it runs
                // after the callback returns.
                if (!continuation.isActive || requestedSettings != settings() || !stillVisible(code, target)) {
                    view.post { manager.clear(this) }
                } else {
                    // The view's previous target is cleared only after the new bitmap is set, so
                    // the old one is not released while still on screen.
                    val previous = targets.put(view, this)
                    view.setSignedScreenshotBitmap(resource, screenshot.customParamsApplied)
                    displayedBitmaps[view] = resource
                    val key = frameKey(target.first, requestedSettings.userId)
                    // Removed first so a frame that is too large or fails to copy leaves no older
                    // frame behind.
                    frames.remove(key)
                    // Cached as a detached copy because the original stays tied to the Glide
                    // target and is released when that target is cleared.
                    if (resource.allocationByteCount <= 2 * 1024 * 1024) {
                        resource.copy(Bitmap.Config.ARGB_8888, false)?.let { frame ->
                            frames.put(key, CachedFrame(frame, screenshot.customParamsApplied, SystemClock.elapsedRealtime()))
                        }
                    }
                    diagnostics.event("screenshot_display source=realtime equipment=${target.first.equipmentId} width=${resource.width} height=${resource.height} allocationBytes=${resource.allocationByteCount}")
                    diagnostics.image(resource.width, resource.height, resource.allocationByteCount)
                    previous?.let {
                        diagnostics.imagesReleased += 1
                        view.post { manager.clear(it) }
                    }
                }
                // Success is reported as whether the row is still visible after the display step.
                if (continuation.isActive) continuation.resume(stillVisible(code, target))
            }
            override fun onLoadFailed(errorDrawable: Drawable?) {
                diagnostics.failure("image_download_or_decode")
                view.post { manager.clear(this) }
                if (continuation.isActive) continuation.resume(false)
            }
            override fun onLoadCleared(placeholder: Drawable?) = Unit
        }
        // On cancellation the target is cleared so Glide drops the request.
        continuation.invokeOnCancellation { view.post { manager.clear(custom) } }
        // Memory and disk caches are skipped because each URL is a one-off frame.
        manager.asBitmap().load(screenshot.url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(custom)
    }

    private fun releaseImage(image: CvmScreenshotView, preserveFrame: Boolean = false) {
        // A view with no tracked target is left untouched.
        val target = targets.remove(image) ?: return
        diagnostics.imagesReleased += 1
        val displayed = displayedBitmaps.remove(image)
        // Only touches the view if it still shows the bitmap this controller set; otherwise the
        // adapter has already replaced it.
        if ((image.drawable as? BitmapDrawable)?.bitmap === displayed && displayed != null) {
            if (preserveFrame) {
                // Keep a detached, size-limited copy so the view still shows the last frame
                val cachedBytes = 2 * 1024 * 1024
                // Square root because bytes grow with width times height: a 4 MiB 1080x1920 frame
                // scales by about 0.707 to 763x1357, near 2 MiB; smaller frames are copied at full
                // size.
                val scale = kotlin.math.min(1.0, kotlin.math.sqrt(cachedBytes.toDouble() / displayed.allocationByteCount))
                image.setImageBitmap(if (scale < 1.0) Bitmap.createScaledBitmap(
                    displayed,
                    (displayed.width * scale).toInt().coerceAtLeast(1),
                    (displayed.height * scale).toInt().coerceAtLeast(1),
                    true,
                ) else displayed.copy(Bitmap.Config.ARGB_8888, false))
            } else {
                image.setImageBitmap(null)
            }
        }
        // Cleared last, after the copy has read the bitmap.
        Glide.with(activity).clear(target)
    }

    private companion object { const val TAG = "ScreenshotPreview" }
}
