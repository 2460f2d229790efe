/*
 * Runs Chinese text recognition on a bitmap through an ML Kit recognizer and turns each recognized
 * line into an OcrItem with a box scaled to 0..1. init stores the recognizer in a nullable field,
 * recognize throws if it is null, and release closes and clears it, so init must precede
 * recognize, including after release. recognize optionally crops to a clamped region, then
 * suspends until ML Kit's success or failure callback fires.
 */
package cn.elnonia.app.workshop.ocr

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions
import com.tencent.mars.xlog.Log
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * ML Kit Chinese OCR engine implementation.
 *
 * Uses Google ML Kit with Chinese text recognizer option.
 *
 * bbox_norm normalization:
 *   Bitmap coordinates [left, top, right, bottom] (pixels)
 *   → normalized [left/W, top/H, right/W, bottom/H] (0~1)
 *
 * Does not store or upload raw images — OCR results only.
 */
class MlKitOcrEngine : OcrEngine {

    override val engineName: String = "mlkit-chinese"
    override val engineVersion: String = "16.0.1"

    /**
     * Null before init and after release; recognize reads it once into a local.
     */
    private var recognizer: TextRecognizer? = null

    override fun init(context: Context): Result<Unit> {
        return try {
            recognizer = TextRecognition.getClient(
                ChineseTextRecognizerOptions.Builder().build()
            )
            Log.i(TAG, "init success, engine=$engineName v$engineVersion")
            Result.success(Unit)
        } catch (e: Throwable) {
            // Any Throwable becomes a failure result, and the field keeps whatever value it had
            // before.
            Result.failure(e)
        }
    }

    override suspend fun recognize(image: Bitmap, region: Rect?): OcrResult {
        val rec = recognizer
            ?: throw IllegalStateException("OcrEngine not initialized, call init() first")

        // Crop region if specified
        val bitmapToRecognize = if (region != null) {
            val left = region.left.coerceAtLeast(0)
            val top = region.top.coerceAtLeast(0)
            // Example: on a 100x80 image, region (-10, 20, 150, 60) gives left 0, top 20, width
            // min(160, 100) = 100 and height min(40, 60) = 40.
            val width = region.width().coerceAtMost(image.width - left)
            val height = region.height().coerceAtMost(image.height - top)
            Bitmap.createBitmap(image, left, top, width, height)
        } else {
            image
        }

        // Rotation 0 means the bitmap is read as already upright.
        val inputImage = InputImage.fromBitmap(bitmapToRecognize, 0)
        val startMs = System.currentTimeMillis()

        // ML Kit is inherently async — suspend coroutine until callback completes
        return suspendCoroutine { cont ->
            rec.process(inputImage)
                .addOnSuccessListener { visionText ->
                    val bitmapW = bitmapToRecognize.width.toFloat()
                    // Boxes are normalized against the cropped bitmap, so with a region they are
                    // relative to that crop, not the full image.
                    val bitmapH = bitmapToRecognize.height.toFloat()

                    val items = mutableListOf<OcrItem>()
                    for (block in visionText.textBlocks) {
                        for (line in block.lines) {
                            val box = line.boundingBox
                            val bboxNorm = if (box != null) {
                                // Example: a box left of 50 on a 200-pixel-wide bitmap gives 0.25;
                                // edges outside the bitmap clamp to 0 or 1.
                                floatArrayOf(
                                    (box.left / bitmapW).coerceIn(0f, 1f),
                                    (box.top / bitmapH).coerceIn(0f, 1f),
                                    (box.right / bitmapW).coerceIn(0f, 1f),
                                    (box.bottom / bitmapH).coerceIn(0f, 1f)
                                )
                            } else {
                                // A line without a bounding box gets the whole-bitmap box.
                                floatArrayOf(0f, 0f, 1f, 1f)
                            }

                            items.add(
                                OcrItem(
                                    text = line.text,
                                    bboxNorm = bboxNorm,
                                    confidence = line.confidence
                                )
                            )
                        }
                    }

                    val elapsedMs = System.currentTimeMillis() - startMs
                    Log.i(TAG, "recognize done: ${items.size} lines, ${elapsedMs}ms")

                    // timestampMs is the start time taken before processing; the elapsed time is
                    // only logged.
                    cont.resume(
                        OcrResult(
                            items = items,
                            engineVersion = engineVersion,
                            timestampMs = startMs
                        )
                    )
                }
                .addOnFailureListener { e ->
                    Log.e(TAG, "recognize failed: ${e.message}")
                    // Failure resumes with an empty list instead of an exception, so callers see
                    // the same result as an image with no text.
                    cont.resume(OcrResult(items = emptyList(), engineVersion = engineVersion, timestampMs = startMs))
                }
        }
    }

    override fun release() {
        recognizer?.close()
        // After this, recognize throws until init creates a new recognizer.
        recognizer = null
        Log.i(TAG, "released")
    }

    companion object {
        private const val TAG = "MlKitOcrEngine"
    }
}
