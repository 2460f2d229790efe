/*
 * Downloads a picture with Glide on the IO dispatcher and writes it to a new MediaStore image
 * entry. It then reports the result by toast once back on the caller's dispatcher.
 */
package com.galtator.pro.view.util

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

import cn.elnonia.app.R

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.tencent.mars.xlog.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves pictures from the net into the phone's gallery.
 */
object ImageSaver {
    private const val TAG = "ImageSaver"

    /**
     * Downloads url and stores it as a JPEG/PNG in Pictures; returns its content URI, or null on
     * failure. With showToast the user is told how it went.
     */
    suspend fun saveImageToGallery(
        context: Context,
        url: String?,
        activity: Activity,
        showToast: Boolean = true
    ): Uri? {
        // A null or blank URL returns null before any toast.
        if (url.isNullOrBlank()) return null
        val uri = withContext(Dispatchers.IO) {
            runCatching {
                // Blocks this IO thread until Glide has the file; any failure here or below is
                // logged and turns into a null result.
                val file = Glide.with(activity).asFile().load(url).submit().get()
                // The first two bytes pick the format: 0xFF followed by 0xD8 gives jpg and
                // image/jpeg, anything else png.
                val isJpeg = file.inputStream().use { it.read() == 0xFF && it.read() == 0xD8 }
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_${System.currentTimeMillis()}.${if (isJpeg) "jpg" else "png"}")
                    put(MediaStore.Images.Media.MIME_TYPE, if (isJpeg) "image/jpeg" else "image/png")
                }
                val resolver = context.contentResolver
                val target = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    ?: return@runCatching null
                resolver.openOutputStream(target)?.use { out -> file.inputStream().use { it.copyTo(out) } }
                target
            }.onFailure { Log.e(TAG, "saveImageToGallery failed: $it") }.getOrNull()
        }
        if (showToast) ToastUtils.showShort(if (uri != null) R.string.save_success else R.string.save_failed)
        return uri
    }
}
