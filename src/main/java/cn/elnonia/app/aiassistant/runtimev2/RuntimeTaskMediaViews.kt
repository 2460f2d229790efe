/*
 * Shows task screenshots as expandable items inside caller-supplied LinearLayouts, with one entry
 * per session, run and media id. A render pass calls beginRender, then add for each visible item,
 * then endRender, which drops entries that no add call reattached. Loading fetches bytes on the IO
 * dispatcher, checks the JPEG header against the expected size, decodes the image, and keeps the
 * result only if generation, owner and expiry still allow it. clear bumps generation, so loads
 * still in flight discard their result.
 */
package cn.elnonia.app.aiassistant.runtimev2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Views, jobs and bitmaps are all touched from coroutines in scope, and nothing here synchronizes
 * them, so scope is expected to run on the UI thread.
 */
class RuntimeTaskMediaViews(
    private val context: Context,
    private val scope: CoroutineScope,
    val owner: RuntimeTaskOwner
) {
    /**
     * One screenshot shown in one or more holders. loading and failed choose the button label, and
     * expiry hides the image once expiresMs has passed.
     */
    data class Entry(
        val session: String,
        val run: String,
        val media: RuntimeTaskMediaRef,
        var bitmap: Bitmap? = null,
        var loading: Boolean = false,
        var failed: Boolean = false,
        var job: Job? = null,
        var expiry: Job? = null,
        val holders: MutableList<LinearLayout> = ArrayList()
    )
    private val styling = RuntimeAssistantStyle(context)
    /**
     * Each load captures this value; a mismatch after the download means clear ran in between.
     */
    private var generation = 0L
    /**
     * Insertion order decides which decoded bitmaps are released first when a new one loads.
     */
    private val entries = LinkedHashMap<String, Entry>()
    private fun dp(value: Int) = (value * context.resources.displayMetrics.density).toInt()
    /**
     * Detaches images so bitmaps can be recycled later without a view still drawing them; entries
     * and their bitmaps survive into the next pass.
     */
    fun beginRender() {
        entries.values.forEach { entry ->
            entry.holders.forEach { holder ->
                for (index in 0 until holder.childCount) (holder.getChildAt(index) as? ImageView)?.setImageDrawable(null)
            }
            entry.holders.clear()
        }
    }
    /**
     * Entries not re-added since beginRender lose their jobs and bitmaps.
     */
    fun endRender() {
        entries.filterValues { it.holders.isEmpty() }.keys.toList().forEach { key ->
            entries.remove(key)?.let {
                it.job?.cancel()
                it.expiry?.cancel()
                it.bitmap?.recycle()
            }
        }
    }
    fun clear() {
        // Makes pending loads skip their final render and failure flag, because their entries are
        // gone.
        generation++
        entries.values.forEach {
            it.job?.cancel()
            it.expiry?.cancel()
            it.holders.forEach(LinearLayout::removeAllViews)
            it.bitmap?.recycle()
            it.bitmap = null
            it.holders.clear()
        }
        entries.clear()
    }
    fun add(parent: LinearLayout, session: String, run: String, media: RuntimeTaskMediaRef) {
        // For example, session s1, run r2 and media m3 give the key s1:r2:m3.
        val key = "$session:$run:${media.mediaId}"
        entries[key]?.let { existing ->
            if (existing.media != media) {
                existing.job?.cancel()
                existing.expiry?.cancel()
                existing.holders.forEach(LinearLayout::removeAllViews)
                existing.bitmap?.recycle()
                entries.remove(key)
            }
        }
        val entry = entries.getOrPut(key) { Entry(session, run, media) }
        val holder = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setPadding(0, dp(8), 0, dp(8)) }
        // One entry can feed several holders, and render redraws every holder.
        parent.addView(holder); entry.holders += holder; render(entry)
        // Scheduled once per entry. If the owner is no longer current when it fires, nothing is
        // cleared.
        if (entry.expiry == null) entry.expiry = scope.launch { delay((media.expiresMs - System.currentTimeMillis()).coerceAtLeast(0)); if (owner.current()) {
            entry.job?.cancel(); entry.bitmap?.let { entry.holders.forEach(LinearLayout::removeAllViews); it.recycle() }; entry.bitmap = null; entry.loading = false; render(entry)
        } }
    }
    private fun render(entry: Entry) {
        // Compared at each render, so an item that expires between renders shows the expired text
        // the next time it is drawn.
        val expired = entry.media.expiresMs <= System.currentTimeMillis()
        entry.holders.forEach { holder ->
            holder.removeAllViews()
            TextView(context).apply { text = entry.media.label; textSize = 13f; setTextColor(styling.muted); setPadding(0, dp(4), 0, dp(4)) }.also(holder::addView)
            entry.bitmap?.takeIf { !expired && !it.isRecycled }?.let {
                ImageView(context).apply { setImageBitmap(it); contentDescription = entry.media.label; adjustViewBounds = true; maxHeight = dp(160); scaleType = ImageView.ScaleType.FIT_CENTER }.also { image -> holder.addView(image, LinearLayout.LayoutParams(-1, -2)) }
            }
            if (expired) TextView(context).apply { text = "截图已过期"; textSize = 13f; setTextColor(styling.muted) }.also(holder::addView) else {
                // loading wins over a shown bitmap, which wins over failed; otherwise the label
                // invites a first load.
                val label = when { entry.loading -> "正在读取截图…"; entry.bitmap != null -> "收起截图"; entry.failed -> "重新读取截图"; else -> "查看截图" }
                styling.button(label) {
                    // Tapping while a bitmap is shown collapses it and frees the memory; any other
                    // tap starts a load.
                    if (entry.bitmap != null) { entry.holders.forEach(LinearLayout::removeAllViews); entry.bitmap?.recycle(); entry.bitmap = null; render(entry) } else load(entry)
                }.apply { isEnabled = !entry.loading; layoutParams = LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(8) } }.also(holder::addView)
            }
            if (entry.failed && !expired) TextView(context).apply { text = "图片暂不可用，可重试。任务状态和终止 AI 不受影响。"; textSize = 12f; setTextColor(styling.muted) }.also(holder::addView)
        }
    }
    private fun load(entry: Entry) {
        // Repeated taps during a load, a stale owner or expired media start nothing.
        if (entry.loading || !owner.current() || entry.media.expiresMs <= System.currentTimeMillis()) return
        // The local copy shadows the field and is compared against it after the download.
        val generation = generation; entry.loading = true; entry.failed = false; render(entry)
        entry.job = scope.launch {
            var payload: Bitmap? = null
            // Cancellation is rethrown rather than marked as failure; in all cases finally
            // recycles a bitmap that was not handed over.
            try {
                withContext(Dispatchers.IO) {
                    val body = owner.api.taskMedia(entry.session, entry.run, entry.media)
                    try {
                        val bytes = body.bytes
                        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
                        // protocol receives whether the header is JPEG and matches the width and
                        // height the media promised.
                        protocol(bounds.outMimeType == "image/jpeg" && bounds.outWidth == entry.media.width && bounds.outHeight == entry.media.height)
                        payload = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.ARGB_8888 }) ?: throw RuntimeProtocolException()
                    } finally {
                        // Wipe the downloaded image bytes whether or not decoding succeeded
                        body.bytes.fill(0)
                    }
                }
                // Decoded after the state changed, the bitmap is dropped without a render.
                if (generation != this@RuntimeTaskMediaViews.generation || !owner.current() || entry.media.expiresMs <= System.currentTimeMillis()) { payload?.recycle(); payload = null; return@launch }
                // Release the oldest other decoded screenshots so only a few stay in memory
                entries.values.filter { it !== entry && it.bitmap != null }.take((entries.values.count { it.bitmap != null } - 3).coerceAtLeast(0)).forEach { old -> old.holders.forEach(LinearLayout::removeAllViews); old.bitmap?.recycle(); old.bitmap = null; render(old) }
                // With five entries holding bitmaps and none on this one, the first two in
                // insertion order were released above. Nulling payload keeps finally from
                // recycling the bitmap just stored.
                entry.bitmap = payload; payload = null
            } catch (error: CancellationException) { throw error } catch (_: Exception) { if (generation == this@RuntimeTaskMediaViews.generation) entry.failed = true } finally { payload?.recycle(); if (generation == this@RuntimeTaskMediaViews.generation) { entry.loading = false; render(entry) } }
        }
    }
}
