/*
 * Decodes one saved frame image, runs the overlay's OCR engine on it, and writes the result as
 * UTF-8 JSON named after the frame index; exceptions are caught and logged rather than rethrown.
 */
package cn.elnonia.app.workshop.recording

import android.graphics.BitmapFactory
import android.util.Log

import com.google.gson.Gson

import java.io.File

import kotlin.io.writeText
import kotlin.text.Charsets

internal suspend fun recognizeFrameOcr(
    frameFile: File,
    overlay: RecordingOverlay,
    ocrDir: File,
    frameIdx: Int,
) {
    try {
        val bmp = BitmapFactory.decodeFile(frameFile.absolutePath)
        if (bmp == null) {
            Log.w("RecordingOverlay", "OCR: cannot decode frame ${frameFile.name}")
            return
        }
        val result = overlay.ocrEngine.recognize(bmp)
        // Recycled before the file writes, freeing bitmap memory early.
        bmp.recycle()

        // 写 JSON
        if (!ocrDir.exists()) ocrDir.mkdirs()
        // Frame 7 becomes "7.json"; writeText overwrites any earlier file for that index.
        val outFile = File(ocrDir, "$frameIdx.json")
        val json = Gson().toJson(result)
        outFile.writeText(json, Charsets.UTF_8)
        Log.d("RecordingOverlay",
            "OCR frame $frameIdx: ${result.items.size} items -> ${outFile.name}")
    } catch (e: Throwable) {
        Log.w("RecordingOverlay", "OCR frame $frameIdx error: ${e.message}")
    }
}
