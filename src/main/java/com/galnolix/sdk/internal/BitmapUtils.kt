package com.galnolix.sdk.internal

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import java.io.ByteArrayOutputStream

object BitmapUtils {
    /**
     * A bitmap of one NV21 frame; [sampleSize] is BitmapFactory's inSampleSize (1 = full size).
     * Null when the bytes do not hold a frame of this size.
     */
    fun toBitmap(nv21: ByteArray, width: Int, height: Int, sampleSize: Int): Bitmap? {
        if (width <= 0 || height <= 0 || nv21.size < width * height * 3 / 2) return null
        val jpeg = ByteArrayOutputStream()
        if (!YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(Rect(0, 0, width, height), 90, jpeg)) return null
        val bytes = jpeg.toByteArray()
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sampleSize.coerceAtLeast(1) })
    }
}
