/*
 * Reads an APK archive's label and icon through PackageManager and writes the icon as a PNG under
 * the app's files directory. saveApkIcon drives the chain: loadLabelAndIcon parses the archive,
 * drawableToBitmap turns the icon into a bitmap, and saveBitmap compresses that bitmap into the
 * target file. Any failure along the way ends in a null result, with a log line for the save step.
 */
package com.galnolix.sdk.util

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.belbelio.armcloudsdk.config.SdkConfig
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ApkUtil {
    private const val TAG = "ApkUtil"
    /**
     * @return pair.first 应用名，pair.second 应用图标保存路径
     */
    fun saveApkIcon(context: Context, apkFilePath: String): Pair<String, String>? {
        try {
            // A null here means the archive could not be parsed or carried no application info, so
            // nothing is written.
            val pair = loadLabelAndIcon(context, apkFilePath) ?: return null
            val drawable = pair.second
            val directory =
                File(context.filesDir.absolutePath + SdkConfig.Paths.iconDir)
            if (!directory.exists()) {
                directory.mkdirs()
            }
            // The file name comes from the current time in milliseconds, so each call normally
            // gets a new file; two calls in the same millisecond share a name, and the later write
            // replaces the earlier one.
            val file = File(directory.absolutePath + File.separator + System.currentTimeMillis() + ".png")
            if (!file.exists()) {
                file.createNewFile()
            }
            return if (saveDrawable(drawable, file)) {
                Pair(pair.first, file.absolutePath)
            } else {
                SdkLog.w(TAG, "图片保存失败")
                null
            }
        } catch (e: Throwable) {
            SdkLog.e(TAG, "图片保存失败 error: ${e.message}")
        }
        return null
    }


    private fun saveDrawable(drawable: Drawable?, file: File?): Boolean {
        return if (drawable != null && file != null) {
            val bitmap = drawableToBitmap(drawable)
            return saveBitmap(bitmap, file)
        } else {
            false
        }
    }

    private fun saveBitmap(bm: Bitmap?, file: File?): Boolean {
        return if (bm != null && file != null) {
            try {
                val out = FileOutputStream(file)
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bm.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
                out.close()
                true
            } catch (e: IOException) {
                e.printStackTrace()
                false
            }
        } else false

    }


    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        // The drawable's own bitmap is returned as is, with no copy.
        if (drawable is BitmapDrawable) return drawable.bitmap

        // A drawable with no intrinsic size reports -1, and createBitmap throws for non-positive
        // sizes; saveApkIcon catches that and returns null.
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth, drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    private fun loadLabelAndIcon(context: Context, apkFilePath: String): Pair<String, Drawable>? {
        val pm = context.packageManager
        val packageInfo = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES)
        if (packageInfo != null) {
            val ai = packageInfo.applicationInfo ?: return null
            // An archive that is not installed has no resource paths set, so both are pointed at
            // the file so that loadLabel and loadIcon can read its resources.
            ai.sourceDir = apkFilePath
            ai.publicSourceDir = apkFilePath
            return Pair(ai.loadLabel(pm).toString(), ai.loadIcon(pm))
        }
        return null
    }

    fun isApkPath(path: String): Boolean {
        // The check is case-sensitive, so "app.APK" returns false.
        return path.endsWith(".apk")
    }

}
